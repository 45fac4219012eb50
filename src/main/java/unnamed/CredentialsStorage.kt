/*
 * Each method hands its call straight to the credentials manager. Every method is open, so each
 * one can be overridden on its own, and the suspend ones await the manager's asynchronous
 * credential lookup.
 */
package unnamed

import com.auth0.android.authentication.storage.CredentialsManager
import com.auth0.android.result.Credentials

/**
 * The stored sign-in credentials, kept by Auth0's credentials manager (which renews them with the
 * refresh token).
 */
open class CredentialsStorage(private val manager: CredentialsManager) {
    open fun hasValidCredentials(): Boolean = manager.hasValidCredentials()

    /**
     * minTtl is the shortest lifetime, in seconds, the returned access token may have. A token
     * closer than that to expiry makes the manager renew it first.
     */
    open suspend fun loadCredentials(scope: String?, minTtl: Int, parameters: Map<String, String>): Credentials =
        manager.awaitCredentials(scope, minTtl, parameters)

    open suspend fun refreshCredentials(scope: String?, minTtl: Int): Credentials =
        manager.awaitCredentials(scope, minTtl)

    /**
     * With forceRefresh, the manager renews through the refresh token even when the stored token
     * is still valid.
     */
    open suspend fun renewCredentials(
        scope: String?,
        minTtl: Int,
        parameters: Map<String, String>,
        forceRefresh: Boolean,
    ): Credentials = manager.awaitCredentials(scope, minTtl, parameters, forceRefresh)

    open fun saveCredentials(credentials: Credentials) = manager.saveCredentials(credentials)

    open fun clearCredentials() = manager.clearCredentials()
}
