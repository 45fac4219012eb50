package unnamed

/**
 * Appends a server response to the account's price signals.
 */
internal class TransactionStoreCallback(

    /** The callback to invoke when the request completes or an error occurs */
    private val callback: Callback<ApiResponse>,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The identifier of the account the response belongs to */
    private val accountId: String

) : Callback<ApiResponse> {

    /**
     * Invoked when the request is successfully processed.  Forwards the server response to the
     * callback that was originally given to the request, adds it to the price signals of the
     * account, then notifies any signal subscribers.
     *
     * @param response the response returned by the server
     */
    override fun onSuccess(response: ApiResponse) {
        // The caller is notified before the local list changes.
        callback.onSuccess(response)

        // The response is stored as is, without a cast. A missing account starts from an empty
        // list, and duplicates are not filtered.
        val signals = (api.priceSignals[accountId] ?: emptyList()) + response
        api.priceSignals[accountId] = signals

        api.invokeNotifySignalSubscribers(accountId)
    }

    /**
     * Invokes the callback with the given error.
     *
     * @param e the error that occurred
     */
    override fun onError(e: Exception) {
        callback.onError(e)
    }

}
