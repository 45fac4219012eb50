/*
 * Wraps another ApiService and forwards every call to it, merging concurrent fetchPrices calls for
 * the same instrument set, and concurrent fetchPositions calls for the same account id, into one
 * call on the wrapped service. Each merged call is tracked by a pending entry in a concurrent map.
 * The first caller creates the entry and issues the call, and later callers only add their
 * handler. The shared callback removes the entry, then hands the one response or error to every
 * queued handler.
 */
package unnamed

import com.solnofen.fxtrade.sdk.Candle
import com.solnofen.fxtrade.sdk.ClosePositionResponse
import com.solnofen.fxtrade.sdk.CloseTradeResponse
import com.solnofen.fxtrade.sdk.DailyAlignment
import com.solnofen.fxtrade.sdk.Division
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.Granularity
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.OpenTradeResponse
import com.solnofen.fxtrade.sdk.Order
import com.solnofen.fxtrade.sdk.OrderModificationResponse
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.PriceAlert
import com.solnofen.fxtrade.sdk.PriceSignal
import com.solnofen.fxtrade.sdk.StopLoss
import com.solnofen.fxtrade.sdk.Trade
import com.solnofen.fxtrade.sdk.TradingSide
import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfile
import java.math.BigDecimal
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

// Shares one network call between identical price or position requests that are in flight at the same time.
class RequestCoalescingNetworkManager(networkManager: ApiService) : ApiService {

    /**
     * The wrapped service that performs the real requests; this class only decides how often it is
     * called.
     */
    val network: ApiService = networkManager

    /**
     * One entry per instrument key whose price call is in flight; the entry stays until the
     * network calls back, and until then later callers for that key only queue their handler.
     */
    val pendingPriceRequests = java.util.concurrent.ConcurrentHashMap<String, PendingPriceRequest>()

    override fun fetchPrices(instruments: List<String>, accountId: String, completionHandler: TradeFacade.Callback<List<Price>>) {
        // toSet drops duplicates but keeps first-seen order, so ["X", "Y", "X"] gives "X, Y" while
        // ["Y", "X"] gives "Y, X", a different key, and those two calls are not merged.
        val symbolsKey = instruments.toSet().joinToString()
        // Created on every call but stored only if no entry exists for the key; otherwise it is
        // discarded.
        val newRequest = PendingPriceRequest()
        // compute joins the entry already stored, or stores newRequest, and queues the handler in
        // the same step. Either way, pending is the entry that is in the map.
        val pending = pendingPriceRequests.compute(symbolsKey) { _, existing ->
            (existing ?: newRequest).also { it.handlers.add(completionHandler) }
        }!!


        // markStarted returns false to exactly one caller per entry, the one whose compareAndSet
        // flipped the flag; that caller issues the request, and every other caller returns here
        // with its handler already queued.
        if (pending.markStarted()) {
            // A request for the same instruments is already running.
            return
        }

        // Builds the single callback given to the wrapped service; it finds the waiting handlers
        // through the captured symbolsKey.
        fun callback(instruments: List<String>, accountId: String, completionHandler: TradeFacade.Callback<List<Price>>) =
            object : TradeFacade.Callback<List<Price>> {
                override fun onSuccess(response: List<Price>) {
                    // Removing the entry before dispatch means any later call for these
                    // instruments, even one made from inside a handler, makes a fresh entry and
                    // starts a new request instead of joining the one that just finished.
                    val pendingRequest = pendingPriceRequests.remove(symbolsKey)
                    pendingRequest?.let {
                        // Iterating a copy gives a stable snapshot; the synchronized wrapper takes
                        // that copy under its lock.
                        for (handler in it.handlers.toList()) {
                            // Each handler gets its own try, so an exception from one is logged
                            // and the remaining handlers still receive the response.
                            try {
                                handler.onSuccess(response)
                            } catch (e: Exception) {
                                Logger.e(e, "getPrices: caught exception calling ${it.handlers.size} handlers: onSuccess")
                            }
                        }
                    }
                }

                override fun onError(error: Exception) {
                    val pendingRequest = pendingPriceRequests.remove(symbolsKey)
                    // Errors are passed on without a try, so an exception from one handler's
                    // onError skips the handlers after it and leaves this method.
                    pendingRequest?.handlers?.forEach {
                        it?.onError(error)
                    }
                }
            }

        // The list sent is the first caller's list as given, duplicates included; callers that
        // joined later get this same response, having matched only by key.
        network.fetchPrices(instruments, accountId, callback(instruments, accountId, completionHandler))
    }

    /**
     * Same scheme for fetchPositions, keyed by account id.
     */
    val pendingPositionRequests = java.util.concurrent.ConcurrentHashMap<String, PendingMapRequest>()

    override fun fetchPositions(id: String, handler: TradeFacade.Callback<Map<String, Position>>) {
        val newRequest = PendingMapRequest()
        // Concurrent calls with the same id land in one entry here, and only one of them passes
        // the markStarted check below.
        val pending = pendingPositionRequests.compute(id) { _, existing ->
            (existing ?: newRequest).also { it.handlers.add(handler) }
        }!!

        if (pending.markStarted()) {
            return
        }

        fun callback(
            id: String,
            handler: TradeFacade.Callback<Map<String, Position>>
        ) = object : TradeFacade.Callback<Map<String, Position>> {
            override fun onSuccess(response: Map<String, Position>) {
                // Removed before dispatch, as with prices, so a fetch for this id after completion
                // starts a fresh call.
                val requests = pendingPositionRequests.remove(id)
                // Handlers run in the order they were added; with no try here, a throwing handler
                // stops the rest on both the success and the error path.
                requests?.handlers?.forEach {
                    it.onSuccess(response)
                }
            }

            override fun onError(error: Exception) {
                val requests = pendingPositionRequests.remove(id)
                requests?.handlers?.forEach {
                    it.onError(error)
                }
            }

        }

        network.fetchPositions(id, callback(id, handler))
    }


    /**
     * Tracks one shared price call: the handlers waiting on it and whether it has been issued.
     */
    class PendingPriceRequest {
        val handlers = Collections.synchronizedList(java.util.ArrayList<TradeFacade.Callback<List<Price>>>())
        var started = AtomicBoolean(false)

        /**
         * Inverse of compareAndSet's result: the first call flips false to true and gets false
         * back, and every later call gets true.
         */
        fun markStarted(): Boolean {
            return started.compareAndSet(false, true).not()
        }
    }

    /**
     * Position counterpart of PendingPriceRequest; the queue's weakly consistent iterator never
     * throws ConcurrentModificationException if a handler is added while forEach walks it.
     */
    class PendingMapRequest {
        val handlers = ConcurrentLinkedQueue<TradeFacade.Callback<Map<String, Position>>>()
        var started = AtomicBoolean(false)

        fun markStarted(): Boolean {
            return started.compareAndSet(false, true).not()
        }
    }

    /**
     * Every method from here on forwards its arguments and handler to network unchanged, so
     * repeated calls are not merged.
     */
    override fun getSessionId(): String {
        return network.getSessionId()
    }

    override fun setConfiguration(value: ClientConfig?) {
        network.setConfiguration(value)
    }

    override fun fetchSpreads(accountId: String, symbols: Set<String>, handler: TradeFacade.Callback<TradeList<BigDecimal>>) {
        network.fetchSpreads(accountId, symbols, handler)
    }

    override fun fetchCandlesSince(accountId: String, symbol: String, granularity: Granularity, candleStartTime: DailyAlignment, sinceTimeMillis: Long, hideEmptyCandles: Boolean, requestCanBeIgnored: Boolean, completionHandler: TradeFacade.Callback<List<Candle>>) {
        network.fetchCandlesSince(accountId, symbol, granularity, candleStartTime, sinceTimeMillis, hideEmptyCandles, requestCanBeIgnored, completionHandler)
    }

    override fun adjustTrade(trade: Trade, unit: Double, accountId: String, currentPrice: Price?, handler: TradeFacade.Callback<CloseTradeResponse>) {
        network.adjustTrade(trade, unit, accountId, currentPrice, handler)
    }

    override fun fetchTrades(accountId: String, tradeIds: List<Long>?, handler: TradeFacade.Callback<TradeList<Trade>>) {
        network.fetchTrades(accountId, tradeIds, handler)
    }

    override fun fetchPriceAlerts(accountId: String, handler: TradeFacade.Callback<HashSet<PriceAlert>>) {
        network.fetchPriceAlerts(accountId, handler)
    }

    override fun fetchInstruments(account: FxAccount, handler: TradeFacade.Callback<List<Instrument>>) {
        network.fetchInstruments(account, handler)
    }

    override fun closeTrade(trade: Trade, accountId: String, currentPrice: Price?, handler: TradeFacade.Callback<CloseTradeResponse>) {
        network.closeTrade(trade, accountId, currentPrice, handler)
    }

    override fun isServiceAvailable(handler: TradeFacade.Callback<Boolean>) {
        network.isServiceAvailable(handler)
    }

    override fun fetchInstrumentMap(account: FxAccount, handler: TradeFacade.Callback<Map<String, Instrument>>) {
        network.fetchInstrumentMap(account, handler)
    }

    override fun fetchAccounts(handler: TradeFacade.Callback<List<FxAccount>>) {
        network.fetchAccounts(handler)
    }

    override fun submitOrderSignal(accountId: String, signal: PriceSignalRequest, handler: TradeFacade.Callback<ApiResponse>) {
        network.submitOrderSignal(accountId, signal, handler)
    }

    override fun updateUserProfile(profile: UserProfile, handler: TradeFacade.Callback<UserProfile>) {
        network.updateUserProfile(profile, handler)
    }

    override fun fetchUserProfile(profileName: String, handler: TradeFacade.Callback<UserProfile>) {
        network.fetchUserProfile(profileName, handler)
    }

    override fun fetchUserInfo(handler: TradeFacade.Callback<SystemInfo>) {
        network.fetchUserInfo(handler)
    }

    override fun fetchSignals(accountId: String, handler: TradeFacade.Callback<List<ApiResponse>>) {
        network.fetchSignals(accountId, handler)
    }

    override fun fetchVersion(handler: TradeFacade.Callback<String>) {
        network.fetchVersion(handler)
    }

    override fun submitPriceSignal(accountId: String, signal: PriceSignal, handler: TradeFacade.Callback<ApiResponse>) {
        network.submitPriceSignal(accountId, signal, handler)
    }

    override fun fetchPriceAtTime(instrument: String, timestamp: Long, handler: TradeFacade.Callback<ChartSeries>) {
        network.fetchPriceAtTime(instrument, timestamp, handler)
    }

    override fun cancelOrder(accountId: String, orderId: Long, handler: TradeFacade.Callback<Order>) {
        network.cancelOrder(accountId, orderId, handler)
    }

    override fun modifyTrade(tradeModification: TradeModification, handler: TradeFacade.Callback<Trade>) {
        network.modifyTrade(tradeModification, handler)
    }

    override fun fetchSignal(accountId: String, signalID: Long, handler: TradeFacade.Callback<List<ApiResponse>>) {
        network.fetchSignal(accountId, signalID, handler)
    }

    override fun fetchAccount(id: String, pollRequest: Boolean, handler: TradeFacade.Callback<FxAccount>) {
        network.fetchAccount(id, pollRequest, handler)
    }

    override fun fetchDivision(handler: TradeFacade.Callback<Division>) {
        network.fetchDivision(handler)
    }

    override fun createOrder(params: MarketOrderParams, handler: TradeFacade.Callback<OpenTradeResponse>) {
        network.createOrder(params, handler)
    }

    override fun openTrade(instrument: String, accountId: String, side: TradingSide, units: Double, stoploss: StopLoss?, trailingStop: java.math.BigDecimal?, completionHandler: TradeFacade.Callback<MarketOrderFill>) {
        network.openTrade(instrument, accountId, side, units, stoploss, trailingStop, completionHandler)
    }

    override fun patchUserProfile(profileName: String, profilePatch: ProfilePatch, handler: TradeFacade.Callback<String>) {
        network.patchUserProfile(profileName, profilePatch, handler)
    }

    override fun placeOrder(params: OrderParams, handler: TradeFacade.Callback<Order>) {
        network.placeOrder(params, handler)
    }

    override fun modifyOrder(orderModification: OrderModification, handler: TradeFacade.Callback<OrderModificationResponse>) {
        network.modifyOrder(orderModification, handler)
    }

    override fun closePosition(position: Position, accountId: String, currentPrice: Price?, handler: TradeFacade.Callback<ClosePositionResponse>) {
        network.closePosition(position, accountId, currentPrice, handler)
    }

    override fun fetchCandlesRange(accountId: String, symbol: String, granularity: Granularity, candleStartTime: DailyAlignment, count: Int, from: String?, to: String?, hideEmptyCandles: Boolean, requestCanBeIgnored: Boolean, completionHandler: TradeFacade.Callback<List<Candle>>) {
        network.fetchCandlesRange(accountId, symbol, granularity, candleStartTime, count, from, to, hideEmptyCandles, requestCanBeIgnored, completionHandler)
    }

    override fun fetchCandlesMulti(account: FxAccount, symbols: List<String>, granularity: Granularity, candleStartTime: DailyAlignment, requestCanBeIgnored: Boolean, completionHandler: TradeFacade.Callback<List<Pair<String, Candle>>>) {
        network.fetchCandlesMulti(account, symbols, granularity, candleStartTime, requestCanBeIgnored, completionHandler)
    }

    override fun fetchTradeHistory(accountId: String, completionHandler: TradeFacade.Callback<PollResponse<Trade>>) {
        network.fetchTradeHistory(accountId, completionHandler)
    }

    override fun fetchOrderHistory(account: FxAccount, completionHandler: TradeFacade.Callback<PollResponse<Order>>) {
        network.fetchOrderHistory(account, completionHandler)
    }

    override fun fetchOrderBook(accountId: String, instrument: String, handler: TradeFacade.Callback<List<CommissionTier>>) {
        network.fetchOrderBook(accountId, instrument, handler)
    }

    override fun fetchOrders(account: FxAccount, orderIds: List<Long>?, completionHandler: TradeFacade.Callback<TradeList<Order>>) {
        network.fetchOrders(account, orderIds, completionHandler)
    }

    override fun fetchTransactions(accountId: String, handler: TradeFacade.Callback<TradeList<SolnofenTransaction>>) {
        network.fetchTransactions(accountId, handler)
    }
}
