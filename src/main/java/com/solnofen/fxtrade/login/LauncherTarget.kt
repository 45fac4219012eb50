/*
 * Launcher activity that locks orientation, waits for an app-update check and then, in that
 * check's callback, restores a cached login and routes the launch intent. Inside a lifecycle
 * coroutine it calls login only when cached credentials exist, and swallows any failure. It then
 * offers the intent to the deeplink handler. If the handler declines, the extras can select a
 * function, switch the account and cancel a notification before LaunchRouter routes them. Routing
 * ends with finish(), which is why the deeplink is handled first.
 */
package com.solnofen.fxtrade.login

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.auth0.android.authentication.AuthenticationException
import com.solnofen.appupdate.AppUpdateViewModel
import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.auth.TokenManager
import com.solnofen.fxtrade.config.PlatformType
import com.solnofen.fxtrade.core.model.TradingAccount
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import unnamed.AccountViewModel
import unnamed.ContextColors
import unnamed.DeeplinkHandler
import unnamed.LaunchRouter
import unnamed.Logger
import unnamed.Telemetry
import unnamed.App
import unnamed.Injectable

@AndroidEntryPoint
class LauncherTarget : Hilt_LauncherTarget(), Injectable {

    @Inject
    lateinit var application2: App

    @Inject
    lateinit var tokenManager: TokenManager

    @Inject
    lateinit var deeplinkHandler: DeeplinkHandler

    @Inject
    lateinit var userViewModel: UserViewModel

    @Inject
    lateinit var settings: AccountViewModel

    @Inject
    lateinit var telemetry: Telemetry

    private val appUpdateViewModel: AppUpdateViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lock orientation
        lockOrientation()

        // Check for an app update; the callback continues with the launch.
        appUpdateViewModel.update(this) {
            proceedWithLaunch()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun lockOrientation() {
        // Devices where the is_tablet resource is true may rotate freely; all others are held in
        // portrait.
        requestedOrientation = (when (resources.getBoolean(R.bool.is_tablet)) {
            true -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            false -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        })
    }

    private fun proceedWithLaunch() {
        lifecycleScope.launch {
            // login
            try {
                // Login is attempted only when a cached credential set exists; with none, the
                // launch continues logged out.
                val credentials = tokenManager.loadCachedCredentials()
                if (credentials != null) {
                    userViewModel.login()
                }
            } catch (e: Exception) {
                if (e !is AuthenticationException) {
                    Logger.tag("__CRASHLYTICS__").error(e, "Non-auth exception received.")
                }
            }

            // Handle deeplink BEFORE anything that may kill the activity.
            if (!deeplinkHandler.handle(this@LauncherTarget, intent)) {
                // no deeplink, start normal routing
                routeIntent()
            }
        }
    }

    /**
     * A VIEW intent carrying data is not routed here and the activity just finishes. Any other
     * intent has its extras applied in the order function, account, notification, and is then
     * passed to LaunchRouter, with an empty Bundle when it has no extras.
     */
    private fun routeIntent() {
        // Routing, then finish
        if (intent.action != Intent.ACTION_VIEW || intent.data == null) {
            // handle other routing types
            selectFunctionFromExtras()
            selectAccountFromExtras()
            cancelNotificationFromExtras()
            LaunchRouter.route(this, intent.extras ?: Bundle())
        }
        finish()
    }

    /**
     * Switches only when account_id is present, a user is loaded and one of that user's accounts
     * has the id; for example, an id of "42" that none of the accounts carry leaves the current
     * account unchanged.
     */
    private fun selectAccountFromExtras() {
        intent.extras?.let { extras ->
            val accountId = extras.getString(ACCOUNT_ID, null) ?: return@let
            val token = userViewModel.user.value
            if (token != null) {
                val newAccount = token.accounts?.firstOrNull { it.id == accountId }
                newAccount?.let { account ->
                    Logger.log("Switching user to $account")
                    application2.accountSwitcher().switchAccount(account.id, account.toPlatformType())
                }
            }
        }
    }

    private fun selectFunctionFromExtras() {
        val extras = intent.extras
        if (extras != null) {
            val selectedFunction = extras.getString(SELECTED_FUNCTION, null)
            if (selectedFunction != null) {
                application2.selectFunction(selectedFunction)
            }
        }
    }

    private fun cancelNotificationFromExtras() {
        intent.extras?.let { extras ->
            val notificationId = extras.getInt(NOTIFICATION_ID, 0)
            if (notificationId > 0) {
                ContextColors.getSystemService(this, NotificationManager::class.java)?.cancel(notificationId)
            }
        }
    }

    private fun TradingAccount.toPlatformType(): PlatformType {
        // Live accounts map to TRADE; any other isLive value, including false, maps to PRACTICE.
        return when (isLive) {
            true -> PlatformType.TRADE
            else -> PlatformType.PRACTICE
        }
    }

    companion object {

        const val NOTIFICATION_ID = "notification_id"

        const val SELECTED_FUNCTION = "SelectedFunction"

        const val ACCOUNT_ID = "account_id"
    }

}
