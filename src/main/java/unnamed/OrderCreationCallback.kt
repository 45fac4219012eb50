package unnamed

import com.solnofen.fxtrade.sdk.Order

/**
 * Records a newly created order locally and notifies order subscribers before the caller hears of
 * it.
 */
internal class OrderCreationCallback(

    /** The order creation request */
    private val request: OrderParams,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The callback to invoke when the request is completed or an error occurs */
    private val callback: Callback<Order>

    ) : Callback<Order> {

    /**
     * Invoked when the order add request was completed.  Updates the local account information
     * with the new order information, notifies any order subscribers for the account to which
     * the order belongs, then forwards to the callback that was originally given to the request.
     *
     * @param order the details of the created order
     */
    override fun onSuccess(order: Order) {
        val accountId = request.account.accountId()

        // The order is added and subscribers are notified before the original callback runs, so
        // the caller sees the local state already updated.
        api.invokeAddOrder(accountId, order)
        api.invokeNotifyOrderSubscribers(accountId)

        callback.onSuccess(order)
        // Only success clears this account's entry in transactionUpdateTimes.
        api.transactionUpdateTimes.remove(accountId)
    }

    /**
     * Invoked if an error occurs.  Report the error to the callback that was originally passed
     * to the order creation request.
     *
     * @param e the error that occurred
     */
    override fun onError(e: Exception) {
        callback.onError(e)
    }

}
