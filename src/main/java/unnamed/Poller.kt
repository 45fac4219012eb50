package unnamed

import com.solnofen.fxtrade.sdk.DailyAlignment
import com.solnofen.fxtrade.sdk.Granularity

/**
 * Background polling keyed by caller: each register call maps a key to an account (and what to
 * poll for it), each unregister/remove call drops the key.
 */
interface Poller {
    fun start()

    fun stop()

    fun registerPrices(key: String, instruments: MutableList<String>, accountId: String)

    fun registerHeartbeat(key: String, accountId: String)

    fun unregisterHeartbeat(key: String)

    fun registerPositions(key: String, accountId: String)

    fun unregisterPositions(key: String)

    fun registerTransactions(key: String, accountId: String)

    fun unregisterTransactions(key: String)

    fun registerTrades(key: String, accountId: String)

    fun removeTrades(key: String)

    fun registerOrder(key: String, accountId: String)

    fun unregisterOrder(key: String)

    fun removeKey(key: String)

    fun removeInstrument(key: String)

    fun registerLimit(key: String, accountId: String)

    fun unregisterLimit(key: String)

    fun registerCandles(key: String, accountId: String, symbol: String, granularity: Granularity,
                        count: Int, startTime: DailyAlignment, hideEmptyCandles: Boolean)

    fun removeCandle(key: String)
}
