package unnamed

import java.security.MessageDigest

/**
 * Hashes an account id the way links name an account: SHA-256, lowercase hex.
 */
object AccountHasher {
    @JvmStatic
    fun hash(accountId: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(accountId.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
