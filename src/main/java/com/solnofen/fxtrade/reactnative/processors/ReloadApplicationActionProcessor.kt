/*
 * Handles a reload-application action by refreshing the auth token and then restarting the app at
 * the platform selection screen. When the current activity is ImageViewActivity, the work runs in
 * that activity's lifecycle coroutine scope and may first switch the active account to an MT5
 * account. Any other activity goes straight to the token refresh. Actions that are not
 * ReloadApplicationAction return false untouched.
 */
package com.solnofen.fxtrade.reactnative.processors

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.ImageViewActivity
import com.solnofen.fxtrade.authentication.AuthenticationViewModel
import com.solnofen.fxtrade.core.model.action.RNAction
import com.solnofen.fxtrade.core.model.action.ReloadApplicationAction
import com.solnofen.fxtrade.login.PlatformSelectActivity
import com.solnofen.fxtrade.sdk.Division
import kotlinx.coroutines.launch
import unnamed.ActionHandler
import unnamed.Logger

class ReloadApplicationActionProcessor(private val userViewModel: UserViewModel, private val authenticationViewModel: AuthenticationViewModel) : ActionHandler {

    fun isV20Account(): Boolean {
        // A missing active account counts as v20, so the MT5 switch is still attempted for an
        // eligible division when nothing is active yet.
        return userViewModel.activeAccount.value?.isV20 ?: true
    }

    override fun handle(action: RNAction, activity: Activity): Boolean {
        if (action !is ReloadApplicationAction) {
            return false
        }

        if (activity is ImageViewActivity) {
            // The account switch runs in a launched coroutine, and the token update runs after it
            // finishes.
            activity.lifecycleScope.launch {
                userViewModel.user.value?.let { user ->
                    // Switch to the user's MT5 account for eligible divisions while a v20 account is active
                    if (allowedDivisions.contains(user.division) && isV20Account()) {
                        // Accounts are fetched bypassing the offline cache. The first MT5 account
                        // found becomes active; if there is none, the active account stays as it
                        // was.
                        val users = userViewModel.getAccounts(preferOfflineCache = false)
                        users.find { it.isMT5 }?.also {
                            Logger.debug("Reload action user $it")
                            userViewModel.setActiveAccount(it)
                        }
                    }
                }
                authenticationViewModel.updateToken(true, activity) {
                    restartApp(activity)
                }
            }
            return true
        }

        authenticationViewModel.updateToken(true, activity) {
            restartApp(activity)
        }

        return true
    }

    /**
     * Finishing before starting the new activity keeps the old screen off the back stack. The zero
     * transition ids suppress the animation, so the restart looks instant.
     */
    private fun restartApp(activity: Activity) {
        Logger.info("Restart app")
        val restartIntent = Intent(activity, PlatformSelectActivity::class.java)
        activity.finish()
        activity.startActivity(restartIntent)
        activity.overridePendingTransition(0, 0)
    }

    companion object {
        /**
         * Only users in these divisions are moved from a v20 account to MT5 on reload.
         */
        private val allowedDivisions = listOf(
                Division.OEL,
                Division.OAP,
                Division.OAP_CFD,
                Division.OAU,
        )
    }
}
