package unnamed

import com.auth0.android.Auth0

/**
 * The options of a hosted sign-in: the Auth0 account and what the sign-in asks for.
 */
data class AuthConfig(
    val account: Auth0,
    val scheme: String = "com.solnofen.fxtrade",
    val audience: String = "solnofen",
    val scope: String = "openid profile email offline_access",
)
