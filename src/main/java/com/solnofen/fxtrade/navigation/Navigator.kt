/*
 * Holds one pending navigation request: a destination string plus a hashed account id.
 * prepareAddFunds sets it, and navigate consumes and clears it whether or not the destination
 * matched. For add-funds, the account is resolved on an IO coroutine. With no hash the active
 * account is used; otherwise each account id is hashed and compared. If an account is found and
 * the activity is an AccountListener, onAccountUpdated is called on the main thread; in every
 * other case only a warning is logged.
 */
package com.solnofen.fxtrade.navigation

import android.app.Activity

import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.core.model.TradingAccount

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.AccountHasher
import unnamed.AccountItem
import unnamed.AccountListener
import unnamed.Logger

class Navigator(val userViewModel: UserViewModel) {
    var destination: String? = null
    var pendingAccountHash: String? = null

    fun clearPendingNavigation() {
        destination = null
        pendingAccountHash = null
    }

    /**
     * A null hash selects the active account. Otherwise it returns the first account whose hashed
     * id equals the hash, or null if none match.
     */
    suspend fun findAccount(accountHash: String?): TradingAccount? {
        if (accountHash == null) {
            return userViewModel.getActiveAccount()
        }
        return userViewModel.getAccounts()
            .firstOrNull { account ->
                AccountHasher.hash(account.id) == accountHash
            }
    }

    fun navigate(activity: Activity) {
        Logger.debug("Navigate to $destination")
        // Only the add-funds destination is acted on; null or any other string falls through and
        // is simply cleared.
        when (destination) {
            "com.solnofen.fxtrade.add-funds" -> navigateToAddFunds(activity, pendingAccountHash)
        }
        // Runs before the launched coroutine finishes, which is harmless because
        // navigateToAddFunds already received the hash as a parameter.
        clearPendingNavigation()
    }

    fun navigateToAddFunds(activity: Activity, accountHash: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            var account: AccountItem? = null
            findAccount(accountHash)?.also {
                account = AccountItem.from(it)
            }
            Logger.debug("-> add-funds for account: %s", "$account")
            // Both a missing account and a non-listener activity lead to the same warning.
            if (account == null || activity !is AccountListener) {
                Logger.warn("Cannot add funds for hash: %s. Account not found", accountHash)
            } else {
                withContext(Dispatchers.Main) {
                    // The !! holds because account was checked for null just above and is not
                    // reassigned afterwards.
                    activity.onAccountUpdated(account!!)
                }
            }
        }
    }

    /**
     * Only records the request; nothing happens until navigate is called with an activity.
     */
    fun prepareAddFunds(accountHash: String?) {
        destination = "com.solnofen.fxtrade.add-funds"
        pendingAccountHash = accountHash
    }
}
