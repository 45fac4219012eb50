package unnamed

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import com.solnofen.fxtrade.sdk.Candle
import com.solnofen.fxtrade.sdk.FxClientError
import com.solnofen.fxtrade.sdk.Granularity
import java.util.Date
import java.util.regex.Pattern

/**
 * Caches the OrderBook snapshots of one instrument.
 *
 * A snapshot is only fetched if there is none cached for that (instrument, timestamp)
 * pair. When candles are given, earlier OrderBooks are requested going back in time.
 */
class OrderBookCache(appContext: Context, private val app: AppCallbacks) : ComponentCallbacks2 {

    /** Cache of snapshots for a single instrument */
    private var snapshots: SymbolSnapshots? = null

    /** Interval between OrderBook snapshots in milliseconds, or -1 if unknown */
    var candleDuration: Long = -1

    /** Time of the current OrderBook request */
    private var currentTimestamp: Long = -1

    /** Earliest time to request OrderBooks for */
    private var limitTimestamp: Long = -1

    /**
     * Registered so system memory-trim calls can shrink the cache.
     */
    init {
        appContext.registerComponentCallbacks(this)
    }

    /**
     * Set the time of the current request and the earliest time to go back to.
     */
    fun setRequestTime(requestTimestamp: Long, candleGranularity: Granularity?) {
        currentTimestamp = requestTimestamp
        // Without a granularity the limit equals the request time, so requestEarlier returns at
        // once and nothing earlier is fetched.
        limitTimestamp = candleGranularity?.let { alignTimestamp(requestTimestamp, it) }
            ?: requestTimestamp
    }

    fun storeSnapshot(snapshot: ChartSeries) {
        // Only one instrument is held; a snapshot for another symbol discards the whole cache.
        if (snapshots == null || snapshot.symbol != snapshots!!.symbol) {
            snapshots = SymbolSnapshots(snapshot.symbol)
        }

        snapshots?.addSnapshot(snapshot)
    }

    /**
     * Find the index of the last candle at or before [timestamp], or 0 if there is none.
     */
    private fun findCandleIndex(timestamp: Long, candles: List<Candle>): Int {
        // Scans from the last candle back, assuming candles are sorted by r() ascending.
        var iCandle = candles.lastIndex

        while (iCandle >= 0) {
            if (candles[iCandle].getTimestamp() <= timestamp) return iCandle
            iCandle--
        }

        // No qualifying candle leaves -1 and yields 0, the same as a match on the first candle.
        // requestEarlier tells them apart by comparing against candles[0].
        return if (iCandle < 0) 0 else iCandle
    }

    /** Compute the next, earlier time to request an OrderBook for. */
    private fun computeRequestTime(
        timestamp: Long,
        prevCandleIndex: Int,
        candles: List<Candle>
    ): Long {
        // Number of snapshot intervals to go back from the timestamp, at least one.
        val timeDiff = timestamp - candles[prevCandleIndex].getTimestamp()
        // Integer division truncates. E.g. with a 1 h interval, a timestamp of 10:00 and a candle
        // at 07:30: 2.5 h gives 2 steps, so the request is at 08:00. A candle after the timestamp
        // still moves one step back.
        val candlesToGoBack = Math.max(timeDiff / candleDuration, 1)
        val requestTime = timestamp - (candleDuration * candlesToGoBack)

        // Use the candle's time unless a snapshot is cached near the computed time.
        return if (snapshots?.findSnapshotAt(requestTime) == null)
            // If nothing cached lies near the computed time, the candle's own time is requested
            // instead.
            candles[prevCandleIndex].getTimestamp() else requestTime
    }

    /**
     * Get the newest cached [ChartSeries] of the current instrument.
     *
     * NOTE: This is not necessarily the data for the current time, but it's
     * the most recent one that we have.
     */
    fun getLatestSnapshot(): ChartSeries? {
        return snapshots?.getNewestSnapshot()
    }

    /**
     * Get cached [ChartSeries] for the given [symbol] and [timestamp] synchronously, or
     * start fetching it if it is not cached.
     */
    fun getSnapshot(
        symbol: String,
        timestamp: Long,
        candleGranularity: Granularity,
        candles: List<Candle>
    ): ChartSeries? {
        return getOrRequestSnapshot(symbol, timestamp, candleGranularity, candles)
    }

    /**
     * Get cached [ChartSeries] for the given [symbol] and [timestamp] synchronously or
     * by fetching it asynchronously. Immediately start fetching the OrderBooks going back
     * in time to cache them for quick display.
     */
    fun getOrRequestSnapshot(
        symbol: String,
        timestamp: Long,
        candleGranularity: Granularity,
        candles: List<Candle>,
        handler: TradeFacade.Callback<ChartSeries>? = null
    ): ChartSeries? {
        // Returns null whenever not cached; a fetched result reaches only the handler.
        var snapshot = getSnapshotAt(timestamp)

        if (snapshot == null)
            fetchOrderBook(symbol, timestamp, candleGranularity, candles, handler)

        return snapshot
    }

    /**
     * Get the snapshot at the given timestamp (in ms). If no exact match is found,
     * return the most recent earlier snapshot. Return null if no relatively close
     * snapshot before the timestamp was found.
     */
    fun getSnapshotAt(timestamp: Long): ChartSeries? {
        return snapshots?.findSnapshotAt(timestamp)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
    }

    override fun onLowMemory() {
    }

    /**
     * The levels are the ComponentCallbacks2 TRIM_MEMORY constants: 5 RUNNING_MODERATE, 10/15
     * RUNNING_LOW/CRITICAL, 20 UI_HIDDEN, 40/60/80 BACKGROUND/MODERATE/COMPLETE.
     */
    override fun onTrimMemory(level: Int) {
        // Number of snapshots to keep; -1 keeps all of them.
        val maxEntries = when (level) {
            5 -> 40
            10, 15 -> 20
            20 -> -1
            40, 60, 80 -> 20
            else -> 40
        }

        Logger.info("Received onTrimMemory for level $level:  trimming to $maxEntries snapshots")

        // A value of -1 (UI_HIDDEN) skips trimming, so every snapshot is kept.
        if (maxEntries > 0) {
            snapshots?.trimSnapshots(maxEntries)
        }
    }

    /**
     * Move the given timestamp (in ms) back by a granularity dependent number of
     * candles. The result is the earliest time to request OrderBooks for.
     */
    private fun alignTimestamp(initialTimestamp: Long, granularity: Granularity): Long {
        // The ranges depend on the enum's declaration order. The result is multiplied by 1000 into
        // ms, so getSeconds() is taken as seconds: an M1 getSeconds() of 60 moves back 150 × 60 × 1000 = 9,000,000
        // ms.
        val numUnits = when (granularity) {
            in Granularity.S5..Granularity.S30 -> 240

            Granularity.M1 -> 150

            Granularity.M5, in Granularity.M10..Granularity.M15 -> 30

            Granularity.M30 -> 24

            in Granularity.H1..Granularity.H8 -> 48

            Granularity.D -> 30
            Granularity.W -> 16
            Granularity.M -> 24

            else -> 100
        }
        return initialTimestamp - numUnits.toLong() * granularity.getSeconds() * 1000
    }

    inner class SymbolSnapshots(val symbol: String) {
        /** Snapshots indexed by their timestamp */
        private val snapshots = TradeList<ChartSeries>()

        /**
         * Linear scan. It returns -1 when absent.
         */
        private fun indexOfTimestamp(timestamp: Long): Int =
            IntRange(0, snapshots.size() - 1)
                .findLast { i -> snapshots.keyAt(i) == timestamp }
                ?: -1

        /**
         * Add the given snapshot to list, and backfill any contiguous snapshots containing
         * the previous buckets
         */
        fun addSnapshot(snapshot: ChartSeries) {
            // Index the snapshot by its timestamp
            snapshots.put(snapshot.timestamp, snapshot)

            // Backfill runs after put so this snapshot's index can be found.
            backfillSnapshots(snapshot)

            // trim the cache down to default size if need be
            if (snapshots.size() > 100) {
                // Above 100 entries this goes through the outer onTrimMemory at level 5, leaving
                // about 40.
                onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE)
            }
        }

        /**
         * Create an empty, filler bucket for timestamps where we know no data exists
         */
        fun createPlaceholder(symbol: String, timestamp: Long): ChartSeries =
            ChartSeries(symbol, timestamp)

        fun getNewestSnapshot(): ChartSeries? {
            return if (snapshots.size() > 0)
                // The last key is taken as the newest, so keys are assumed to be in ascending time
                // order.
                snapshots.get(snapshots.keyAt(snapshots.size() - 1)) else null
        }

        /**
         * Get the snapshot at the given position (in ms). If no exact match is found,
         * return the most recent earlier bucket, as long as it exists in the cache
         * and it lies within 1x candleDuration of the timestamp in question
         * (2x candleDuration for recent timestamps).
         */
        fun findSnapshotAt(timestamp: Long): ChartSeries? {
            // An exact key match wins. Otherwise the last entry at or before the timestamp is
            // used, but only within one interval, or two if the timestamp is within one interval
            // of now. E.g. with a 20 min interval, a 30 min gap passes only for recent times.
            return snapshots.get(timestamp)
                ?: IntRange(0, snapshots.size() - 1)
                    .findLast { snapshots.get(snapshots.keyAt(it))!!.timestamp <= timestamp }
                    ?.let { snapshots.get(snapshots.keyAt(it)) }
                    ?.let { snapshot ->
                        val maxRecencyGap =
                            if (Date().time - timestamp > candleDuration) candleDuration else 2 * candleDuration
                        if ((timestamp - snapshot.timestamp <= maxRecencyGap)) snapshot else null
                    }
        }

        /**
         * Copy the data of the given snapshot into the following cached snapshots
         * that have no data, up to the first one that has data.
         */
        fun backfillSnapshots(snapshot: ChartSeries) {
            // Empty snapshots, such as placeholders, have no data to copy.
            if (snapshot.isEmpty) {
                return
            }

            // Backfill data across snapshots that are adjacent
            val numSnaps = snapshots.size()

            // Walks the entries after this snapshot in key order and stops at the first one with a
            // price.
            for (i in indexOfTimestamp(snapshot.timestamp) + 1..numSnaps - 1) {
                val nextBucket = snapshots.get(snapshots.keyAt(i)) ?: break

                if (nextBucket.price > 0) // We already have data, no backfill required
                    break

                // Storing the copy goes back through addSnapshot, which replaces the entry under
                // the same key and backfills onward from it in turn.
                storeSnapshot(
                    nextBucket.copy(
                        price = snapshot.price,
                        bucketWidth = snapshot.bucketWidth,
                        buckets = snapshot.buckets
                    )
                )
            }
        }

        /**
         * Trim the snapshots cache to a given size. Where possible the snapshots
         * around the current timestamp are kept in the cache.
         */
        fun trimSnapshots(maxSnapshots: Int) {
            val timestamps = ArrayList<Long>()

            try {
                for (i in 0..snapshots.size() - 1) {
                    timestamps.add(snapshots.keyAt(i))
                }
            } catch (ex: Exception) {
            }
            // The newest snapshot is never trimmed
            timestamps.removeAt(timestamps.lastIndex)

            // Get the start index, either the index of the current request time,
            // or the offset that keeps the newest snapshots.
            val startIndex = {
                val i = timestamps.indexOf(this@OrderBookCache.currentTimestamp)
                if (i < 0) Math.max(0, timestamps.size - maxSnapshots) else i
            }()

            // Construct the list of items to remove by taking the items before and after what
            // we've determined will be the window of OrderBooks to keep
            val keyList = timestamps.filterIndexed { index, _ ->
                index < startIndex || index > (startIndex + maxSnapshots)
            }

            // The window kept runs from startIndex to startIndex + maxSnapshots inclusive, plus
            // the newest entry. E.g. 101 entries and max 40 with the current time not cached:
            // startIndex is 60, so indices 0..59 go.
            keyList.forEach {
                snapshots.remove(it)
            }
        }
    }

    /**
     * Request to fetch the OrderBook will be made only when **[currentTimestamp]** is
     * greater than **[limitTimestamp]**
     */
    private fun requestEarlier(
        symbol: String,
        candleGranularity: Granularity?,
        candles: List<Candle>,
        handler: TradeFacade.Callback<ChartSeries>?
    ) {
        // This is the same comparison as isRequestPending; once the walk reaches the limit it
        // ends. It also ends while the snapshot interval is unknown.
        if (currentTimestamp <= limitTimestamp || candleDuration <= 0) return

        // Find the candle one snapshot interval before the current request time
        val prevCandleIndex = findCandleIndex(currentTimestamp - candleDuration, candles)

        // Reached the first candle, nothing earlier to request
        if (prevCandleIndex == 0 && currentTimestamp <= candles[0].getTimestamp()) {
            // Pulling the limit up to the current time stops any further requestEarlier calls.
            limitTimestamp = currentTimestamp
            return
        } else {
            // This must run before fetchSnapshot, which reads currentTimestamp as the time to
            // fetch.
            currentTimestamp = computeRequestTime(currentTimestamp, prevCandleIndex, candles)
        }

        // Each callback calls requestEarlier again, so requests run one at a time, each earlier
        // than the last.
        fetchSnapshot(symbol, candleGranularity, candles, handler)
    }

    /** Callback called by [fetchSnapshot].
     *
     * Once the instance of [ChartSeries] is fetched, we store it and forward it to the [handler].
     *
     * Either way, when candles are given, earlier [ChartSeries] are requested
     * using [requestEarlier]. */
    class SnapshotCallback(

        /** Candles to go back in time along */
        private val candles: List<Candle>?,

        private val orderBookCache: OrderBookCache,

        private val symbol: String,

        /** User defined candle granularity */
        private val granularity: Granularity?,

        /** Optional callback for async to receive the OrderBook when it is ready */
        private val handler: TradeFacade.Callback<ChartSeries>?

    ) : TradeFacade.Callback<ChartSeries?> {

        /**
         * A null response is neither stored nor forwarded, but the walk still continues.
         */
        override fun onSuccess(response: ChartSeries?) {
            response?.let {
                orderBookCache.storeSnapshot(it)
                handler?.onSuccess(it)
            }

            if (candles?.isNotEmpty() == true) {
                orderBookCache.requestEarlier(symbol, granularity, candles, handler)
            }
        }

        /**
         * The walk carries on after an error, so one failed time does not stop it. The message
         * uses currentTimestamp as it is when the callback runs.
         */
        override fun onError(error: Exception) {
            Logger.error(
                error,
                "Failed to fetch OrderBook for $symbol at ${Date(orderBookCache.currentTimestamp)}"
            )

            orderBookCache.logError(error, symbol, orderBookCache.currentTimestamp)

            handler?.onError(error)

            if (candles?.isNotEmpty() == true) {
                orderBookCache.requestEarlier(symbol, granularity, candles, handler)
            }
        }
    }

    private fun logError(error: Exception, symbol: String, timestamp: Long) {
        if (error is FxClientError) {
            if (error.getVolleyError().networkResponse?.statusCode == 404) {
                // A 404 stores an empty placeholder so findSnapshotAt finds that time and it is
                // not fetched again. Nothing is stored if no cache exists yet.
                snapshots?.createPlaceholder(
                    symbol,
                    timestamp
                )?.let {
                    storeSnapshot(it)
                }
            }

            // The body bytes are decoded as UTF-8.
            val body = if (error.getVolleyError().networkResponse?.data != null)
                String(error.getVolleyError().networkResponse?.data!!)
            else "<NO message>"

            Logger.warn(
                "Snapshot error for $symbol at ${Date(timestamp)}:  " +
                        "HTTP ${error.getVolleyError().networkResponse?.statusCode}\n${
                            error.getVolleyError().networkResponse?.headers?.get("Link")
                        }\n$body"
            )
        }
    }

    /**
     * The regular expression patterns for parsing SOLNOFEN Link HTTP headers.
     */
    internal val prevLinkPattern =
        Pattern.compile(
            "</v3/instruments/[^/]+/orderBook\\?time=([^>]+)>" +
                    "; rel=\"prev\""
        )
    /**
     * Group 1 captures the time query value between "time=" and ">".
     */
    internal val nextLinkPattern =
        Pattern.compile(
            "</v3/instruments/[^/]+/orderBook\\?time=([^>]+)>" +
                    "; rel=\"next\""
        )

    /**
     * Parse the 'prev' and 'next' times from the given [links] header.
     *
     * @param links Value of the Link header, e.g., `
     * </v3/instruments/EUR_USD/orderBook?time=2016-04-24T16:00:00.000000000Z>; rel="prev",
     * </v3/instruments/EUR_USD/orderBook?time=2016-06-24T16:00:00.000000000Z>; rel="next"
     * `.
     */
    private fun parseLinkTimestamps(links: String?): Pair<Long?, Long?> {
        var prevTs: Long? = null
        var nextTs: Long? = null

        if (links != null) {
            var matcher =
                prevLinkPattern.matcher(links)

            // find() searches anywhere, so the order of prev and next in the header does not
            // matter. An unparseable date leaves the value null.
            if (matcher.find()) {
                val dt = FormatUtils.parseDate(matcher.group(1))
                prevTs = dt?.time
            }

            matcher = nextLinkPattern.matcher(links)

            if (matcher.find()) {
                val dt = FormatUtils.parseDate(matcher.group(1))
                nextTs = dt?.time
            }
        }

        return Pair<Long?, Long?>(prevTs, nextTs)
    }

    /**
     * Fetch the OrderBook at [currentTimestamp] unless it is before [limitTimestamp].
     */
    private fun fetchSnapshot(
        symbol: String,
        candleGranularity: Granularity?,
        candles: List<Candle>?,
        handler: TradeFacade.Callback<ChartSeries>?
    ) {
        // This uses < whereas requestEarlier uses <=, so a time equal to the limit is still
        // fetched here.
        if (currentTimestamp < limitTimestamp) return

        // Without a tradeFacade nothing is fetched and the backward walk ends.
        app.primaryClient?.fetchPriceHistory(
            symbol,
            currentTimestamp,
            SnapshotCallback(
                candles,
                this@OrderBookCache,
                symbol,
                candleGranularity,
                handler
            )
        )
    }

    /**
     * Fetch the snapshot at **[timestamp]** without going back in time.
     */
    fun prefetch(symbol: String, timestamp: Long) {
        // With no granularity or candles, no earlier snapshots are requested.
        fetchOrderBook(symbol, timestamp)
    }

    fun requestSnapshotAsync(
        symbol: String,
        timestamp: Long,
        granularity: Granularity?,
        candles: List<Candle>?
    ) {
        fetchOrderBook(symbol, timestamp, granularity, candles)
    }

    /**
     * Fetch the snapshot for the given **[timestamp]**.
     *
     * Start fetching the OrderBooks going backward in time to cache them for quick
     * display.
     */
    fun fetchOrderBook(
        symbol: String,
        timestamp: Long,
        candleGranularity: Granularity? = null,
        candles: List<Candle>? = null,
        handler: TradeFacade.Callback<ChartSeries>? = null
    ) {
        app.primaryClient?.let {
            // The shadowing name means the request and callbacks all use the normalized symbol.
            val symbol = FormatUtils.normalizeSymbol(symbol)

            // While candleDuration is unknown (-1), the time is cut to the whole second plus 1 ms,
            // e.g. 12,345,678 becomes 12,345,001; once an interval is known the timestamp is used
            // as given.
            val requestTime = if (candleDuration < 0) {
                (timestamp / 1000L) * 1000L + 1L
            } else {
                timestamp
            }

            it.fetchPriceHistory(symbol, requestTime, object :
                TradeFacade.Callback<ChartSeries> {
                override fun onSuccess(response: ChartSeries) {
                    // The request window is set only after a success, from the adjusted
                    // requestTime.
                    setRequestTime(requestTime, candleGranularity)

                    storeSnapshot(response)

                    handler?.onSuccess(response)

                    if (candles?.isNotEmpty() == true) {
                        requestEarlier(symbol, candleGranularity, candles!!, handler)
                    }
                }

                override fun onError(error: Exception) {
                    logError(error, symbol, requestTime)

                    // Only FxClientError carries the Link headers used to recover.
                    if (error !is FxClientError) {
                        return
                    }

                    // Header names are looked up as "Link", then "link", because map keys may be
                    // case-sensitive.
                    var links: String? =
                        error.getVolleyError()?.networkResponse?.headers?.get("Link")

                    if (links == null) {
                        links = error.getVolleyError()?.networkResponse?.headers?.get("link")
                    }

                    if (links != null) {
                        val(tPrev, tNext) = parseLinkTimestamps(links)

                        if (tPrev != null) {
                            tNext?.let {
                                // The snapshot interval is the gap between the prev and next Link
                                // times, e.g. 16:00 and 16:20 give 1,200,000 ms. It is set only
                                // when both times are present; otherwise the earlier value stays.
                                candleDuration = tNext - tPrev
                            }

                            // If the timestamp lies within one interval of now, the walk starts
                            // one interval before prev; otherwise it starts at prev.
                            setRequestTime(
                                if ((Date().time - timestamp) <= candleDuration) {
                                    tPrev - candleDuration
                                } else {
                                    tPrev
                                }, candleGranularity
                            )

                            // Fetch the OrderBooks going back in time.
                            fetchSnapshot(symbol, candleGranularity, candles, handler)
                        }

                    }
                }
            })
        }
    }

    /**
     * True while the backward walk has not reached limitTimestamp.
     */
    fun isRequestPending(): Boolean {
        return currentTimestamp > limitTimestamp
    }
}
