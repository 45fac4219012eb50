package unnamed

/**
 * Computes a commission from freshly loaded tiers and caches those tiers per account and
 * instrument.
 */
internal class PriceHistoryCallback(

    /** The callback to invoke with the calculated commission */
    private val callback: Callback<Double>,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The number of units to find a commission for */
    private val units: Double,

    /** The identifier of the account */
    private val accountId: String,

    /** The name of the instrument to check the commission for */
    private val instrument: String

) : Callback<List<CommissionTier>> {

    /**
     * Invoked when the commission history is loaded successfully.  Forwards the calculated
     * commission onto the callback that was originally given to the request, then adds the
     * commission history to the local records for the account.
     *
     * @param commissionHistory the loaded commission history
     */
    override fun onSuccess(commissionHistory: List<CommissionTier>) {
        // The caller receives the commission before the tiers are cached.
        callback.onSuccess(api.invokeComputeCommission(units, commissionHistory))

        val commissions = api.commissions
            .getOrElse(accountId, { emptyMap() })

        // plus builds a new map. Existing tiers for the same instrument are replaced, and a
        // missing account starts from an empty map.
        api.commissions[accountId] = commissions.plus(Pair(instrument, commissionHistory))
    }

    /**
     * Reports the error to the callback that was originally given to the request.
     *
     * @param e the error thrown
     */
    override fun onError(e: Exception) {
        callback.onError(e)
    }

}
