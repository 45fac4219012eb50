package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.auth0.android.Auth0

/**
 * The native sign-in screen's options: the hosted sign-in page of the Auth0 tenant with the
 * app's scheme, scope and parameters. buildIntent opens it; release drops the callback.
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

    fun buildIntent(context: Context): Intent {
        val redirect = "$scheme://${domain ?: Uri.parse(auth0.getDomainUrl()).host}/android/${context.packageName}/callback"
        val uri = Uri.parse(auth0.authorizeUrl).buildUpon()
            .appendQueryParameter("client_id", auth0.clientId)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", redirect)
            .apply { scope?.let { appendQueryParameter("scope", it) } }
            .apply { if (signUp) appendQueryParameter("screen_hint", "signup") }
            .apply { parameters.forEach { (k, v) -> appendQueryParameter(k, v) } }
            .build()
        return Intent(Intent.ACTION_VIEW, uri)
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
