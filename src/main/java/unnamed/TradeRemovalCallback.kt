package unnamed

/**
 * Removes one price signal from the local records once the server confirms the removal.
 */
internal class TradeRemovalCallback(

    /** The callback to invoke when an error occurs or the removal succeeds */
    private val callback: Callback<List<ApiResponse>>,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The identifier of the account the price signal belongs to */
    private val accountId: String,

    /** The identifier of the price signal to remove */
    private val eventId: Long

) : Callback<List<ApiResponse>> {

    /**
     * Invoked when the removal succeeds.  Invokes the callback that was originally given to the
     * request method, removes the price signal with the given ID from the account records, and
     * then notifies any signal subscribers.
     *
     * @param responses the details returned by the server
     */
    override fun onSuccess(responses: List<ApiResponse>) {
        // The caller is notified before the local records change.
        callback.onSuccess(responses)

        // Works on a mutable copy, so the stored list is never changed in place; an unknown
        // account starts from an empty list.
        val signals = api.priceSignals
                .getOrElse(accountId, { emptyList() })
                .toMutableList()

        // Only the first signal with a matching ID is removed. The break right after the remove
        // ends the iteration before the modified list is iterated again.
        for (signal in signals) {
            if (signal.id == eventId) {
                signals.remove(signal)
                break
            }
        }

        // The list is written back and subscribers are notified even when no signal matched.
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
