package unnamed

import android.util.Base64
import com.auth0.android.result.Credentials

/**
 * The JSON payloads of the access and id tokens (the middle part of each JWT).
 */
object JwtPayloads {
    @JvmStatic
    fun accessTokenPayload(credentials: Credentials): String = payload(credentials.accessToken)

    @JvmStatic
    fun idTokenPayload(credentials: Credentials): String = payload(credentials.idToken)

    @JvmStatic
    fun payload(jwt: String): String {
        val parts = jwt.split(".")
        require(parts.size >= 2) { "Not a JWT" }
        return String(Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
    }
}
