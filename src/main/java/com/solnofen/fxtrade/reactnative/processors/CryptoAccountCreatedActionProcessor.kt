/*
 * Reacts to a CryptoAccountCreatedAction from React Native by finding the user's spot crypto
 * account, making it active and switching the screen to it. handle claims the action
 * synchronously, then does the account lookup in a coroutine on the activity's lifecycleScope.
 * Only an ImageViewActivity starts that work.
 */
package com.solnofen.fxtrade.reactnative.processors

import android.app.Activity
import androidx.lifecycle.lifecycleScope
import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.ImageViewActivity
import com.solnofen.fxtrade.core.model.action.CryptoAccountCreatedAction
import com.solnofen.fxtrade.core.model.action.RNAction
import kotlinx.coroutines.launch
import unnamed.ActionHandler
import unnamed.Logger

/**
 * Handles `CryptoAccountCreatedAction` only. Will navigate to spot crypto account if one is found.
 */
class CryptoAccountCreatedActionProcessor(val userViewModel: UserViewModel) :
    ActionHandler {
    /**
     * Returns true for every CryptoAccountCreatedAction whatever the activity is, so no later
     * handler sees it. Any other action returns false.
     */
    override fun handle(action: RNAction, activity: Activity): Boolean {
        if (action is CryptoAccountCreatedAction) {
            when (activity) {
                is ImageViewActivity -> {
                    // The coroutine belongs to the activity's lifecycle, so handle returns before
                    // the lookup ends, and the lookup stops if the activity is destroyed.
                    activity.lifecycleScope.launch {
                        // The accounts are requested with preferOfflineCache = false. The first
                        // isSpotCrypto match is used, and if there is none, nothing happens.
                        val spotCryptoAccounts =
                            userViewModel.getAccounts(preferOfflineCache = false)
                                .firstOrNull { account -> account.isSpotCrypto }
                        spotCryptoAccounts?.let {
                            Logger.log("Navigate to new Paxos Crypto account $spotCryptoAccounts")
                            // Make the crypto account active
                            userViewModel.setActiveAccount(it)
                            // Redirect to the spot crypto account
                            activity.switchAccount(spotCryptoAccounts.id)
                        }
                    }
                }
            }
            return true
        }
        return false
    }

    companion object {
        const val PROCESSOR_PRIORITY = 8
    }
}
