/*
 * Runs one background thread that repeatedly polls a SolnofenApi for every registered account and
 * candle subscription. Callers add or remove entries by key in concurrent maps from any thread,
 * and the polling thread reads copies of those maps on each pass. Each pass sleeps one second,
 * then calls the poll methods in a fixed order with a pass counter that limits some of them to
 * every fifth, tenth or fifteenth pass. Nothing is polled until start is called, and stop ends the
 * loop after the current pass.
 */
package unnamed

import com.solnofen.fxtrade.sdk.DailyAlignment
import com.solnofen.fxtrade.sdk.Granularity
import com.solnofen.fxtrade.sdk.RequestType
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

class PollingManager(val dao: SolnofenApi): Poller {
    val running = AtomicBoolean()
    /**
     * Marks the one thread allowed to keep looping; a thread that no longer matches it leaves its
     * loop.
     */
    @Volatile private var pollingThread: Thread? = null
    val instrumentsByKey = ConcurrentHashMap<String, ConcurrentLinkedQueue<String>>()
    val accountByPriceKey: MutableMap<String, String> = ConcurrentHashMap()
    val accountByHeartbeatKey: MutableMap<String, String> = ConcurrentHashMap()
    val accountByPositionKey: MutableMap<String, String> = ConcurrentHashMap()
    val accountByTransactionKey: MutableMap<String, String> = ConcurrentHashMap()
    val accountByTradesKey: MutableMap<String, String> = ConcurrentHashMap()
    val accountByOrdersKey: MutableMap<String, String> = ConcurrentHashMap()
    val accountByInstrumentKey: MutableMap<String, String> = ConcurrentHashMap()
    val accountByLimitKey: MutableMap<String, String> = ConcurrentHashMap()
    val accountByNewsKey: MutableMap<String, String> = ConcurrentHashMap()
    /**
     * Keyed by registration key; entries that share a symbol and granularity are kept at one
     * common count by registerCandles.
     */
    val candleParams: MutableMap<String, CandleParams> = ConcurrentHashMap()

    override fun start() {
        // getAndSet makes a second start while running do nothing. After stop, a new start creates
        // a fresh thread, and the old one exits at its next loop check because it no longer
        // matches pollingThread, even though running is true again.
        if (!running.getAndSet(true)) {
            val thread = object : Thread("SimplePollingManager") {
                override fun run() {
                    // Pass counter for the throttling: pass 0 runs every poll, then heartbeats run
                    // on passes 10, 20 and so on, calendar on 15, 30, and trades, orders, news and
                    // instrument info on 5, 10.
                    var count = 0
                    while (running.get() && pollingThread === this) {
                        try {
                            Thread.sleep(1000L)
                            pollPrices()
                            pollHeartbeats(count)
                            pollPositions()
                            pollTransactions()
                            pollTrades(count)
                            pollOrders(count)
                            pollNews(count)
                            pollCandles()
                            pollInstrumentsInfo(count)
                            pollCalendar(count)
                            count++
                        } catch (e: InterruptedException) {
                            // An interrupt does not advance count, so the next pass repeats the
                            // same throttling step; the loop goes on while running is set and this
                            // is still the current thread.
                            Logger.log(e, "Polling has been interrupted")
                        } catch (e: Exception) {
                            // A thrown exception skips the remaining polls of this pass, but count
                            // still advances so the throttled polls keep their schedule.
                            Logger.log(e, "Polling pass failed")
                            count++
                        }

                    }
                }
            }
            thread.priority = Thread.MIN_PRIORITY
            pollingThread = thread
            thread.start()
        }
    }

    /**
     * Clears the flag and the current thread, so the thread exits after its current sleep and poll pass finish.
     */
    override fun stop() {
        pollingThread = null
        running.set(false)
    }

    override fun registerPrices(key: String, instruments: MutableList<String>, accountId: String) {
        // Copies the given list; registering the same key again replaces both its instruments and
        // its account.
        instrumentsByKey[key] = ConcurrentLinkedQueue(instruments)
        accountByPriceKey[key] = accountId
    }

    override fun registerHeartbeat(key: String, accountId: String) {
        accountByHeartbeatKey[key] = accountId
    }

    override fun unregisterHeartbeat(key: String) {
        accountByHeartbeatKey.remove(key)
    }

    override fun registerPositions(key: String, accountId: String) {
        accountByPositionKey[key] = accountId
    }

    override fun unregisterPositions(key: String) {
        accountByPositionKey.remove(key)
    }

    override fun registerTransactions(key: String, accountId: String) {
        accountByTransactionKey[key] = accountId
    }

    override fun unregisterTransactions(key: String) {
        accountByTransactionKey.remove(key)
    }

    override fun registerTrades(key: String, accountId: String) {
        accountByTradesKey[key] = accountId
    }

    override fun removeTrades(key: String) {
        accountByTradesKey.remove(key)
    }

    override fun registerOrder(key: String, accountId: String) {
        accountByOrdersKey[key] = accountId
    }

    override fun unregisterOrder(key: String) {
        accountByOrdersKey.remove(key)
    }

    override fun removeKey(key: String) {
        instrumentsByKey.remove(key)
        accountByPriceKey.remove(key)
    }

    override fun removeInstrument(key: String) {
        accountByInstrumentKey.remove(key)
    }

    override fun registerLimit(key: String, accountId: String) {
        accountByLimitKey[key] = accountId
    }

    override fun unregisterLimit(key: String) {
        accountByLimitKey.remove(key)
    }

    override fun registerCandles(key: String, accountId: String, symbol: String, granularity: Granularity,
                                 count: Int, startTime: DailyAlignment, hideEmptyCandles: Boolean) {
        candleParams[key] = CandleParams(accountId, symbol, granularity, count, startTime, hideEmptyCandles)

        // Finds the largest count among all subscriptions with this symbol and granularity and
        // writes it back to each of them. Example: key A holds symbol S at M1 with 100 and key B
        // registers S at M1 with 50, so max is 100 and both become 100; removing A later leaves B
        // at 100.
        val filteredCandleAttributes = candleParams.values.filter {
            it.symbol == symbol && it.granularity == granularity
        }
        // Never null, because the entry stored just above always matches the filter.
        val max = filteredCandleAttributes.map { it.count }.maxOrNull()!!
        candleParams.filter { it.value.symbol == symbol && it.value.granularity == granularity }.mapValues { (_, v) -> v.copy(count = max) }.let {
            candleParams.putAll(it)
        }
    }

    override fun removeCandle(key: String) {
        candleParams.remove(key)
    }

    /**
     * Merges every key's instruments into one list, duplicates included, and requests that whole
     * list once for each price account; nothing is requested when no instruments are registered.
     */
    fun pollPrices() {
        // Collect instruments
        Collections.list(instrumentsByKey.elements()).flatten().toList().let { instrument ->
            if (instrument.isNotEmpty()) {
                // Grab prices for them
                accountByPriceKey.values.toList().forEach {
                    dao.getPrices(instrument, RequestType.STANDARD, it, null)
                }
            }
        }
    }

    fun pollHeartbeats(count: Int) {
        if (count % 10 != 0) return
        // Values are copied to a list first, so the pass iterates a fixed set even if
        // registrations change meanwhile.
        accountByHeartbeatKey.values
                .toList()
                .forEach {
                    dao.getAccountDetails(it, true, null)
                }
    }

    fun pollPositions() {
        accountByPositionKey.values.toList().forEach {
            dao.getAccountMetrics(it, null)
        }
    }

    fun pollTransactions() {
        accountByTransactionKey.values.toList().forEach {
            dao.pollTrades(it)
        }
    }

    fun pollTrades(count: Int) {
        if (count % 5 != 0) return
        accountByTradesKey.values.toList().forEach {
            dao.getTrailingStopPrices(it, null)
        }
    }

    fun pollOrders(count: Int) {
        if (count % 5 != 0) return
        accountByOrdersKey.values.toList().forEach {
            dao.pollOrders(it)
        }
    }

    fun pollNews(count: Int) {
        if (count % 5 != 0) return
        accountByNewsKey.values.toList().forEach {
            dao.pollTransactions(it)
        }
    }

    fun pollCandles() {
        // Each subscription's stored count, which registerCandles may have raised, is sent on
        // every pass.
        candleParams.values.toList().forEach {
            with (it) {
                dao.getCandlesWithCache(accountId, symbol, granularity, startTime, count, padEmptyCandles, null)
            }
        }
    }

    fun pollInstrumentsInfo(count: Int) {
        if (count % 5 != 0) return
        accountByInstrumentKey.values.toList().forEach {
            dao.pollPriceAlerts(it)
        }
    }

    fun pollCalendar(count: Int) {
        if (count % 15 != 0) return
        accountByLimitKey.values.toList().forEach {
            dao.pollPriceSignals(it)
        }
    }

    /**
     * Immutable; registerCandles changes count by storing a copy.
     */
    data class CandleParams(val accountId: String, val symbol: String, val granularity: Granularity,
                            val count: Int, val startTime: DailyAlignment, val padEmptyCandles: Boolean)
}
