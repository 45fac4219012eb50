package unnamed

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import com.auth0.android.Auth0
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.callback.Callback
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.result.Credentials

/**
 * The native sign-in screen's options: the sign-in of the Auth0 tenant with the app's scheme, scope
 * and parameters. buildIntent starts it; release drops the callback.
 */
class LoginBuilder private constructor(private val auth0: Auth0, private var callback: AuthCallback?) {
    private var scheme = "https"
    private var domain: String? = null
    private var scope: String? = null
    private var parameters: Map<String, String> = emptyMap()
    private var theme: String? = null
    private var themeStyle = 0
    private var signUp = false
    private var biometrics = false
    private var passwordReset = false
    private var listener: UriSelectionListener? = null

    fun withScheme(scheme: String) = apply { this.scheme = scheme }
    fun withDomain(domain: String) = apply { this.domain = domain }
    fun withParameters(parameters: Map<String, String>) = apply { this.parameters = parameters }
    fun withScope(scope: String) = apply { this.scope = scope }
    fun withTheme(name: String, style: Int) = apply { theme = name; themeStyle = style }
    fun withSignUp(enabled: Boolean) = apply { signUp = enabled }
    fun withBiometrics(enabled: Boolean) = apply { biometrics = enabled }
    fun withPasswordReset(enabled: Boolean) = apply { passwordReset = enabled }
    fun withListener(listener: UriSelectionListener) = apply { this.listener = listener }

    /**
     * The sign-in runs through Auth0's package, as the hosted page's does: it keeps the pending sign-in, whose
     * result goes to the stored callback, and hands back the screen it opens, for the caller to start.
     */
    fun buildIntent(context: Context): Intent {
        var screen: Intent? = null
        val opener = object : ContextWrapper(context) {
            override fun startActivity(intent: Intent) {
                screen = intent
            }
        }
        WebAuthProvider.login(auth0)
            .withScheme(scheme)
            .apply { domain?.let { withRedirectUri("$scheme://$it/android/${context.packageName}/callback") } }
            .apply { scope?.let { withScope(it) } }
            .withParameters(if (signUp) parameters + ("screen_hint" to "signup") else parameters)
            .start(opener, object : Callback<Credentials, AuthenticationException> {
                override fun onSuccess(result: Credentials) {
                    callback?.onSuccess(result)
                }

                override fun onFailure(error: AuthenticationException) {
                    callback?.onFailure(error)
                }
            })
        // Refused at once (no browser): the callback has the failure; the hosted page's address stays to open.
        return screen ?: Intent(Intent.ACTION_VIEW, Uri.parse(auth0.authorizeUrl))
    }

    fun release(activity: Activity) {
        callback = null
        listener = null
    }

    companion object {
        @JvmStatic
        fun create(auth0: Auth0, callback: AuthCallback) = LoginBuilder(auth0, callback)
    }
}
