package unnamed

import com.solnofen.fxtrade.sdk.CloseTradeResponse
import com.solnofen.fxtrade.sdk.Trade

/**
 * Reduces the stored trade by the closed units after a successful close.
 */
internal class TradeCloseCallback(

    /** The trade to close */
    private val trade: Trade,

    /** The number of units to close from the trade */
    private val units: Double,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The identifier of the account being traded on */
    private val accountId: String,

    /** The callback to invoke when the close completes or an error occurs */
    private val callback: Callback<CloseTradeResponse>

) : Callback<CloseTradeResponse> {

    /**
     * Invoked when the close trade request completes successfully.  Updates the local account
     * information with the updated trade value and notifies any trade subscribers.  Forwards the
     * successful completion onto the callback that was originally given to the request.
     *
     * @param response the details returned by the server from the trade close
     */
    override fun onSuccess(response: CloseTradeResponse) {
        // The stored copy gets trade.t() minus units. For example, 1000 - 250 gives 750. The
        // arithmetic is in Double.
        val fxtradeApi = Trade(trade, trade.t() - units)

        // The local update comes first, then the caller, then trade subscribers; the caller runs
        // before subscribers are told.
        api.invokeUpdateTrade(accountId, fxtradeApi)
        callback.onSuccess(response)
        api.invokeNotifyTradeSubscribers(accountId)

        // Only success clears this account's entry in transactionUpdateTimes.
        api.transactionUpdateTimes.remove(accountId)
    }

    /**
     * Invoked if an error occurs during the executing of the close trade request.  Forwards any
     * error onto the callback that was originally given to the close trade request.
     *
     * @param e the error that occurred
     */
    override fun onError(e: Exception) {
        callback.onError(e)
    }

}
