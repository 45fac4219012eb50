/*
 * Decides at launch whether cached Auth0 credentials can be reused or the user must go through
 * consent and login, then sends a signed-in user to the MT5 or main screen. onCreate first checks
 * whether a remote config fetch is due; if not, onCreateImplementation records the fetch info,
 * applies the jailbreak gate and loads cached credentials. When no credentials are cached, the
 * flow goes through the privacy dialog or straight to showLoginScreen, which shows LoginFragment
 * to first-time users or starts native or web Auth0 login. Cached and fresh credentials both end
 * in auth0CredentialsObtained, which stores the tokens, loads the user and navigates.
 */
package com.solnofen.fxtrade.login

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.auth0.android.authentication.AuthenticationException
import com.auth0.android.authentication.storage.CredentialsManagerException
import com.auth0.android.provider.CustomTabsOptions
import com.auth0.android.provider.WebAuthProvider
import com.auth0.android.result.Credentials
import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.auth.TokenManager
import com.solnofen.fxtrade.core.model.User
import com.solnofen.fxtrade.registration.BuildRegistrationUrlUseCase
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AccountTypeEvent
import unnamed.AccountViewModel
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import unnamed.AppConfig
import unnamed.AppMonitoring
import unnamed.AppSession
import com.auth0.android.Auth0
import unnamed.AuthCallback
import unnamed.BuildInfo
import unnamed.CustomTabsLauncher
import unnamed.EnvironmentResolver
import unnamed.FeatureFlagManager
import unnamed.JailbreakDetector
import unnamed.LoginBuilder
import unnamed.Logger
import unnamed.OrchestrationManager
import unnamed.Preferences
import unnamed.RootDetector
import unnamed.UriSelectionListener
import unnamed.UserData

class PlatformSelectActivity :
    Hilt_PlatformSelectActivity(),
    UriSelectionListener {
    @Inject
    lateinit var appSession: AppSession

    @Inject
    lateinit var applicationSharedPreferences: SharedPreferences

    @Inject
    lateinit var orchestrationManager: OrchestrationManager

    @Inject
    @Named("FIREBASE")
    lateinit var firebaseAnalytics: AnalyticsTracker

    @Inject
    @Named("AMPLITUDE")
    lateinit var amplitudeTracker: AnalyticsTracker

    @Inject
    lateinit var userViewModel: UserViewModel

    @Inject
    lateinit var auth0Client: Auth0

    @Inject
    lateinit var buildRegistrationUrlUseCase: BuildRegistrationUrlUseCase

    var wasLoggedIn = false

    @Inject
    lateinit var v20TradingEnvironmentViewModel: AccountViewModel

    @Inject
    lateinit var tokenManager: TokenManager

    @Inject
    lateinit var featureFlagManager: FeatureFlagManager

    @Inject
    lateinit var appMonitoring: AppMonitoring

    /**
     * Kept so that a failed Auth0 login can call showForm on the fragment that showLoginScreen
     * added.
     */
    private var loginFragment: LoginFragment? = null

    /**
     * Kept after the native login starts so that onDestroy can release it.
     */
    private var loginBuilder: LoginBuilder? = null

    /**
     * Only one launcher is bound at a time: onSourceSelected unbinds the previous one before it
     * replaces it, and onDestroy unbinds the last one.
     */
    private var customTabsLauncher: CustomTabsLauncher? = null

    /**
     * Read from app on each access rather than cached in this activity.
     */
    private val config: AppConfig
        get() = app.config

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When a fetch is due, the rest of the setup is skipped here. A later result with request
        // code 1 re-enters onCreateImplementation.
        if (isFrcFetchRequired()) {
            navigator.openRemoteConfigFetch(this)
        } else {
            onCreateImplementation()
        }
    }

    private fun isFrcFetchRequired(): Boolean {
        val frcLastFetchBuildNumber =
            Preferences.getSharedPreferences().getString("FRCLastFetchBuildNumber", "") as String
        // True when the stored build number differs from the current build, for example after an
        // app update, or when the last fetch is stale.
        return frcLastFetchBuildNumber != BuildInfo.getBuildNumber() || isFrcFetchStale()
    }

    private fun isFrcFetchStale(): Boolean {
        val preferences = Preferences.getSharedPreferences()
        val lastFetchedAt = (preferences.getString("FRCLastFetchedAt", "") as String).toLongOrNull()

        // A missing or non-numeric timestamp counts as stale. Otherwise more than 3600000 ms (one
        // hour) since the last fetch means a refetch, so a value stored 3600001 ms ago returns
        // true.
        return lastFetchedAt?.let { (System.currentTimeMillis() - it) > 3600000 } ?: true
    }

    private fun onCreateImplementation() {
        Logger.debug("Launching")

        fun loadCredentials() =
            lifecycleScope.launch {
                try {
                    // Only credentials that stay valid for at least CREDENTIALS_MIN_TTL_SECONDS
                    // are returned; otherwise the null branch below starts the login flow.
                    tokenManager.loadCachedCredentials(minTtl = CREDENTIALS_MIN_TTL_SECONDS)?.let {
                        Logger.tag("__CRASHLYTICS__").info("Credentials obtained for platform selection")
                        // true marks a returning session, so trackFirstLogin sends no account-type
                        // event.
                        auth0CredentialsObtained(it, true)
                    } ?: run {
                        withContext(Dispatchers.Main) {
                            if (isOrchestrationEnabled()) {
                                showPrivacyPolicyDialog()
                                // The frame layout is set behind the dialog so that showFragment
                                // has a container once the user agrees.
                                setContentView(R.layout.frame)
                            } else {
                                showPlatformLogin()
                            }
                        }
                    }
                } catch (credentialsException: CredentialsManagerException) {
                    Logger
                        .tag("__CRASHLYTICS__")
                        .error(credentialsException, "Credentials fetching failed on platform selection")

                    // An incompatible device closes the activity instead of offering a login it
                    // cannot complete.
                    if (credentialsException.isDeviceIncompatible) {
                        finish()
                    } else {
                        showLoginScreen()
                    }
                }
            }

        // Written before the credential check, so the next launch of the same build within an hour
        // skips the remote config fetch.
        updateFrcFetchInfo()

        // Credentials load when detection is bypassed, the device is not jailbroken, or the flag
        // is off. The blocking dialog appears only when all three checks fail.
        if (RootDetector.isBypassed() || !JailbreakDetector.isJailbroken() ||
            !featureFlagManager.isEnabled("enableJailbreakDetection")
        ) {
            loadCredentials()
        } else {
            showRootedDeviceDialog()
        }
    }

    private fun auth0CredentialsObtained(
        obtainedCredentials: Credentials,
        wasLoggedInPreviously: Boolean,
    ) {
        Logger.info("Auth0 credentials obtained, wasLoggedInPreviously: $wasLoggedInPreviously")

        lifecycleScope.launch {
            try {
                // Tokens are stored before userViewModel.login, which runs after them in this
                // sequence.
                tokenManager.store(obtainedCredentials)

                userViewModel.login()
                v20TradingEnvironmentViewModel.refresh(true)

                // A null user skips identification and tracking but still attempts navigation.
                userViewModel.getUser()?.let {
                    identifyUser(it)
                    trackFirstLogin(wasLoggedInPreviously)
                    orchestrationManager.updateUser(it.id, it.email)
                }

                navigateToActiveAccount()
            } catch (e: UserViewModel.EmptyAccountException) {
                userViewModel.logout()

                tokenManager.clearCredentials()

                runOnUiThread {
                    Toast
                        .makeText(
                            this@PlatformSelectActivity,
                            getString(R.string.no_trading_account_error),
                            Toast.LENGTH_LONG,
                        ).show()
                }
            } catch (e: Exception) {
                Logger.error(e, "Error during login or configuration")

                // Any other failure falls back to the login screen on the main thread.
                withContext(Dispatchers.Main) {
                    showLoginScreen()
                }
            }
        }

        // This runs right after the coroutine is launched and does not wait for it to finish. It
        // removes the back-stack entry that showFragment added for LoginFragment, and it is
        // skipped after state is saved because popping then would throw.
        try {
            if (!supportFragmentManager.isStateSaved) {
                supportFragmentManager.popBackStack()
            }
        } catch (e: IllegalStateException) {
            Logger.warn(e, "Cannot perform popBackStack")
        }
    }

    private fun trackFirstLogin(wasLoggedInPreviously: Boolean) {
        if (!wasLoggedInPreviously) {
            firebaseAnalytics.track(AccountTypeEvent(userViewModel.hasLiveAccount()))
        }
    }

    /**
     * With no active account, nothing navigates. MT5 accounts open the MT5 screen; all other
     * accounts open the main screen.
     */
    private suspend fun navigateToActiveAccount() {
        userViewModel.getActiveAccount()?.let {
            withContext(Dispatchers.Main) {
                if (it.isMT5) {
                    navigator.openMt5(this@PlatformSelectActivity)
                } else {
                    navigator.openMain(this@PlatformSelectActivity, true)
                }
            }
        }
    }

    private fun identifyUser(user: User) {
        // The third field is always null here.
        val userData =
            UserData(
                user.id,
                user.email,
                null,
                user.division.code,
            )

        appMonitoring.setUser(userData)
        firebaseAnalytics.setUserId(userData)
    }

    private fun isOrchestrationEnabled(): Boolean = config.isOrchestrationEnabled()

    private fun showLoginScreen() {
        config.setEnvironment(getEnvironmentCode())
        // LOGGED_BEFORE is only read in this activity. While it is false, the LoginFragment intro
        // is shown; once it is true, Auth0 login starts directly.
        if (!isLoggedInBefore()) {
            val fragment = LoginFragment.newInstance()
            val tag = LoginFragment::class.java.simpleName
            showFragment(fragment, tag)
            loginFragment = fragment
        } else {
            startLogin()
        }
    }

    /**
     * Maps the resolved environment name to the config code: PRODUCTION gives 0, STAGING 2, UAT 4,
     * and any other value falls back to 0.
     */
    private fun getEnvironmentCode(): Int =
        when (EnvironmentResolver.getEnvironment(applicationSharedPreferences)) {
            "PRODUCTION" -> 0
            "STAGING" -> 2
            "UAT" -> 4
            else -> 0
        }

    private fun showFragment(
        fragment: Fragment,
        fragmentName: String,
    ) {
        // Creates the container only when the current layout lacks it, so an already-set frame
        // keeps its fragments.
        if (findViewById<View>(R.id.frame) == null) {
            setContentView(R.layout.frame)
        }
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frame, fragment, fragmentName)
            // Tagged with the fragment name so that popBackStack in auth0CredentialsObtained can
            // remove it.
            addToBackStack(fragmentName)
            commit()
        }
    }

    private fun showRootedDeviceDialog() {
        Logger.debug("Show rooted dialog")
        AlertDialog.Builder(this).run {
            setMessage(R.string.jail_broken_message)
            // The dialog cannot be dismissed, so the only way out is closing the activity.
            setCancelable(false)
            setNegativeButton(android.R.string.ok) { _, _ ->
                finish()
            }
            create()
        }.show()
    }

    private fun showPrivacyPolicyDialog() {
        Logger.debug("Show privacy policy dialog")
        amplitudeTracker.track(AnalyticsEvent.PRIVACY_POLICY_SHOWN)
        AlertDialog.Builder(this).run {
            setTitle(R.string.legal_agreement)
            setMessage(R.string.mobile_terms_and_conditions)
            setCancelable(false)
            setNegativeButton(R.string.exit_label) { _, _ ->
                finish()
            }
            setPositiveButton(R.string.i_agree_label) { _, _ ->
                config.acceptPrivacyPolicy()
                showPlatformLogin()
            }
            // Consumes only the first press of the search key so that it cannot close the dialog.
            // All other keys pass through.
            setOnKeyListener { _, keyCode, event ->
                keyCode == KeyEvent.KEYCODE_SEARCH && event.repeatCount == 0
            }
            create()
        }.show()
    }

    private fun showPlatformLogin() {
        Logger.debug("Choose correct platform login")
        setContentView(R.layout.frame)
        // Marks that consent is required before showing the login screen.
        navigator.setConsentRequired(true)
        showLoginScreen()
    }

    private fun isNativeLoginEnabled(): Boolean = featureFlagManager.isEnabled("enableNativeLogin")

    private fun updateFrcFetchInfo() {
        Preferences.apply {
            put("FRCLastFetchBuildNumber", BuildInfo.getBuildNumber())
            put("FRCLastFetchedAt", System.currentTimeMillis().toString())
        }
    }

    private fun isLoggedInBefore() = Preferences.getSharedPreferences().getBoolean("LOGGED_BEFORE", false)

    override fun onSourceSelected(uri: Uri) {
        CustomTabsOptions.newBuilder().build().also { options ->
            customTabsLauncher?.unbindService()
            customTabsLauncher = CustomTabsLauncher(this, options).apply {
                bindService()
                launchUri(uri)
            }
        }
    }

    internal fun onAuth0LoginFailed(exception: AuthenticationException) {
        // Logs the Auth0 error code together with the message, or "No explanation" when the
        // message is null.
        exception.run {
            "Auth0 login closed with code = ${getCode()} and error = ${localizedMessage ?: "No explanation"}".also { reason ->
                Logger.tag("__CRASHLYTICS__").info(reason)
            }
        }

        // Restarts this activity with its original intent and finishes the current instance, so
        // the whole launch flow, including the credential check, runs again.
        startActivity(intent)
        loginFragment?.showForm()
        finish()
    }

    internal fun onAuth0LoginSuccess(credentials: Credentials) {
        auth0CredentialsObtained(credentials, false)
    }

    private fun loadAuth0WebLogin() {
        // Login starts only after the registration parameters arrive in the callback. The
        // offline_access scope asks Auth0 for a refresh token alongside the ID and access tokens.
        buildRegistrationUrlUseCase.collectParameters({ parameters ->
            WebAuthProvider
                .login(auth0Client)
                .withScheme("com.solnofen.fxtrade")
                .withAudience("solnofen")
                .withParameters(parameters)
                .withScope("openid profile email offline_access")
                .start(
                    this,
                    WebLoginCallback(this),
                )
        }, true)
    }

    private fun loadAuth0NativeLogin() {
        // Routes native login results into the same handlers that WebLoginCallback uses for web
        // login.
        val authCallback =
            object : AuthCallback {
                override fun onFailure(exception: AuthenticationException) {
                    onAuth0LoginFailed(exception)
                }

                override fun onSuccess(credentials: Credentials) {
                    onAuth0LoginSuccess(credentials)
                }
            }

        buildRegistrationUrlUseCase.collectParameters({ parameters ->
            loginBuilder =
                LoginBuilder
                    .create(auth0Client, authCallback)
                    .withScheme("com.solnofen.fxtrade")
                    .withDomain("solnofen")
                    .withParameters(parameters)
                    .withScope("openid profile email offline_access")
                    .withTheme("ogm-current-desk", R.style.Style_OGM)
                    .withSignUp(true)
                    .withBiometrics(false)
                    .withPasswordReset(true)
                    .withListener(this)

            // Built and launched inside the parameter callback, so loginBuilder is non-null at
            // this point.
            startActivity(loginBuilder!!.buildIntent(this))
        }, true)
    }

    private fun startLogin() {
        // The enableNativeLogin flag chooses between the in-app login screen and the Auth0 browser
        // login.
        if (isNativeLoginEnabled()) {
            loadAuth0NativeLogin()
        } else {
            loadAuth0WebLogin()
        }
    }

    override fun onDismiss() {
        // Dismissing the selection UI starts the login again.
        startLogin()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> onCreateImplementation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Both calls are null-safe because the builder and launcher exist only if their flows ran.
        loginBuilder?.release(this)
        customTabsLauncher?.unbindService()
    }

    companion object {
        /**
         * Cached credentials must stay valid for at least this many seconds, or
         * loadCachedCredentials returns none and login starts.
         */
        private const val CREDENTIALS_MIN_TTL_SECONDS = 60
    }
}
