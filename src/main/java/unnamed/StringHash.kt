package unnamed

/**
 * The SHA-256 of the string as lowercase hex (how user data goes to the attribution service).
 */
fun String.hash(): String = AccountHasher.hash(this)
