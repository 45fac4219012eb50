package unnamed

import com.solnofen.fxtrade.sdk.FxAccount

/**
 * Merges server-fetched account values into a stored account and saves the result.
 */
internal class AccountUpdateCallback(

    /** The account to update */
    private val account: FxAccount,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The callback to invoke when the update completes or an error occurs */
    private val callback: Callback<FxAccount>?

) : Callback<FxAccount> {

    /**
     * Invoked when an account has been successfully fetched from the server.  This method will
     * create a new FxAccount object that copies its values, mixed with values from the account
     * returned by the server.  The new account is then stored in the trading API service.  The
     * original callback, if any, is then invoked with the new FxAccount object.
     *
     * @param accountVal an account object with updated values fetched from the server
     */
    override fun onSuccess(accountVal: FxAccount) {
        // The builder starts from the stored account. Every field set below is overwritten with
        // the server's value, and any field not listed keeps its stored value.
        val foundAccount = FxAccount.Builder(account)
            .name(accountVal.accountName())
            .balance(accountVal.balance())
            .unrealizedPl(accountVal.unrealizedPl())
            .nav(accountVal.getNav())
            .realizedPl(accountVal.realizedPl())
            .marginUsed(accountVal.marginUsed())
            .marginAvailable(accountVal.marginAvailable())
            .openTrades(accountVal.openTrades())
            .openOrders(accountVal.openOrders())
            .marginRate(accountVal.marginRate())
            .accountCurrency(accountVal.accountCurrency())
            .marginCloseoutNav(accountVal.marginCloseoutNav())
            .marginCloseoutPercent(accountVal.marginCloseoutPercent())
            .positionValue(accountVal.positionValue())
            .hedgingEnabled(accountVal.isHedgingEnabled())
            .guaranteedStopLossOrder(accountVal.guaranteedStopLossOrder())
            .build()

        // The merged account is saved before the callback runs.
        api.updateAccount(foundAccount)
        // A null callback means the update is only stored.
        callback?.onSuccess(foundAccount)
    }

    /**
     * Forwards any error onto the callback that was originally given to the request.
     *
     * @param e the error that occurred
     */
    override fun onError(e: Exception) {
        // With a null callback, errors are dropped without being reported.
        callback?.onError(e)
    }

}
