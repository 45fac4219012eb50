package unnamed

/** Auth0's account (client id and domain), under the name the sign-in screen injects. */
typealias Auth0Client = com.auth0.android.Auth0
