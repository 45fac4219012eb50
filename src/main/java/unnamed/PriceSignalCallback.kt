package unnamed

import com.solnofen.fxtrade.sdk.PriceSignal

/**
 * Adds a newly created price signal to the account's local records.
 */
internal class PriceSignalCallback(

    /** The callback to invoke when the request completes or an error occurs */
    private val callback: Callback<ApiResponse>,

    /** The price signal that was requested */
    private val signal: PriceSignal,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The identifier of the account the price signal belongs to */
    private val accountId: String

) : Callback<ApiResponse> {

    /**
     * Invoked when the request completes successfully.  Invokes the callback that was originally
     * given to the request method, adds the returned price signal to the account records, and
     * then notifies any signal subscribers.
     *
     * @param result the price signal returned by the server
     */
    override fun onSuccess(result: ApiResponse) {
        // The caller receives the result before the cast. A result that is not a PriceSignal
        // throws after the callback has run.
        callback.onSuccess(result)

        val priceSignal = result as PriceSignal
        // This runs before the signal is stored, so the stored copy already carries the value.
        priceSignal.l(signal.d())

        // plus builds a new list with the signal appended at the end. Existing entries are not
        // checked for duplicates.
        val priceSignals = api.priceSignals.getOrElse(accountId, { emptyList() })
        api.priceSignals[accountId] = priceSignals.plus(priceSignal)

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
