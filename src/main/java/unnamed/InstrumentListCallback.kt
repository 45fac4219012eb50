package unnamed

import com.solnofen.fxtrade.sdk.Instrument

/**
 * Caches the loaded instruments for an account before forwarding them.
 */
internal class InstrumentListCallback(

    /** The callback to invoke with the loaded instruments */
    callback: Callback<List<Instrument>>,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The identifier of the account the instruments belong to */
    private val accountId: String

) : ForwardingCallback<List<Instrument>>(callback) {

    /**
     * Invoked when the instruments are loaded.  Stores them for the account, then forwards them
     * to the callback.
     *
     * @param result the instruments loaded for the account
     */
    override fun onSuccess(result: List<Instrument>) {
        // Replaces any instruments previously stored for this account.
        api.invokeGetInstruments()[accountId] = result

        callback.onSuccess(result)
    }

}
