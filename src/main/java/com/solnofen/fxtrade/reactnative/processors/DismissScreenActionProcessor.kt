/*
 * Handles a ScreenDismissAction by closing the SSO prompt on the current activity and telling
 * Redux that the screen was dismissed. On ImageViewActivity, when the action reports a new
 * account, it refreshes the token. Its callback then fetches accounts, marks the first MT5 account
 * active and restarts the app at PlatformSelectActivity. The account work runs later on the
 * activity's lifecycleScope, after handle has returned.
 */
package com.solnofen.fxtrade.reactnative.processors

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.ImageViewActivity
import com.solnofen.fxtrade.UniversalPlatformActivity
import com.solnofen.fxtrade.authentication.AuthenticationViewModel
import com.solnofen.fxtrade.core.model.TradingAccount
import com.solnofen.fxtrade.core.model.action.RNAction
import com.solnofen.fxtrade.core.model.action.ScreenDismissAction
import com.solnofen.fxtrade.login.PlatformSelectActivity
import com.solnofen.fxtrade.reactnative.ReduxStore
import com.solnofen.fxtrade.reactnative.screenDidDismiss
import kotlinx.coroutines.launch
import unnamed.ActionHandler
import unnamed.Analytics
import unnamed.Logger

/**
 * Handles `DismissScreenAction` only.
 */
class DismissScreenActionProcessor(val userViewModel: UserViewModel,
                                   val authenticationViewModel: AuthenticationViewModel
                                   ) :
    ActionHandler {

    /**
     * Activities other than the two matched here skip the prompt step, but they still get
     * screenDidDismiss and a true result.
     */
    override fun handle(action: RNAction, activity: Activity): Boolean {
        if (action is ScreenDismissAction) {
            when (activity) {
                is ImageViewActivity -> {
                    activity.dismissSsoPrompt()
                    if(action.wasSolnofenOneAccountCreated()) {
                        // Navigation is passed in as updateToken's callback, so it runs only when
                        // updateToken calls it.
                        authenticationViewModel.updateToken(true, activity) {
                            navigateToNewSolnofenOneAccount(activity)
                        }
                    }
                }
                is UniversalPlatformActivity -> {
                    activity.dismissSsoMigrationPrompt()
                }
            }

            // This is dispatched at once, before the token update or the account fetch has
            // finished.
            ReduxStore.screenDidDismiss()
            return true
        }
        return false
    }

    /**
     * It takes the first isMT5 account from a fetch with preferOfflineCache = false. If there is
     * none, it logs a navigation failure and leaves the screen as it is. Otherwise it logs
     * success, activates the account and restarts.
     */
    private fun navigateToNewSolnofenOneAccount(activity: ImageViewActivity){
        activity.lifecycleScope.launch{
            val account: TradingAccount? =
                userViewModel.getAccounts(preferOfflineCache = false)
                    .firstOrNull { account -> account.isMT5 }
            if(account == null) {
                Analytics.getInstance().logNavigationFailure()
            } else {
                Analytics.getInstance().logNavigationSuccess()
                Logger.log("Navigate to new solnofen one account user " + account)
                // Make the new account active
                userViewModel.setActiveAccount(account)

                restartApp(activity)
            }
        }
    }

    /**
     * It finishes the given activity and starts PlatformSelectActivity, and
     * overridePendingTransition(0, 0) turns off the transition animation. Any Activity can be
     * passed in.
     */
    fun restartApp(activity: Activity) {
        Logger.trace("Restart app")
        val intent = Intent(activity, PlatformSelectActivity::class.java)
        activity.finish()
        activity.startActivity(intent)
        activity.overridePendingTransition(0,0)
    }

}
