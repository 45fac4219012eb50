/*
 * Switches the app's active trading account to the one with a given id, branching on whether it is
 * an MT5 account. Both entry points find the account first in the user's accounts, then in a fresh
 * account fetch. MT5 accounts are activated inside the token refresh callback. Other accounts are
 * activated directly; invoke also pairs them with an FxAccount from the live or demo TradeFacade
 * given to setFxClients. Work starts on the io dispatcher, while V20 navigation and failure
 * callbacks are switched to main.
 */
package com.solnofen.fxtrade.account

import com.solnofen.data.viewmodel.UserViewModel
import com.solnofen.fxtrade.authentication.AuthenticationViewModel
import com.solnofen.fxtrade.core.model.TradingAccount
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.RequestType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.DispatchersProvider
import unnamed.Logger
import unnamed.BlockingCallback
import unnamed.TradeFacade

/**
 * Account switch use case
 */
class AccountSwitcherSelectionUseCase(
    private val dispatchersProvider: DispatchersProvider,
    private val userViewModel: UserViewModel,
    private val authenticationViewModel: AuthenticationViewModel,
) {
    /**
     * Written only by setFxClients and read by findFxAccount, which picks one of the two by
     * isLive.
     */
    private var liveFxClient: TradeFacade? = null
    private var demoFxClient: TradeFacade? = null

    /**
     * Resolve a [TradingAccount] by id from the current user's accounts, or from a fresh
     * [UserViewModel.getAccounts] fetch.
     */
    private suspend fun getAccount(id: String): TradingAccount? {
        // The second lookup runs only when there is no user or no id match among its accounts; the
        // result is null when neither source has the id.
        val account =
            userViewModel.getUser()?.accounts?.firstOrNull { it.id == id }
                ?: userViewModel.getAccounts(false).find { it.id == id }
        return account
    }

    /**
     * Look up the v20 [FxAccount] for a given [TradingAccount] on the matching live or demo client.
     *
     * Tries the cached account list first (only accounts with details); falls back to a direct
     * `fetchAccount` call.
     */
    private fun findFxAccount(tradingAccount: TradingAccount): FxAccount? {
        val client =
            if (tradingAccount.isLive) {
                liveFxClient
            } else {
                demoFxClient
            }
        // Throws IllegalStateException when the client for this account kind was never set;
        // invoke's catch turns that into onFailure.
        checkNotNull(client)
        val cachedAccounts = BlockingCallback<List<FxAccount>>(10000L)
        client.fetchAccountsByType(RequestType.CACHE, cachedAccounts)
        // await blocks the calling io thread until the callback delivers; a null list leaves
        // cachedMatch null, so the direct fetch below runs.
        val fxAccounts = cachedAccounts.await()
        val cachedMatch =
            fxAccounts?.filter { it.accountId() == tradingAccount.id && it.hasDetails() }?.firstOrNull()
        if (cachedMatch != null) return cachedMatch

        // The fetched account is returned as is, and invoke treats a null here as a failed switch.
        val fetched = BlockingCallback<FxAccount>(10000L)
        client.fetchAccount(tradingAccount.id, fetched)
        return fetched.await()
    }

    /**
     * Generates Java overloads so Java callers can leave out the trailing default callbacks.
     */
    @JvmOverloads
    operator fun invoke(
        destinationAccountId: String,
        navigateToV20Account: (FxAccount, TradingAccount) -> Unit,
        navigateToMT5Account: () -> Unit = {},
        onFailure: () -> Unit = {},
    ) = CoroutineScope(dispatchersProvider.io()).launch {
        // Each call builds a new CoroutineScope on the io dispatcher, and the returned Job is the
        // only handle to this switch.
        try {
            Logger.d("User account to switch: $destinationAccountId")
            val tradingAccount = getAccount(destinationAccountId)
            if (tradingAccount == null) {
                Logger.w(
                    "Account $destinationAccountId not found in user accounts; cannot switch",
                )
                notifyFailure(onFailure)
                return@launch
            }
            if (tradingAccount.isMT5) {
                Logger.i("Navigate to MT5 account: $tradingAccount")
                // Refresh the credentials, then activate the MT5 account
                authenticationViewModel.updateToken(true, null) {
                    // Activation and MT5 navigation run only inside the updateToken callback, in
                    // that order.
                    userViewModel.setActiveAccount(tradingAccount)
                    navigateToMT5Account()
                }
            } else {
                // Full v20 details required: try the cached accounts first, then fetch.
                val fxAccount = findFxAccount(tradingAccount)
                if (fxAccount != null) {
                    Logger.i("Navigate to V20 account: $tradingAccount")
                    // The account is made active on the io dispatcher; only the navigation
                    // callback is moved to main.
                    userViewModel.setActiveAccount(tradingAccount)
                    withContext(dispatchersProvider.main()) {
                        navigateToV20Account(fxAccount, tradingAccount)
                    }
                } else {
                    Logger.w("V20 details unavailable for account ${tradingAccount.id}; cannot switch")
                    notifyFailure(onFailure)
                }
            }
        } catch (e: Exception) {
            // Any Exception thrown by the lookups, including the checkNotNull in findFxAccount,
            // ends here, is logged with the id and reported through onFailure.
            Logger.e(e, "Failed to switch between accounts for id $destinationAccountId")
            notifyFailure(onFailure)
        }
    }

    /**
     * Switch using only a [TradingAccount] — no full v20 [FxAccount] detail required.
     */
    fun invokeWithoutAccountDetails(
        destinationAccountId: String,
        navigateToV20Account: (TradingAccount) -> Unit,
        navigateToMT5Account: () -> Unit = {},
        onFailure: () -> Unit = {},
    ) = CoroutineScope(dispatchersProvider.io()).launch {
        // Follows the same path as invoke but skips findFxAccount, so it does not need the clients
        // from setFxClients.
        try {
            Logger.i("User account to switch (lightweight): $destinationAccountId")
            val tradingAccount = getAccount(destinationAccountId)
            if (tradingAccount != null) {
                if (tradingAccount.isMT5) {
                    Logger.i("Navigate to MT5 account: $tradingAccount")
                    // Refresh the credentials, then activate the MT5 account
                    authenticationViewModel.updateToken(true, null) {
                        userViewModel.setActiveAccount(tradingAccount)
                        navigateToMT5Account()
                    }
                } else {
                    Logger.i("Navigate to V20 account: $tradingAccount")
                    userViewModel.setActiveAccount(tradingAccount)
                    withContext(dispatchersProvider.main()) {
                        navigateToV20Account(tradingAccount)
                    }
                }
            } else {
                Logger.w("Account $destinationAccountId not found in user accounts; cannot switch")
                notifyFailure(onFailure)
            }
        } catch (e: Exception) {
            Logger.e(e, "Failed to switch between accounts for id $destinationAccountId")
            notifyFailure(onFailure)
        }
    }

    private suspend fun notifyFailure(onFailure: () -> Unit) {
        // onFailure always runs on the main dispatcher, whichever failure path calls it.
        withContext(dispatchersProvider.main()) {
            onFailure()
        }
    }

    fun setFxClients(
        fxClientLive: TradeFacade?,
        fxClientDemo: TradeFacade?,
    ) {
        // Either client may be null; a null one makes invoke fail only for accounts of that kind,
        // not for MT5 accounts.
        this.liveFxClient = fxClientLive
        this.demoFxClient = fxClientDemo
    }

    companion object {
        const val MAX_ACCOUNTS = 8
    }
}
