package unnamed

import com.solnofen.fxtrade.sdk.FxClientError
import com.solnofen.fxtrade.sdk.Instrument

/**
 * Picks one instrument by name out of a loaded instrument map.
 */
internal class InstrumentLookupCallback(

    /** The instrument to get information for */
    private val instrument: String,

    /** The callback to invoke with the instrument */
    private val callback: Callback<Instrument>

) : Callback<Map<String, Instrument>> {

    /**
     * Invoked when the instrument list is successfully loaded.  Extracts the instrument requested
     * and forwards it to the callback requested by the original request.  If the instrument was
     * not loaded in the list, then an error is reported to the original callback.
     *
     * @param instrumentMap the instruments loaded by the server
     */
    override fun onSuccess(instrumentMap: Map<String, Instrument>) {
        // this. is required because the local val shadows the property of the same name.
        val instrument = instrumentMap[this.instrument]

        // A name missing from the map is reported as INVALID_INSTRUMENT instead of being forwarded
        // as null.
        if (instrument != null) {
            callback.onSuccess(instrument)
        } else {
            callback.onError(
                FxClientError(FxClientError.ErrorCode.INVALID_INSTRUMENT, "Instrument not found"))
        }
    }

    /**
     * Forwards the error to the callback specified by the original request.
     *
     * @param e the error that occurred
     */
    override fun onError(e: Exception) {
        callback.onError(e)
    }

}
