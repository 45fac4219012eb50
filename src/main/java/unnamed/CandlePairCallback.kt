package unnamed

import com.solnofen.fxtrade.sdk.Candle
import kotlin.Pair

/**
 * Pure pass-through to the original callback. Unlike the other callbacks here, it is public.
 */
class CandlePairCallback(

    /** The callback that was originally given to the request */
    private val callback: Callback<List<Pair<String, Candle>>>

) : Callback<List<Pair<String, Candle>>> {

    /**
     * Invoked when the candlesticks are loaded.  Forwards them onto the callback that was
     * originally given to the request.
     *
     * @param result the candlesticks for each instrument
     */
    override fun onSuccess(result: List<Pair<String, Candle>>) {
        callback.onSuccess(result)
    }

    /**
     * Reports the given error to the original callback.
     *
     * @param e the error that occurred
     */
    override fun onError(e: Exception) {
        callback.onError(e)
    }

}
