package unnamed

import java.math.BigDecimal

/**
 * Stores loaded values in the local account state, then forwards them to an optional callback.
 */
internal class CandleRefreshCallback(

    /** The callback to invoke with the loaded values */
    callback: Callback<TradeList<BigDecimal>>?,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The identifier of the account to which the values apply */
    private val accountId: String

) : ForwardingCallback<TradeList<BigDecimal>>(callback) {

    /**
     * Invoked when the values are successfully loaded.  Passes them to the trading API service,
     * then to the callback, if one was given.
     *
     * @param candles the loaded values
     */
    override fun onSuccess(candles: TradeList<BigDecimal>) {
        // Runs first, so a callback already sees the updated local state.
        api.updateTrailingStopPrices(accountId, candles)

        // With no callback, only the local update happens.
        callback?.onSuccess(candles)
    }

}
