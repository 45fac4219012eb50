/*
 * Runs the Auth0 hosted web sign-in from an activity, applying the account, scheme, audience and
 * scope of an AuthConfig, and forwards the SDK's result to the app's own AuthCallback.
 */
package unnamed

import android.app.Activity
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.result.Credentials

/**
 * Starts the hosted sign-in with the given options and reports to the callback.
 */
object AuthFlow {
    fun start(activity: Activity, config: AuthConfig, callback: AuthCallback) {
        WebAuthProvider
            .login(config.account)
            .withScheme(config.scheme)
            .withAudience(config.audience)
            .withScope(config.scope)
            .start(
                activity,
                object : Callback<Credentials, AuthenticationException> {
                    // Adapts the SDK callback to AuthCallback, so callers need no Auth0 callback
                    // type.
                    override fun onSuccess(result: Credentials) = callback.onSuccess(result)

                    override fun onFailure(error: AuthenticationException) = callback.onFailure(error)
                },
            )
    }
}
