package unnamed

import android.util.SparseArray
import com.solnofen.fxtrade.sdk.Candle
import com.solnofen.fxtrade.sdk.DailyAlignment
import com.solnofen.fxtrade.sdk.Granularity
import unnamed.TradeApiImpl.CandleHistory

/**
 * Merges downloaded candles into the cached history for one instrument and key, then returns the
 * newest count candles.
 */
internal class CandleFetchCallback(

    /** Existing candlesticks for the instrument, if they exist */
    private var sparseArray: SparseArray<CandleHistory>?,

    /** The trading API service that manages the local state of the account */
    private val api: TradeApiImpl,

    /** The name of the instrument to get the candlesticks for */
    private val instrumentName: String,

    /** The key of the candle history within the instrument's histories */
    private val key: Int,

    /** The daily alignment of the candlesticks */
    private val alignment: DailyAlignment,

    /** Flag that, together with the alignment, must match for an existing history to be reused */
    private val includeFirst: Boolean,

    /** The granularity of the candlesticks */
    private val granularity: Granularity,

    /** The callback to invoke with the downloaded candlesticks */
    private val callback: Callback<List<Candle>>?,

    /** The number of candlesticks to fetch */
    private val count: Int

) : Callback<List<Candle>> {

    /**
     * Invoked when the candlesticks are successfully loaded.  Stores the downloaded candlesticks
     * in memory for later use, notifies any candle subscribers, then forwards the most recent
     * candlesticks to the original callback for the candle request.
     *
     * @param candles the loaded candlesticks
     */
    override fun onSuccess(candles: List<Candle>) {
        // When the instrument had no histories yet, a new array is registered with the service
        // before use, so later fetches find it.
        val sparseArray = sparseArray ?: SparseArray<CandleHistory>().also {
            api.invokeGetCandleHistories()[instrumentName] = it
        }

        // An existing history is reused only if both alignment and includeFirst match. Otherwise
        // it is replaced by one built from this download alone.
        val history = if (sparseArray[key]?.matches(alignment, includeFirst) == true) {
            val existingHistory = sparseArray[key]!!
            api.invokeMergeCandles(existingHistory, candles)
            existingHistory
        } else {
            CandleHistory(alignment, includeFirst, candles)
                .also { sparseArray.put(key, it) }
        }

        // Subscribers get only the newly downloaded candles, not the merged history.
        api.invokeNotifyCandleSubscribers(instrumentName, granularity, candles, callback)

        // Without a callback, the candles are only cached and broadcast.
        if (callback != null) {
            val historyCandles = history.candles
            val historySize = historyCandles.size
            // Keeps the newest count candles. For example, a history of 500 with count 100 gives
            // subList(400, 500). A count of 0 gives an empty list.
            val candleList =
                if (historySize > count) historyCandles.subList(historySize - count, historySize) else historyCandles

            callback.onSuccess(candleList)
        }
    }

    /**
     * Forwards any error to the original callback.
     *
     * @param e the error that occurred
     */
    override fun onError(e: Exception) {
        callback?.onError(e)
    }

}
