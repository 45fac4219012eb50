package unnamed

import com.solnofen.fxtrade.sdk.OrderModificationResponse

/**
 * Replaces the stored copy of a modified order with the one the server returned.
 */
internal class OrderModificationCallback(

    /** The information needed to adjust the order records */
    private val request: OrderModification,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The callback to invoke when the request has been completed or an error occurs */
    private val callback: Callback<OrderModificationResponse>

) : Callback<OrderModificationResponse> {

    /**
     * Invoked when the order modification request was completed.  Updates the local account
     * information with the updated order information, notifies any order subscribers for the
     * account to which the order belongs, then forwards to the callback that was originally given
     * to the request.
     *
     * @param response the details returned by the server with the result of the modification request
     */
    override fun onSuccess(response: OrderModificationResponse) {
        val accountId = request.account.accountId()

        // The old entry is dropped before the replacement is added, and subscribers are only
        // notified once both steps are done.
        api.invokeRemoveOrder(accountId, response.oldModifiedID)
        api.invokeAddOrder(accountId, response.newOrder)
        api.invokeNotifyOrderSubscribers(accountId)

        callback.onSuccess(response)
        // Only the success path clears this account's entry in transactionUpdateTimes; an error
        // leaves it in place.
        api.transactionUpdateTimes.remove(accountId)
    }

    /**
     * Forwards the error to the callback that was originally given to the request client.
     *
     * @param e the error that occurred
     */
    override fun onError(e: Exception) {
        callback.onError(e)
    }

}
