package unnamed

import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.Order

/**
 * Stores the loaded order list for the account, then forwards it.
 */
internal class OrderCloneCallback(

    /** The callback that was given to the original order request */
    callback: Callback<TradeList<Order>>,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The account to which the orders belong */
    private val account: FxAccount

) : ForwardingCallback<TradeList<Order>>(callback) {

    /**
     * Invoked when the order request is completed successfully.  Stores the order list and
     * forwards a clone of it to the callback.
     *
     * @param result the orders requested
     */
    override fun onSuccess(result: TradeList<Order>) {
        val accountId = account.accountId()

        // Stored before the callback runs.
        api.setOrders(accountId, result)

        // The callback receives result.clone() rather than the instance just stored.
        callback.onSuccess(result.clone())
    }

}
