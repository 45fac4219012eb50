/*
 * Wraps the network services reached through NetworkHolder with per-account in-memory caches for
 * accounts, prices, positions, trades, orders, transactions, trailing stop prices, price alerts,
 * price signals, commissions, instruments and candles. It also fans updates out to subscribers
 * registered under a context key. Most reads check a cache first and fall back to a network call
 * whose callback writes the result into the cache before replying. Freshness is judged against the
 * injected Clock, with limits of 500 ms, 1000 ms or 5000 ms depending on the kind of data. The
 * poll methods fetch snapshots or deltas, apply them to the cached lists and then notify that
 * account's subscribers. Each subscribe method registers its handler before running the matching
 * read, so the handler receives the current value from that read and later changes through the
 * notify paths.
 */
package unnamed

import android.util.SparseArray
import com.solnofen.fxtrade.sdk.Candle
import com.solnofen.fxtrade.sdk.ClosePositionResponse
import com.solnofen.fxtrade.sdk.CloseTradeResponse
import com.solnofen.fxtrade.sdk.DailyAlignment
import com.solnofen.fxtrade.sdk.Division
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.FxClientError
import com.solnofen.fxtrade.sdk.Granularity
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.OpenTradeResponse
import com.solnofen.fxtrade.sdk.Order
import com.solnofen.fxtrade.sdk.OrderModificationResponse
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.PriceAlert
import com.solnofen.fxtrade.sdk.PriceSignal
import com.solnofen.fxtrade.sdk.RequestType
import com.solnofen.fxtrade.sdk.StopLoss
import com.solnofen.fxtrade.sdk.Trade
import com.solnofen.fxtrade.sdk.TradingSide
import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfile
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.NoSuchElementException
import java.util.concurrent.ConcurrentHashMap
import kotlin.text.Regex
import unnamed.TradeFacade.Callback

class CachingFxClient @JvmOverloads constructor(
    private val networkSelector: NetworkHolder,
    private val clock: Clock = Clock()) :
    SolnofenApi {

    /**
     * Filled by InstrumentListCallback after the first successful instrument fetch for an account;
     * getInstruments then reuses the stored account and service instead of looking the account up
     * again.
     */
    private val accountSessions = mutableMapOf<String, AccountSession>()
    /**
     * Written only by InstrumentLookupCallback; once an entry is set, getInstrumentList returns it
     * without a network call, and nothing here clears it.
     */
    private val instrumentsByAccount = mutableMapOf<String, List<Instrument>>()
    /**
     * Null until setAccounts runs; findAccount treats null as no cached accounts, while
     * updateAccount needs the list to be set.
     */
    private var accounts: MutableList<FxAccount>? = null
    /**
     * Each entry pairs an account's position map, keyed by symbol, with the Clock time it was
     * stored; getAccountMetrics serves it for up to 1000 ms.
     */
    private var cachedPositions = mutableMapOf<String, Timestamped<Map<String, Position>>>()
    /**
     * Transactions per account; updateTransactions merges incoming ones into this list by
     * transaction id.
     */
    private var cachedTransactions = mutableMapOf<String, TradeList<SolnofenTransaction>>()
    private var tradesByAccount = mutableMapOf<String, TradeList<Trade>>()
    /**
     * Timestamped so that getTrailingStopPrices can serve the last fetch for up to 5000 ms.
     */
    private var cachedTrailingStopPrices = mutableMapOf<String, Timestamped<TradeList<BigDecimal>>>()
    private var ordersByAccount = mutableMapOf<String, TradeList<Order>>()
    private var priceAlertsByAccount = mutableMapOf<String, HashSet<PriceAlert>>()
    private var priceSignalsByAccount = mutableMapOf<String, List<ApiResponse>>()
    /**
     * Clock time in ms at which each account was last stored or changed; isAccountUpdateDue
     * measures against it.
     */
    private var accountUpdateTimes = mutableMapOf<String, Long>()
    private var transactionUpdateTimes = mutableMapOf<String, Long>()
    /**
     * Commission tiers per account and then per instrument symbol; CommissionCallback fills it and
     * getInstrumentValue reads it.
     */
    private var commissionsByAccount = mutableMapOf<String, MutableMap<String, List<CommissionTier>>>()
    /**
     * Keyed by symbol, then inside the SparseArray by granularity length in seconds, so each
     * symbol holds at most one history per granularity.
     */
    private var candleHistories: MutableMap<String, SparseArray<CandleHistory>> = ConcurrentHashMap()
    /**
     * Per account, each symbol maps to its last price and the Clock time it was stored or touched;
     * getPrices creates the inner map on first use.
     */
    private val pricesByAccount = ConcurrentHashMap<String, ConcurrentHashMap<String, Timestamped<Price>>>()

    /**
     * All subscription maps are keyed by the caller's context, so subscribing again with the same
     * context replaces the earlier handler, and unsubscribing removes it by context alone.
     */
    private var accountSubscriptions = ConcurrentHashMap<String, Subscription<FxAccount>>()
    private var transactionSubscriptions = ConcurrentHashMap<String, Subscription<TradeList<SolnofenTransaction>>>()
    private var positionSubscriptions = ConcurrentHashMap<String, Subscription<Map<String, Position>>>()
    private var tradeSubscriptions = ConcurrentHashMap<String, Subscription<TradeList<Trade>>>()
    private var trailingStopSubscriptions = ConcurrentHashMap<String, Subscription<TradeList<BigDecimal>>>()
    private var orderSubscriptions = ConcurrentHashMap<String, Subscription<TradeList<Order>>>()
    /**
     * Price subscriptions also carry the set of symbols requested, so notifyPriceSubscribers can
     * deliver to each subscription only its own symbols.
     */
    private var priceSubscriptions = ConcurrentHashMap<String, SymbolSubscription<Map<String, Price>>>()
    private var candleSubscriptions = ConcurrentHashMap<String, CandleSubscription<List<Candle>>>()
    private var priceAlertSubscriptions = ConcurrentHashMap<String, Subscription<HashSet<PriceAlert>>>()
    private var priceSignalSubscriptions = ConcurrentHashMap<String, Subscription<List<ApiResponse>>>()

    /**
     * These getters return the live mutable maps, not copies, and the nested callback classes read
     * and write the cache through them.
     */
    fun getCachedPositions(): MutableMap<String, Timestamped<Map<String, Position>>> {
        return cachedPositions
    }

    fun getPriceAlerts(): MutableMap<String, HashSet<PriceAlert>> {
        return priceAlertsByAccount
    }

    fun getCommissions(): MutableMap<String, MutableMap<String, List<CommissionTier>>> {
        return commissionsByAccount
    }

    fun getPriceSignals(): MutableMap<String, List<ApiResponse>> {
        return priceSignalsByAccount
    }

    fun getTransactionUpdateTimes(): MutableMap<String, Long> {
        return transactionUpdateTimes
    }

    /**
     * Runs getPrices with a one-symbol list. PriceLookupCallback reports NoSuchElementException
     * when that symbol is missing from the reply map, which happens for a CACHE request with no
     * cached price.
     */
    override fun getPriceByType(symbol: String, requestType: RequestType, accountId: String, handler: Callback<Price>) {
        getPrices(listOf(symbol), requestType, accountId, PriceLookupCallback(symbol, handler))
    }

    /**
     * Loads the whole instrument map for the account and picks one entry; a symbol missing from
     * the map ends in NoSuchElementException.
     */
    override fun getInstrument(symbol: String, accountId: String, handler: Callback<Instrument>) {
        getInstruments(accountId, SingleInstrumentCallback(symbol, handler))
    }

    /**
     * Serves the commission from cached tiers when both the account and the symbol are present.
     * Otherwise CommissionCallback stores the fetched tiers and then computes the same result, so
     * later calls for that pair skip the network.
     */
    override fun getInstrumentValue(account: FxAccount, instrumentSymbol: String, units: Double, handler: Callback<Double>) {
        val accountId = account.accountId()
        if (commissionsByAccount.containsKey(accountId)
                && commissionsByAccount.getValue(accountId).containsKey(instrumentSymbol)) {
            handler.onSuccess(calculateCommission(units, commissionsByAccount.getValue(accountId).getValue(instrumentSymbol)))
            return
        }
        networkSelector.v20Network!!.fetchOrderBook(accountId, instrumentSymbol, CommissionCallback(handler, this, units, accountId, instrumentSymbol))
    }

    /**
     * Cached positions are returned when stored less than 1000 ms ago; for example, a map stored
     * at 5_000 and read at 5_900 is served. A null handler always forces a fetch, so a caller can
     * refresh the cache and notify subscribers without receiving the result.
     */
    override fun getAccountMetrics(id: String, handler: Callback<Map<String, Position>>?) {
        val cache = cachedPositions[id]
        if (cache != null && clock.now() - cache.timestamp < 1000 && handler != null) {
            handler.onSuccess(cache.collection)
        } else {
            networkSelector.v20Network!!.fetchPositions(id, object : Callback<Map<String, Position>> {
                override fun onSuccess(response: Map<String, Position>) {
                    // updatePositions runs before the handler, so the cache and the position
                    // subscribers already hold the new map when the caller is told.
                    updatePositions(id, response)
                    handler?.onSuccess(response)
                }

                override fun onError(error: Exception) {
                    handler?.onError(error)
                }
            })
        }
    }

    /**
     * The callback is built around the SparseArray read here; if the symbol had no histories yet,
     * it creates and stores one when the fetch succeeds.
     */
    override fun getCandlesWithCache(accountId: String, symbol: String, granularity: Granularity, candleStartTime: DailyAlignment, count: Int, hideEmptyCandles: Boolean, handler: Callback<List<Candle>>?) {
        val instrumentCandles = candleHistories[symbol]
        val granularityId = granularity.seconds()
        val callback = CandleFetchCallback(instrumentCandles, this, symbol, granularityId, candleStartTime, hideEmptyCandles, granularity, handler, count)
        // A cached history is used only when it was built with the same daily alignment and the
        // same empty-candle setting; otherwise it counts as missing.
        val candles = instrumentCandles?.get(granularityId)?.takeIf { it.matches(candleStartTime, hideEmptyCandles) }?.candles
        if (candles == null || candles.isEmpty()) {
            // With no usable history, a full range of count candles is requested.
            networkSelector.candlesNetwork!!.fetchCandlesRange(accountId, symbol, granularity, candleStartTime, count, null, null, hideEmptyCandles, handler == null, callback)
        } else {
            // With a history, only candles from the last cached candle's timestamp onward are
            // requested. mergeCandles then replaces cached candles at or after the first fresh
            // timestamp with the fresh list.
            networkSelector.candlesNetwork!!.fetchCandlesSince(accountId, symbol, granularity, candleStartTime, candles.takeLast(1)[0].timestamp, hideEmptyCandles, handler == null, callback)
        }
    }

    override fun closePosition(symbol: String, currentPrice: Price?, accountId: String, handler: Callback<ClosePositionResponse>) {
        try {
            // getValue throws NoSuchElementException when no positions are cached for the account,
            // and the elvis throws the same for a missing symbol, so both cases reach the catch
            // below.
            val position = cachedPositions.getValue(accountId).collection[symbol] ?: throw NoSuchElementException()
            networkSelector.v20Network!!.closePosition(position, accountId, currentPrice, object : Callback<ClosePositionResponse> {
                override fun onSuccess(response: ClosePositionResponse) {
                    // Removing the symbol builds a new map that differs from the cached one, so
                    // updatePositions notifies position subscribers before the caller's handler
                    // runs.
                    val positions = getCachedPositions().getValue(accountId).collection - symbol
                    updatePositions(accountId, positions)
                    handler.onSuccess(response)
                }

                override fun onError(error: Exception) {
                    handler.onError(error)
                }
            })
        } catch (error: NoSuchElementException) {
            val msg = "Position for $symbol does not exist for account $accountId"
            CrashlyticsLogger.logMessage(msg)
            handler.onError(NoSuchElementException(msg))
        }
    }

    /**
     * Goes through getAccounts, which serves the cached account list when it is non-empty, and
     * picks the matching id; an id not in the list ends in NoSuchElementException.
     */
    override fun getAccount(id: String, handler: Callback<FxAccount>) {
        getAccounts(AccountLookupCallback(handler, id))
    }

    override fun unsubscribePriceSignals(context: String) {
        priceSignalSubscriptions.remove(context)
    }

    /**
     * NETWORK refetches every requested symbol, STANDARD fetches only symbols that are stale or
     * missing, and CACHE never calls the network and answers from the cache. A symbol with no
     * cached price is left out of the reply map rather than causing an error.
     */
    override fun getPrices(instruments: List<String>, requestType: RequestType, accountId: String, handler: Callback<Map<String, Price>>?) {
        // putIfAbsent on the concurrent map keeps a single inner map per account even when two
        // calls start together, so the lookup below always finds it.
        pricesByAccount.putIfAbsent(accountId, ConcurrentHashMap())
        val priceMap = pricesByAccount[accountId]!!
        val instrumentsToFetch: MutableList<String> =
                if (requestType == RequestType.NETWORK) {
                    instruments.toMutableList()
                } else {
                    val staleInstruments = getStaleSymbols(instruments, priceMap).toMutableList()
                    val instrumentsIterator = staleInstruments.iterator()
                    while (instrumentsIterator.hasNext()) {
                        val instrument = instrumentsIterator.next()
                        // Only symbols with no cached price are tried as self-pairs; a symbol that
                        // is present but stale stays on the fetch list. splitInstrumentSymbol
                        // throws for a symbol with neither a / nor a _ separator.
                        if (!priceMap.containsKey(instrument)) {
                            // A currency against itself (e.g. USD/USD) always has a price of 1
                            val (currency1, currency2) = splitInstrumentSymbol(instrument)
                            if (currency1 == currency2) {
                                val tick = Price.Builder(instrument, Date().time, BigDecimal.ONE, BigDecimal.ONE)
                                val temp = tick.build()
                                // With Long.MAX_VALUE as the timestamp, currentTime minus
                                // timestamp is negative, so isPriceStale never reports this entry
                                // as stale and it is never fetched.
                                priceMap[instrument] = Timestamped(temp, java.lang.Long.MAX_VALUE)
                                instrumentsIterator.remove()
                            }
                        }

                    }
                    staleInstruments
                }
        // A CACHE request, or a fetch list that ended up empty because every symbol was fresh or a
        // self-pair, is answered at once from the map.
        if (requestType != RequestType.CACHE && !instrumentsToFetch.isEmpty()) {
            val fetchCallback = object : Callback<List<Price>> {
                override fun onSuccess(ticks: List<Price>) {
                    // Touching first re-stamps every requested symbol that already has a price,
                    // including ones the server did not return, so none of them is refetched
                    // within the next 500 ms. updatePrices then stores the returned ticks with a
                    // fresh time. Subscribers hear only about returned symbols, while the handler
                    // gets every requested symbol that has any cached price.
                    touchPrices(instrumentsToFetch, priceMap)
                    updatePrices(ticks, priceMap)
                    notifyPriceSubscribers(ticks.map { it.instrumentName }, accountId, priceMap)
                    handler?.onSuccess(buildPriceMap(instruments, priceMap))
                }

                override fun onError(error: Exception) {
                    handler?.onError(error)
                }
            }
            networkSelector.v20Network!!.fetchPrices(instrumentsToFetch, accountId, fetchCallback)
        } else if (handler != null) {
            handler.onSuccess(buildPriceMap(instruments, priceMap))
        }
    }

    /**
     * A non-empty snapshot replaces the account's trades wholesale, and setTrades notifies
     * subscribers, so no deltas are applied in that case. Otherwise the code applies removals,
     * then updates to trades already cached, then additions, and after that the per-trade field
     * updates.
     */
    override fun pollTrades(accountId: String) {
        networkSelector.v20Network!!.fetchTradeHistory(accountId, object : Callback<PollResponse<Trade>> {
            override fun onSuccess(response: PollResponse<Trade>) {
                val snapShotTrades = response.snapshot()
                if (snapShotTrades.size() > 0) {
                    setTrades(accountId, snapShotTrades)
                    return
                }

                for (tradeId in response.removedIds()) {
                    removeTrade(accountId, tradeId)
                }

                val updatedTrades = response.updated()
                for (index in 0 until updatedTrades.size()) {
                    val trade = updatedTrades.valueAt(index)
                    updateTradeInternal(accountId, trade)
                }

                val addedTrades = response.added()
                for (index in 0 until addedTrades.size()) {
                    val trade = addedTrades.valueAt(index)
                    addTrade(accountId, trade)
                }

                // Each of the three updates is stored in its own val before the || chain, so all
                // three always run. Putting the calls directly into the chain would let
                // short-circuiting skip the later ones once one returned true.
                val trailingStopsChanged = computeTrailingStopUpdates(accountId, response.trailingStopUpdates())
                val profitLossesChanged = updateProfitLosses(accountId, response.profitLosses())
                val marginUsedChanged = updateMarginUsed(accountId, response.marginUsed())
                val changed = trailingStopsChanged || profitLossesChanged || marginUsedChanged || response.removedIds().isNotEmpty()
                        || response.updated().size() > 0 || response.added().size() > 0

                // Subscribers receive a clone of the list only when something changed; a poll with
                // no changes sends nothing.
                if (changed) {
                    notifyTradeSubscribers(accountId)
                }
            }

            override fun onError(e: Exception) {
                Logger.error(e, "Error polling for Trades")
            }
        })
    }

    override fun unsubscribeTrades(context: String) {
        tradeSubscriptions.remove(context)
    }

    /**
     * Once a session exists, only the account lookup is skipped; the instrument map is still
     * fetched from the network on every call. The session is stored only after a successful fetch,
     * so a failed first fetch is retried in full the next time.
     */
    override fun getInstruments(accountId: String, handler: Callback<Map<String, Instrument>>) {
        if (accountSessions.containsKey(accountId)) {
            val cache = accountSessions.getValue(accountId)
            cache.networkManager.fetchInstrumentMap(cache.account, handler)
            return
        }
        // getAccount may resolve from the cached account list, but the instrument fetch always
        // uses the current v20Network, and InstrumentListCallback keeps that service in the
        // session.
        getAccount(accountId, object : Callback<FxAccount> {
            override fun onSuccess(account: FxAccount) {
                val networkManager = networkSelector.v20Network!!
                networkManager.fetchInstrumentMap(account, InstrumentListCallback(this@CachingFxClient, accountId, account, networkManager, handler))
            }

            override fun onError(error: Exception) {
                handler.onError(error)
            }
        })
    }

    /**
     * The price is read with RequestType.CACHE, so nothing is fetched. Without a cached price the
     * handler gets NoSuchElementException from PriceLookupCallback. With one, calculateUnitValue
     * computes the value using the side's price converter and the instrument's pip.
     */
    override fun calculatePipValue(account: FxAccount, instrument: Instrument, side: TradingSide, units: Double, handler: Callback<BigDecimal>) {
        val pip = instrument.pip
        val instrumentSymbol = instrument.name
        val fetchPriceCallback = object : Callback<Price> {
            override fun onSuccess(response: Price) {
                calculateUnitValue(units, response, side.priceConverter(), pip, handler)
            }

            override fun onError(error: Exception) {
                handler.onError(error)
            }
        }
        getPriceByType(instrumentSymbol, RequestType.CACHE, account.accountId(), fetchPriceCallback)
    }

    /**
     * Requests one daily candle series per symbol in a single call and passes the pairs through
     * unchanged; nothing is cached.
     */
    override fun getDailyCandles(account: FxAccount, symbols: List<String>, candleStartTime: DailyAlignment, handler: Callback<List<Pair<String, Candle>>>) {
        networkSelector.v20Network!!.fetchCandlesMulti(account, symbols, Granularity.D, candleStartTime, false, CandlePairCallback(handler))
    }

    override fun unsubscribeTrailingStops(context: String) {
        trailingStopSubscriptions.remove(context)
    }

    /**
     * Returns the cached Price of every symbol the account has, whether fetched, touched or seeded
     * as a self-pair; an account never priced yields an empty set. The set holds prices, not
     * symbols.
     */
    override fun getSubscribedInstruments(accountId: String): Set<Price> {
        return pricesByAccount[accountId]?.values?.map { it.collection }?.toSet() ?: emptySet()
    }

    /**
     * Chooses which symbol to price. If the account's instrument map has the instrument or its
     * inverse, it prices the instrument itself with the side's converter; otherwise it prices the
     * quote-currency/account-currency pair with the opposite converter. The chosen symbol is then
     * subscribed under context, so the handler gets a new pip value each time that price is
     * delivered.
     */
    override fun subscribePipValue(context: String, account: FxAccount, instrument: Instrument, side: TradingSide, units: Double, handler: Callback<BigDecimal>) {
        val instruments = ArrayList<String>()
        val pip = instrument.pip
        // Waits up to 100 ms for the account's instrument list
        val instrumentsCallback = BlockingCallback<Map<String, Instrument>>(100L)
        networkSelector.v20Network!!.fetchInstrumentMap(account, instrumentsCallback)
        var availableInstruments: Map<String, Instrument>? = null
        try {
            availableInstruments = instrumentsCallback.await()
        } catch (error: Exception) {
            // without the list the quote currency conversion is used
        }
        // For EUR/USD this gives base EUR and quote USD, and therefore the inverse symbol USD/EUR.
        val (base, quote) = splitInstrumentSymbol(instrument.name)
        val inverseSymbol = buildSymbol(quote, base)
        val priceCallback: Callback<Map<String, Price>>
        if (availableInstruments != null && (availableInstruments.containsKey(instrument.name) || availableInstruments.containsKey(inverseSymbol))) {
            instruments.add(instrument.name)
            priceCallback = PriceQuoteCallback(instrument, this, units, side, pip, handler)
        } else {
            // Otherwise the pair is built from instrument.quoteCurrency and the account currency, and a
            // price for that pair is subscribed to.
            val conversionSymbol = buildSymbol(instrument.quoteCurrency, account.accountCurrency())
            instruments.add(conversionSymbol)
            priceCallback = object : Callback<Map<String, Price>> {
                override fun onSuccess(response: Map<String, Price>) {
                    // response[conversionSymbol] is null until that price exists;
                    // calculateUnitValue then reports the resulting exception through onError.
                    calculateUnitValue(units, response[conversionSymbol], side.oppositePriceConverter(), pip, handler)
                }

                override fun onError(error: Exception) {
                    handler.onError(error)
                }
            }
        }
        subscribePrices(context, instruments, account.accountId(), priceCallback)
    }

    /**
     * The cached list is handed out as a clone, so callers can change their copy without touching
     * the cache. A first fetch stores the server list through setOrders, which also notifies order
     * subscribers, and then returns a clone.
     */
    override fun getOrders(accountId: String, handler: Callback<TradeList<Order>>) {
        val snapshot = ordersByAccount[accountId]
        if (snapshot == null) {
            // Without a cached account nothing is fetched and the handler gets an error.
            val account = findAccount(accountId) ?: return handler.onError(NoSuchElementException("Account $accountId is not cached"))
            networkSelector.v20Network!!.fetchOrders(account, null, OrderCloneCallback(handler, this@CachingFxClient, account))
        } else {
            handler.onSuccess(snapshot.clone())
        }
    }

    /**
     * Unlike the other subscribe methods, this always fetches from the network and never answers
     * from priceSignalsByAccount.
     */
    override fun subscribePriceSignals(context: String, accountId: String, handler: Callback<List<ApiResponse>>) {
        addPriceSignalSubscription(context, accountId, handler)
        fetchPriceSignals(accountId, handler)
    }

    /**
     * CACHE returns the current list as it is, which is null before any setAccounts. STANDARD
     * returns the list only when it is non-empty, and every other case, including NETWORK,
     * fetches. Because of the safe call, the fetch is skipped entirely when v20Network is null.
     */
    override fun getAllAccounts(requestType: RequestType, handler: Callback<List<FxAccount>>) {
        if (requestType == RequestType.CACHE || requestType == RequestType.STANDARD && accounts != null && !accounts!!.isEmpty()) {
            handler.onSuccess(accounts)
            return
        }

        networkSelector.v20Network?.fetchAccounts(object : Callback<List<FxAccount>> {
            override fun onSuccess(response: List<FxAccount>) {
                setAccounts(response)
                handler.onSuccess(response)
            }

            override fun onError(error: Exception) {
                // a locked account keeps the cached accounts
                if (error is FxClientError && error.code == FxClientError.ErrorCode.ACCOUNT_LOCKED) {
                    handler.onError(error)
                } else {
                    // Any other error clears the cached list to empty, so the next STANDARD call
                    // fetches again instead of serving old accounts.
                    setAccounts(emptyList())
                    handler.onError(error)
                }

            }
        })
    }

    /**
     * Every account in the list is stamped with the same time, which resets isAccountUpdateDue for
     * all of them; accounts missing from the new list keep their old stamps.
     */
    fun setAccounts(list: List<FxAccount>) {
        // Create a copy of the list
        accounts = ArrayList(list)
        val now = clock.now()
        for (account in accounts!!) {
            accountUpdateTimes[account.accountId()] = now
        }
    }

    /**
     * getValue throws NoSuchElementException when no trades are cached for the account, and a
     * missing trade id throws the same; both reach the handler as IllegalArgumentException. On
     * success the trade is removed from the cache, the caller is told, subscribers receive the
     * shorter list, and the account's transaction update time is dropped.
     */
    override fun closeTrade(tradeId: Long, currentPrice: Price?, accountId: String, handler: Callback<CloseTradeResponse>) {
        try {
            val trade = tradesByAccount.getValue(accountId).get(tradeId) ?: throw NoSuchElementException()
            networkSelector.v20Network!!.closeTrade(trade, accountId, currentPrice, object : Callback<CloseTradeResponse> {
                override fun onSuccess(response: CloseTradeResponse) {
                    removeTrade(accountId, tradeId)
                    handler.onSuccess(response)
                    notifyTradeSubscribers(accountId)
                    getTransactionUpdateTimes().remove(accountId)
                }

                override fun onError(error: Exception) {
                    handler.onError(error)
                }
            })
        } catch (error: NoSuchElementException) {
            val msg = "Wrong Order ID: " + tradeId.toString() + " or Account: " + accountId
            CrashlyticsLogger.logMessage(msg)
            handler.onError(IllegalArgumentException(msg))
        }
    }

    /**
     * Example: symbols [EUR/USD, GBP/USD] with only EUR/USD cached give a one-entry map.
     */
    private fun buildPriceMap(symbols: List<String>, priceMap: ConcurrentHashMap<String, Timestamped<Price>>) =
    // list might contain symbols for which the price wasn't retrieved yet, so ignore those
        symbols.filter { priceMap.containsKey(it) }.map { it to priceMap.getValue(it).collection }.toMap()

    /**
     * Unlike closeTrade, this leaves the trade cache unchanged on success. PartialCloseCallback
     * only tells the caller and drops the account's transaction update time.
     */
    override fun partiallyCloseTrade(tradeId: Long, units: Double, currentPrice: Price?, accountId: String, completionHandler: Callback<CloseTradeResponse>) {
        try {
            val snapshot = tradesByAccount.getValue(accountId)
            val activeTrade = snapshot.get(tradeId) ?: throw NoSuchElementException()
            networkSelector.v20Network!!.adjustTrade(activeTrade, units, accountId, currentPrice, PartialCloseCallback(this@CachingFxClient, accountId, completionHandler))
        } catch (error: NoSuchElementException) {
            val msg = "Wrong Trade ID: " + tradeId.toString() + " or Account: " + accountId
            CrashlyticsLogger.logMessage(msg)
            completionHandler.onError(IllegalArgumentException(msg))
        }
    }

    /**
     * A null pip, or any exception in the computation (including a null price hitting !!), is
     * reported through completionHandler.onError.
     */
    private fun calculateUnitValue(units: Double, instrumentPrice: Price?, sidePrice: TradingSide.Converter, pip: BigDecimal?, completionHandler: Callback<BigDecimal>) {
        pip ?: return completionHandler.onError(IllegalArgumentException("Instrument has no pip"))
        try {
            val value = instrumentPrice!!.calculateHomeAmount(units, sidePrice, pip)
            completionHandler.onSuccess(value)
        } catch (error: Exception) {
            completionHandler.onError(error)
        }
    }

    /**
     * The symbols are copied into a HashSet at registration, so later changes to the caller's list
     * do not change what is delivered. The STANDARD read then sends the handler the current
     * prices, fetching only the stale ones.
     */
    override fun subscribePrices(context: String, instruments: List<String>, accountId: String, handler: Callback<Map<String, Price>>) {
        addPriceSubscription(context, accountId, HashSet(instruments), handler)
        getPrices(instruments, RequestType.STANDARD, accountId, handler)
    }

    /**
     * Each subscription for the account gets one map holding just the changed symbols it asked
     * for, and a subscription sharing none of them gets nothing. Example: with changed symbols
     * [EUR/USD, USD/JPY], a subscription for {EUR/USD, GBP/USD} receives only EUR/USD.
     */
    fun notifyPriceSubscribers(symbols: List<String>, accountId: String, priceMap: ConcurrentHashMap<String, Timestamped<Price>>) {
        priceSubscriptions.values
                .filter { it.isForAccount(accountId) }
                .forEach { subscription ->
                    symbols
                            .filter { subscription.containsSymbol(it) }
                            .takeIf { it.isNotEmpty() }
                            ?.let { subscription.deliver(buildPriceMap(it, priceMap)) }
                }
    }

    /**
     * Empty responses are ignored, so they neither stamp the update time nor notify subscribers.
     */
    override fun pollTransactions(accountId: String) {
        networkSelector.v20Network!!.fetchTransactions(accountId, object : DefaultCallback<TradeList<SolnofenTransaction>>() {
            override fun onSuccess(response: TradeList<SolnofenTransaction>?) {
                if (response!!.size() > 0) {
                    updateTransactions(accountId, response)
                }
            }
        })
    }

    /**
     * Scans all trades in order and returns the first one whose trailing stop has the given id. It
     * returns null when there is none, which computeTrailingStopUpdates logs as a warning.
     */
    fun findTrailingStopTrade(tradeList: TradeList<Trade>, trailingStopId: Long): Trade? {
        val trades = (0 until tradeList.size()).map { tradeList.valueAt(it) }

        for (trade in trades) {
            if (trade.hasTrailingStop() && trade.trailingStop.id == trailingStopId) {
                return trade
            }
        }
        return null
    }

    override fun unsubscribeAccount(context: String) {
        accountSubscriptions.remove(context)
    }

    /**
     * Searches only the cached list; it returns null both when the id is absent and when no list
     * has been set.
     */
    fun findAccount(id: String): FxAccount? {
        return accounts?.firstOrNull { it.accountId() == id }
    }

    override fun subscribeTrailingStopPrices(context: String, accountId: String, handler: Callback<TradeList<BigDecimal>>) {
        addTrailingStopSubscription(context, handler, accountId)
        getTrailingStopPrices(accountId, handler)
    }

    // Sums the commission tier by tier until all units are covered
    private fun calculateCommission(units: Double, commissions: List<CommissionTier>): Double {
        var remaining = units
        var index = 0
        var commission = 0.0
        // Example: with tiers (1000 units at 0.1, 5000 units at 0.05), 3000 units give 1000*0.1 +
        // 2000*0.05 = 200. Units beyond the last tier add nothing, because the loop returns once
        // the tiers run out, and zero or negative units return 0.
        while (remaining > 0.0) {
            if (index == commissions.size) {
                return commission
            }
            val tier = commissions[index]
            val tierUnits = tier.units()
            val rate = tier.rate()
            val applied = Math.min(tierUnits, remaining)
            commission += rate * applied
            remaining -= applied
            index++
        }
        return commission
    }

    /**
     * Always a STANDARD request, so a non-empty cached account list is returned without a network
     * call.
     */
    override fun getAccounts(handler: Callback<List<FxAccount>>) {
        getAllAccounts(RequestType.STANDARD, handler)
    }

    override fun unsubscribePriceAlerts(context: String) {
        priceAlertSubscriptions.remove(context)
    }

    /**
     * PriceSignalCallback appends the response to the account's cached signals only when such a
     * list already exists.
     */
    override fun addPriceSignal(accountId: String, priceSignal: PriceSignalRequest, handler: Callback<ApiResponse>) {
        networkSelector.v20Network!!.submitOrderSignal(accountId, priceSignal, PriceSignalCallback(handler, this, accountId))
    }

    override fun unsubscribeFromPrices(context: String) {
        removePriceSubscription(context)
    }

    override fun postProfile(profile: UserProfile, handler: Callback<UserProfile>) {
        networkSelector.v20Network!!.updateUserProfile(profile, handler)
    }

    override fun subscribeTrades(context: String, accountId: String, handler: Callback<TradeList<Trade>>) {
        addTradeSubscription(context, accountId, handler)
        getTrades(accountId, handler)
    }

    override fun getSystemInfo(handler: Callback<SystemInfo>) {
        networkSelector.v20Network!!.fetchUserInfo(handler)
    }

    override fun unsubscribeCandles(context: String) {
        candleSubscriptions.remove(context)
    }

    /**
     * Replaces the cached signal list with the response but, unlike setPriceSignals, does not
     * notify the other price-signal subscribers.
     */
    override fun fetchPriceSignals(accountId: String, handler: Callback<List<ApiResponse>>) {
        networkSelector.v20Network!!.fetchSignals(accountId, object : Callback<List<ApiResponse>> {
            override fun onSuccess(signals: List<ApiResponse>) {
                getPriceSignals()[accountId] = signals
                handler.onSuccess(signals)
            }

            override fun onError(error: Exception) {
                handler.onError(error)
            }
        })
    }

    /**
     * The set is replaced and subscribers are notified only when nothing is cached yet or the new
     * set differs by equals from the cached one; errors are dropped.
     */
    override fun pollPriceAlerts(accountId: String) {
        networkSelector.v20Network!!.fetchPriceAlerts(accountId, object : Callback<HashSet<PriceAlert>> {
            override fun onSuccess(alerts: HashSet<PriceAlert>) {
                val cachedAlerts = getPriceAlerts()[accountId]
                if (cachedAlerts == null || cachedAlerts != alerts) {
                    setPriceAlerts(accountId, alerts)
                }
            }

            override fun onError(error: Exception) {
                // swallow silently
            }

        })
    }

    override fun getEnvironments(handler: Callback<String>) {
        networkSelector.v20Network!!.fetchVersion(handler)
    }

    /**
     * The cache keeps the fetched list itself, while every caller receives a clone, so callers
     * cannot alter the cached trades. setTrades also notifies trade subscribers of the first load.
     */
    override fun getTrades(id: String, handler: Callback<TradeList<Trade>>) {
        val snapshot = tradesByAccount[id]
        if (snapshot == null) {
            networkSelector.v20Network!!.fetchTrades(id, null, object : Callback<TradeList<Trade>> {
                override fun onSuccess(response: TradeList<Trade>) {
                    setTrades(id, response)
                    handler.onSuccess(response.clone())
                }

                override fun onError(error: Exception) {
                    handler.onError(error)
                }
            })
        } else {
            handler.onSuccess(snapshot.clone())
        }
    }

    /**
     * An account with no stamp counts as due, because the default of 0 makes the difference large.
     * Example: an account stamped at 10_000 is not due at 10_499 and is due from 10_500.
     */
    fun isAccountUpdateDue(account: FxAccount): Boolean {
        val accountId = account.accountId()
        val cachedUpdateTime = accountUpdateTimes[accountId] ?: 0L
        return clock.now() - cachedUpdateTime >= 500
    }

    /**
     * PriceAlertCallback then appends the response to the account's cached price signals when such
     * a list exists.
     */
    override fun updatePriceAlert(accountId: String, priceSignal: PriceSignal, handler: Callback<ApiResponse>) {
        networkSelector.v20Network!!.submitPriceSignal(accountId, priceSignal, PriceAlertCallback(handler, this, accountId))
    }

    /**
     * Registering first means the subscription already exists when the fetch returns.
     * CandleFetchCallback leaves this handler out of the broadcast and sends it the full cached
     * history instead.
     */
    override fun subscribeCandles(accountId: String, context: String, symbol: String, granularity: Granularity, candleStartTime: DailyAlignment, points: Int, hideEmptyCandles: Boolean, handler: Callback<List<Candle>>) {
        addCandleSubscription(context, symbol, granularity, handler)
        getCandlesWithCache(accountId, symbol, granularity, candleStartTime, points, hideEmptyCandles, handler)
    }

    /**
     * Delivers one clone, shared by all matching subscribers, or an empty list when the account
     * has no cached orders.
     */
    private fun notifyOrderSubscribers(accountId: String) {
        val orders = ordersByAccount[accountId]?.clone() ?: TradeList<Order>(0)
        val map = orderSubscriptions.values.filter { it.accountId == accountId }
        for (subscription in map) {
            subscription.handler.onSuccess(orders)
        }
    }

    override fun getChartSeries(instrument: String, timestamp: Long, handler: Callback<ChartSeries>) {
        networkSelector.v20Network!!.fetchPriceAtTime(instrument, timestamp, handler)
    }

    override fun subscribePositions(context: String, id: String, handler: Callback<Map<String, Position>>) {
        addPositionSubscription(context, id, handler)
        getAccountMetrics(id, handler)
    }

    private fun notifyPriceSignalSubscribers(accountId: String) {
        val priceSignals = priceSignalsByAccount[accountId] ?: emptyList()
        val map = priceSignalSubscriptions.values.filter { it.accountId == accountId }
        for (subscription in map) {
            subscription.handler.onSuccess(priceSignals)
        }
    }

    /**
     * On success the order is removed from the cache before the caller and the subscribers are
     * told, and the transaction update time is dropped, as in closeTrade.
     */
    override fun cancelOrder(accountId: String, orderId: Long, handler: Callback<Any>) {
        networkSelector.v20Network!!.cancelOrder(accountId, orderId, object : Callback<Order> {
            override fun onSuccess(response: Order?) {
                removeOrder(accountId, orderId)
                handler.onSuccess(response)
                notifyOrderSubscribers(accountId)
                getTransactionUpdateTimes().remove(accountId)
            }

            override fun onError(error: Exception) {
                handler.onError(error)
            }
        })
    }

    /**
     * A cached value younger than 5000 ms is served only to a non-null handler; a null handler or
     * an older value triggers a refetch, so a null handler acts as a forced refresh. The refetch
     * first reads the trades, cached or fetched, and then requests spreads for the set of their
     * instrument names.
     */
    override fun getTrailingStopPrices(accountId: String, handler: Callback<TradeList<BigDecimal>>?) {
        val cachedPrices = cachedTrailingStopPrices[accountId]
        if (cachedPrices != null) {
            val snapshot = cachedPrices.collection
            if (clock.now() - cachedPrices.timestamp < 5000 && handler != null) {
                handler.onSuccess(snapshot)
            } else {
                getTrades(accountId, object : Callback<TradeList<Trade>> {
                    override fun onSuccess(trades: TradeList<Trade>) {
                        // Fetch current trailing stops and update
                        val tradeIds = HashSet<String>()
                        for (i in 0 until trades.size()) {
                            val trade = trades.valueAt(i)
                            tradeIds.add(trade.instrument)
                        }
                        networkSelector.v20Network!!.fetchSpreads(accountId, tradeIds, RefreshTrailingStopsCallback(handler, this@CachingFxClient, accountId))
                    }

                    override fun onError(error: Exception) {
                        handler?.onError(error)
                    }
                })
            }
        } else {
            // Fetch current trailing stops and update
            getTrades(accountId, object : Callback<TradeList<Trade>> {
                override fun onSuccess(trades: TradeList<Trade>) {
                    val tradeIds = (0 until trades.size()).map { trades.valueAt(it).instrument }.toSet()
                    networkSelector.v20Network!!.fetchSpreads(accountId, tradeIds, InitialTrailingStopsCallback(handler, this@CachingFxClient, accountId))
                }

                override fun onError(error: Exception) {
                    handler?.onError(error)
                }
            })
        }
    }

    /**
     * Delivers one clone, shared by all matching subscribers, or an empty list when no trades are
     * cached for the account.
     */
    private fun notifyTradeSubscribers(accountId: String) {
        val trades = tradesByAccount[accountId]?.clone() ?: TradeList<Trade>(0)
        val map = tradeSubscriptions.values.filter { it.accountId == accountId }
        for (subscription in map) {
            subscription.handler.onSuccess(trades)
        }
    }

    override fun modifyTrade(tradeModification: TradeModification, completionHandler: Callback<*>) {
        networkSelector.v20Network!!.modifyTrade(tradeModification, completionHandler as Callback<Trade>)
    }

    /**
     * Polling needs the account object, so an account missing from the cached list is skipped
     * without a call. Deltas are applied as removals, then updates, then additions, and
     * subscribers are notified after every non-snapshot response, whether or not it changed
     * anything.
     */
    override fun pollOrders(accountId: String) {
        val account = findAccount(accountId) ?: return
        networkSelector.v20Network!!.fetchOrderHistory(account, object : Callback<PollResponse<Order>> {
            override fun onSuccess(response: PollResponse<Order>) {
                // A snapshot in the polling response replaces the cached orders.
                val snapShotOrders = response.snapshot()

                if (snapShotOrders.size() > 0) {
                    setOrders(accountId, snapShotOrders)
                    return
                }

                for (orderId in response.removedIds()) {
                    removeOrder(accountId, orderId)
                }

                val updatedOrders = response.updated()
                for (i in 0 until updatedOrders.size()) {
                    val order = updatedOrders.valueAt(i)
                    updateOrder(accountId, order)
                }

                val addedOrders = response.added()
                for (i in 0 until addedOrders.size()) {
                    val order = addedOrders.valueAt(i)
                    addOrder(accountId, order)
                }
                notifyOrderSubscribers(accountId)
            }

            override fun onError(error: Exception) {
                Logger.error(error, "Error polling for orders")
            }
        })
    }

    /**
     * A symbol is stale when it is absent or was stored more than 500 ms before currentTime.
     * Example: a price stored at 2_000 is fresh at 2_500 and stale at 2_501.
     */
    fun isPriceStale(currentTime: Long, symbol: String, priceMap: ConcurrentHashMap<String, Timestamped<Price>>): Boolean {
        return (!priceMap.containsKey(symbol) ||
                currentTime - priceMap.getValue(symbol).timestamp > 500)
    }

    /**
     * DeletePriceSignalCallback replaces the cached list with the returned one and notifies the
     * signal subscribers.
     */
    override fun deletePriceSignal(accountId: String, signalId: Long, handler: Callback<List<ApiResponse>>) {
        networkSelector.v20Network!!.fetchSignal(accountId, signalId, DeletePriceSignalCallback(handler, this, accountId))
    }

    /**
     * orderDetails is passed as true, so when the cache cannot answer, the account is fetched with
     * order details.
     */
    override fun subscribeAccount(context: String, id: String, handler: Callback<FxAccount>) {
        addAccountSubscription(context, id, handler)
        getAccountDetails(id, true, handler)
    }

    /**
     * Reads the clock once so that every symbol is judged against the same time; duplicate symbols
     * collapse in the returned set.
     */
    fun getStaleSymbols(symbols: List<String>, priceMap: ConcurrentHashMap<String, Timestamped<Price>>): Set<String> {
        val currentTime = clock.now()
        return symbols.filter { isPriceStale(currentTime, it, priceMap) }.toSet()
    }

    /**
     * Answers from the cache only when the account has details and was stamped less than 500 ms
     * ago. Otherwise getAccount confirms the id against the account list, and the detailed account
     * fetched afterwards goes through AccountUpdateCallback into updateAccount, which notifies
     * subscribers only when the account changed.
     */
    override fun getAccountDetails(id: String, orderDetails: Boolean, handler: Callback<FxAccount>?) {
        val cachedAccount = findAccount(id)
        if (cachedAccount != null && cachedAccount.hasDetails() && !isAccountUpdateDue(cachedAccount)) {
            // Account is in cache, return.
            handler?.onSuccess(cachedAccount)
            return
        }
        // Otherwise, fetch account.
        getAccount(id, object : Callback<FxAccount> {
            override fun onSuccess(account: FxAccount?) {
                networkSelector.v20Network!!.fetchAccount(id, orderDetails, AccountUpdateCallback(this@CachingFxClient, handler))
            }

            override fun onError(error: Exception) {
                handler?.onError(error)
            }
        })
    }

    override fun unsubscribeOrders(context: String) {
        orderSubscriptions.remove(context)
    }

    private fun removeOrder(accountId: String, id: Long) {
        ordersByAccount[accountId]?.remove(id)
    }

    override fun getDivisions(handler: Callback<Division>) {
        networkSelector.v20Network!!.fetchDivision(handler)
    }

    private fun removeTrade(accountId: String, id: Long) {
        tradesByAccount[accountId]?.remove(id)
    }

    override fun placeOrder(params: MarketOrderParams, handler: Callback<Any>) {
        networkSelector.v20Network!!.createOrder(params, OrderCallback(handler))
    }

    /**
     * Splits around every / or _ and keeps the first two pieces, so EUR/USD and EUR_USD both give
     * (EUR, USD). A symbol with neither separator yields one piece, and parts[1] then throws
     * IndexOutOfBoundsException.
     */
    override fun splitInstrumentSymbol(symbol: String): Pair<String, String> {
        val parts = Regex("[/_]").split(symbol, 0)
        return parts[0] to parts[1]
    }

    override fun openTrade(instrument: String, accountId: String, side: TradingSide, units: Double, stopLoss: StopLoss?, trailingStop: BigDecimal?, handler: Callback<MarketOrderFill>) {
        networkSelector.v20Network!!.openTrade(instrument, accountId, side, units, stopLoss, trailingStop, handler)
    }

    /**
     * Replaces the cached account with the same id only when the two differ by equals, then stamps
     * its time and notifies its subscribers. An equal account keeps its old stamp, an id not in
     * the list is ignored, and the !! throws when no account list has been set.
     */
    fun updateAccount(account: FxAccount) {
        val cachedAccounts = accounts!!
        for (i in cachedAccounts.indices) {
            if (cachedAccounts[i].accountId() == account.accountId()) {
                if (account != cachedAccounts[i]) {
                    cachedAccounts[i] = account
                    accountUpdateTimes[account.accountId()] = clock.now()
                    val subscriptions = accountSubscriptions.values.filter { it.accountId == account.accountId() }
                    for (subscription in subscriptions) {
                        subscription.handler.onSuccess(account)
                    }
                }
                break
            }
        }
    }

    override fun patchProfile(profileName: String, profilePatch: ProfilePatch, handler: Callback<String>) {
        networkSelector.v20Network!!.patchUserProfile(profileName, profilePatch, handler)
    }

    override fun createOrder(params: OrderParams, handler: Callback<Order>) {
        networkSelector.v20Network!!.placeOrder(params, OrderCreationCallbackHandler(handler))
    }

    /**
     * handlerToIgnore keeps the requesting caller from being called twice, because
     * CandleFetchCallback answers it separately with the whole history.
     */
    private fun notifyCandleSubscribers(symbol: String, granularity: Granularity, candles: List<Candle>, handlerToIgnore: Callback<List<Candle>>?) {
        candleSubscriptions.values
                .filter {
                    it.matches(symbol, granularity) && it.handler != handlerToIgnore
                }
                .forEach { subscription ->
                    subscription.deliver(candles)
                }
    }

    override fun modifyOrder(orderModification: OrderModification, completionHandler: Callback<OrderModificationResponse>) {
        networkSelector.v20Network!!.modifyOrder(orderModification, OrderModificationCallback(completionHandler))
    }

    /**
     * Applies values to a clone of the cached list and returns whether any per-trade setter
     * reported a change; an account with no cached trades returns false. Writing the setter call
     * before || modified makes it run for every trade, even after an earlier one returned true.
     */
    private fun updateMarginUsed(accountId: String, marginUsedValues: TradeList<BigDecimal>): Boolean {
        val snapshot = tradesByAccount[accountId] ?: return false
        val mutableSnapshot = snapshot.clone()
        var modified = false

        for (i in 0 until mutableSnapshot.size()) {
            val trade = mutableSnapshot.valueAt(i)
            val marginUsed = marginUsedValues.get(trade.tradeId) ?: continue
            modified = trade.setRealizedPl(marginUsed) || modified
        }
        return modified
    }

    /**
     * Stores the list and notifies subscribers only when nothing is cached or the response differs
     * by equals from the cached list; errors are dropped.
     */
    override fun pollPriceSignals(accountId: String) {
        networkSelector.v20Network!!.fetchSignals(accountId, object : Callback<List<ApiResponse>> {
            override fun onSuccess(response: List<ApiResponse>) {
                val priceSignals = getPriceSignals()[accountId]
                if (priceSignals == null || priceSignals != response) {
                    setPriceSignals(accountId, response)
                }
            }

            override fun onError(error: Exception) {
                // swallow silently
            }
        })
    }

    /**
     * Stores the given list itself, without a copy, and notifies subscribers; a null list throws
     * at the !!.
     */
    fun setOrders(accountId: String, orders: TradeList<Order>?) {
        ordersByAccount[accountId] = orders!!
        notifyOrderSubscribers(accountId)
    }

    override fun subscribeOrders(context: String, accountId: String, handler: Callback<TradeList<Order>>) {
        addOrderSubscriptionInternal(context, accountId, handler)
        getOrders(accountId, handler)
    }

    /**
     * Stores the given list itself, without a copy, and then notifies every trade subscriber of
     * the account.
     */
    fun setTrades(accountId: String, trades: TradeList<Trade>) {
        tradesByAccount[accountId] = trades
        notifyTradeSubscribers(accountId)
    }

    override fun unsubscribePositions(context: String) {
        positionSubscriptions.remove(context)
    }

    /**
     * Looks the order up by tradeId, the same key that addOrder uses; an order not yet cached is
     * not added here.
     */
    private fun updateOrder(accountId: String, order: Order) {
        val oldOrders = ordersByAccount[accountId] ?: return
        val orderId = order.tradeId
        // If the order was never stored, ignore
        if (oldOrders.get(orderId) != null) {
            oldOrders.put(orderId, order)
        }
    }

    override fun removePriceSubscription(context: String) {
        priceSubscriptions.remove(context)
    }

    /**
     * The first map for an account is stored without notifying anyone. Later maps notify position
     * subscribers only when they differ by equals, and an equal map keeps the old timestamp, so
     * the 1000 ms window in getAccountMetrics counts from the last change.
     */
    fun updatePositions(id: String, positions: Map<String, Position>) {
        val cache = cachedPositions[id]
        if (cache == null) {
            cachedPositions[id] = Timestamped(positions, clock.now())
        } else if (positions != cache.collection) {
            for (subscription in positionSubscriptions.values.filter { it.accountId == id }) {
                subscription.handler.onSuccess(positions)
            }
            cachedPositions[id] = Timestamped(positions, clock.now())
        }
    }

    /**
     * Reads the cache only; returns null for a symbol or account that has never been priced.
     */
    override fun getCachedPrice(symbol: String, accountId: String): Price? {
        return pricesByAccount[accountId]?.get(symbol)?.collection
    }

    /**
     * Stores the given set itself and notifies every subscriber of that account, without comparing
     * against the previous set.
     */
    fun setPriceAlerts(accountId: String, priceAlerts: HashSet<PriceAlert>) {
        priceAlertsByAccount[accountId] = priceAlerts
        priceAlertSubscriptions.values.filter { it.accountId == accountId }.forEach { it.handler.onSuccess(priceAlerts) }
    }

    override fun buildSymbol(base: String, quote: String): String {
        return "$base/$quote"
    }

    /**
     * Each price is stored under its own instrumentName with a single now, so symbols the caller
     * did not request can be added too.
     */
    private fun updatePrices(prices: List<Price>, priceMap: ConcurrentHashMap<String, Timestamped<Price>>) {
        val now = clock.now()
        for (price in prices) {
            val symbol = price.instrumentName
            priceMap[symbol] = Timestamped(price, now)
        }
    }

    /**
     * Returns the cached list itself rather than a clone, so changes made by the caller reach the
     * cache.
     */
    override fun getCachedTrades(id: String): TradeList<Trade>? {
        return tradesByAccount[id]
    }

    /**
     * Only symbols that already have a price are re-stamped; each keeps its old price with the new
     * time.
     */
    private fun touchPrices(instrumentsWithNoUpdates: List<String>, priceMap: ConcurrentHashMap<String, Timestamped<Price>>) {
        val touchTime = clock.now()
        instrumentsWithNoUpdates.filter { priceMap.containsKey(it) }.forEach { priceMap[it] = Timestamped(priceMap.getValue(it).collection, touchTime) }
    }

    /**
     * After the first success the instrument list stays cached; until then every call looks up the
     * account and fetches.
     */
    override fun getInstrumentList(accountId: String, handler: Callback<List<Instrument>>) {
        val instruments = instrumentsByAccount[accountId]
        if (instruments != null) {
            handler.onSuccess(instruments)
        } else {
            getAccount(accountId, object : Callback<FxAccount> {
                override fun onSuccess(account: FxAccount) {
                    networkSelector.v20Network!!.fetchInstruments(account, InstrumentLookupCallback(handler, this@CachingFxClient, accountId))
                }

                override fun onError(error: Exception) {
                    handler.onError(error)
                }
            })
        }
    }

    /**
     * Stores the given list itself and notifies every signal subscriber of the account, without
     * comparing against the old list.
     */
    fun setPriceSignals(accountId: String, priceSignals: List<ApiResponse>) {
        priceSignalsByAccount[accountId] = priceSignals
        priceSignalSubscriptions.values.filter { it.accountId == accountId }.forEach { it.handler.onSuccess(priceSignals) }
    }

    /**
     * Same pattern as updateMarginUsed: works on a clone, runs the setter for every trade that has
     * a value, and returns whether any setter reported a change.
     */
    private fun updateProfitLosses(accountId: String, profitLossValues: TradeList<BigDecimal>): Boolean {
        val snapshot = tradesByAccount[accountId] ?: return false
        val mutableSnapshot = snapshot.clone()
        var modified = false

        for (i in 0 until mutableSnapshot.size()) {
            val trade = mutableSnapshot.valueAt(i)
            val profitLoss = profitLossValues.get(trade.tradeId) ?: continue
            modified = trade.setAveragePrice(profitLoss) || modified
        }
        return modified
    }

    /**
     * A trade not already cached is dropped rather than added; new trades enter only through
     * addTrade.
     */
    private fun updateTradeInternal(accountId: String, trade: Trade) {
        val snapshot = tradesByAccount[accountId] ?: return
        val tradeId = trade.tradeId
        // If the trade was never recorded, ignore
        if (snapshot.get(tradeId) != null) {
            snapshot.put(tradeId, trade)
        }
    }

    /**
     * The first list for an account is stored without notifying anyone. After that, every call
     * notifies trailing-stop subscribers before re-stamping the cache, even when the prices are
     * unchanged.
     */
    fun setTrailingStopPrices(accountId: String, trailingStopPrices: TradeList<BigDecimal>) {
        if (cachedTrailingStopPrices[accountId] == null) {
            cachedTrailingStopPrices[accountId] = Timestamped(trailingStopPrices, clock.now())
        } else {
            trailingStopSubscriptions.values.filter { it.accountId == accountId }.forEach { it.handler.onSuccess(trailingStopPrices) }
            cachedTrailingStopPrices[accountId] = Timestamped(trailingStopPrices, clock.now())
        }
    }

    /**
     * Destructures each update into stop id, price differential, time in force and transaction
     * date, finds the trade carrying that stop, and lets the stop apply the values. Unmatched ids
     * are logged and skipped.
     */
    private fun computeTrailingStopUpdates(accountId: String, items: List<TrailingStopUpdate>): Boolean {
        val snapshot = tradesByAccount[accountId] ?: return false
        val mutableSnapshot = snapshot.clone()
        var modified = false

        for ((trailingStopId, priceDifferential, timeInForce, transactionDate) in items) {
            val trade = findTrailingStopTrade(mutableSnapshot, trailingStopId)
            if (trade != null) {
                modified = trade.trailingStop.update(priceDifferential, timeInForce, transactionDate) || modified
            } else {
                Logger.warn("Trailing stop updated with no matching trade: " + " trailing stop id " + trailingStopId.toString())
            }
        }

        return modified
    }

    /**
     * With nothing cached, the incoming list becomes the cache and must not be null. Otherwise
     * each transaction is put into the existing list by id, so repeated ids overwrite and new ids
     * are added. Subscribers always receive the merged list, even when nothing changed.
     */
    fun updateTransactions(id: String, transactions: TradeList<SolnofenTransaction>?) {
        var merged = transactions
        val existing = cachedTransactions[id]
        if (existing != null) {
            for (i in 0 until transactions!!.size()) {
                val transaction = transactions.valueAt(i)
                existing.put(transaction.id, transaction)
            }
            merged = existing
        }
        cachedTransactions[id] = merged!!
        transactionUpdateTimes[id] = clock.now()
        transactionSubscriptions.values.filter { it.accountId == id }.forEach { it.deliver(merged) }
    }

    fun addAccountSubscription(context: String, id: String, handler: Callback<FxAccount>) {
        accountSubscriptions[context] = Subscription(id, handler)
    }

    fun addCandleSubscription(context: String, symbol: String, granularity: Granularity, handler: Callback<List<Candle>>) {
        candleSubscriptions.put(context, CandleSubscription(symbol, granularity, handler))
    }

    /**
     * Walks back from the end, removing cached candles whose timestamp is at or after the first
     * fresh candle, then appends the fresh list. Example: cached 100, 200, 300 with fresh 300, 400
     * give 100, 200, 300, 400, with the old 300 replaced. A non-empty list requires a non-null
     * history.
     */
    private fun mergeCandles(existingHistory: CandleHistory?, freshList: List<Candle>?) {
        if (freshList != null && freshList.isNotEmpty()) {
            val time = freshList[0].timestamp
            val originalCandles = existingHistory!!.candles
            val iter: MutableListIterator<Candle> = originalCandles.listIterator(originalCandles.size)
            while (iter.hasPrevious()) {
                val elem = iter.previous()
                if (elem.timestamp >= time) {
                    iter.remove()
                } else {
                    break
                }
            }
            originalCandles.addAll(freshList)
        }
    }

    /**
     * Creates and stores an empty list for the account when none exists, so an added order is kept
     * even before the first full load.
     */
    private fun addOrder(accountId: String, order: Order) {
        val orders = ordersByAccount[accountId] ?: TradeList<Order>().also { ordersByAccount[accountId] = it }
        orders.put(order.tradeId, order)
    }

    fun addOrderSubscriptionInternal(context: String, accountId: String, handler: Callback<TradeList<Order>>) {
        orderSubscriptions.put(context, Subscription(accountId, handler))
    }

    fun addPositionSubscription(context: String, accountId: String, handler: Callback<Map<String, Position>>) {
        positionSubscriptions.put(context, Subscription(accountId, handler))
    }

    fun addPriceSubscription(context: String, accountId: String, symbolSet: Set<String>, handler: Callback<Map<String, Price>>) {
        priceSubscriptions.put(context, SymbolSubscription(accountId, symbolSet, handler))
    }

    fun addPriceSignalSubscription(context: String, accountId: String, handler: Callback<List<ApiResponse>>) {
        priceSignalSubscriptions.put(context, Subscription(accountId, handler))
    }

    /**
     * Creates and stores an empty list for the account when none exists, so an added trade is kept
     * even before the first full load.
     */
    private fun addTrade(accountId: String, trade: Trade) {
        val trades = tradesByAccount[accountId] ?: TradeList<Trade>().also { tradesByAccount[accountId] = it }
        trades.put(trade.tradeId, trade)
    }

    fun addTradeSubscription(context: String, accountId: String, handler: Callback<TradeList<Trade>>) {
        tradeSubscriptions.put(context, Subscription(accountId, handler))
    }

    fun addTrailingStopSubscription(context: String, handler: Callback<TradeList<BigDecimal>>, accountId: String) {
        trailingStopSubscriptions.put(context, Subscription(accountId, handler))
    }

    /**
     * Pairs a handler with the account whose updates it wants; the notify methods filter
     * subscriptions on accountId.
     */
    class Subscription<T>(val accountId: String, val handler: Callback<T>) {

        fun deliver(response: T) {
            handler.onSuccess(response)
        }
    }

    /**
     * Holds the account and the service that getInstruments reuses once an instrument fetch has
     * succeeded.
     */
    class AccountSession(val account: FxAccount, val networkManager: ApiService)

    /**
     * Matches on both symbol and granularity, so a handler is fed only the one series it
     * subscribed to.
     */
    class CandleSubscription<T>(private val symbol: String, private val granularity: Granularity, val handler: Callback<T>) {

        fun matches(symbol: String, granularity: Granularity): Boolean {
            return this.symbol == symbol && this.granularity == granularity
        }

        fun deliver(response: T) {
            handler.onSuccess(response)
        }
    }

    /**
     * Holds the candles for one symbol and granularity, oldest first, tagged with the alignment
     * and empty-candle setting used to fetch them. A request with different settings replaces the
     * history instead of merging into it.
     */
    class CandleHistory(private val dailyStartTime: DailyAlignment, private val hideEmptyCandles: Boolean, var candles: MutableList<Candle>) {

        fun matches(dailyStartTime: DailyAlignment, hideEmptyCandles: Boolean): Boolean {
            return dailyStartTime == this.dailyStartTime && hideEmptyCandles == this.hideEmptyCandles
        }
    }

    /**
     * Open so that a subclass can supply other times, such as fixed ones, to every freshness
     * check.
     */
    open class Clock {
        open fun now(): Long {
            return System.currentTimeMillis()
        }
    }

    /**
     * The fields are private, so notifyPriceSubscribers goes through these methods instead of
     * reading accountId or symbols directly.
     */
    class SymbolSubscription<T>(private val accountId: String, private val symbols: Set<String>, private val handler: Callback<T>) {

        fun isForAccount(accountId: String): Boolean {
            return this.accountId == accountId
        }

        fun containsSymbol(symbol: String): Boolean {
            return symbols.contains(symbol)
        }

        fun deliver(response: T) {
            handler.onSuccess(response)
        }
    }

    /**
     * Pairs a cached value with the Clock time in ms at which it was stored; used for positions,
     * trailing stop prices and prices.
     */
    data class Timestamped<T>(val collection: T, val timestamp: Long)

    private class PriceLookupCallback(private val symbol: String, private val handler: Callback<Price>) : Callback<Map<String, Price>> {

        override fun onSuccess(response: Map<String, Price>) {
            val price = response[symbol]
            if (price != null) {
                handler.onSuccess(price)
            } else {
                handler.onError(NoSuchElementException())
            }
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    private class SingleInstrumentCallback(private val symbol: String, private val handler: Callback<Instrument>) : Callback<Map<String, Instrument>> {

        override fun onSuccess(response: Map<String, Instrument>) {
            val instrument = response[symbol]
            if (instrument != null) {
                handler.onSuccess(instrument)
            } else {
                handler.onError(NoSuchElementException())
            }
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    /**
     * Stores the tiers under the account, creating the account's map if missing, before computing,
     * so later getInstrumentValue calls for this symbol use the cache.
     */
    private class CommissionCallback(private val handler: Callback<Double>, private val fxClient: CachingFxClient, private val units: Double, private val accountId: String, private val instrumentSymbol: String) : Callback<List<CommissionTier>> {

        override fun onSuccess(response: List<CommissionTier>) {
            fxClient.getCommissions().getOrPut(accountId) { mutableMapOf() }[instrumentSymbol] = response
            handler.onSuccess(fxClient.calculateCommission(units, response))
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    /**
     * Picks the account with the matching id out of the full list.
     */
    private class AccountLookupCallback(private val handler: Callback<FxAccount>, private val id: String) : Callback<List<FxAccount>> {

        override fun onSuccess(response: List<FxAccount>) {
            val account = response.firstOrNull { it.accountId() == id }
            if (account != null) {
                handler.onSuccess(account)
            } else {
                handler.onError(NoSuchElementException())
            }
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    /**
     * The response is appended to a copy of the cached list, so the old list object is left as it
     * was; with no cached list, the response is only passed on.
     */
    private class PriceAlertCallback(private val handler: Callback<ApiResponse>, private val fxClient: CachingFxClient, private val accountId: String) : Callback<ApiResponse> {

        override fun onSuccess(response: ApiResponse) {
            val signals = fxClient.getPriceSignals()[accountId]
            if (signals != null) {
                val updatedSignals = ArrayList(signals)
                updatedSignals.add(response)
                fxClient.setPriceSignals(accountId, updatedSignals)
            }

            handler.onSuccess(response)
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    /**
     * Same as PriceAlertCallback: appends to a copy of the cached signals only when a list exists,
     * then passes the response on.
     */
    private class PriceSignalCallback(private val handler: Callback<ApiResponse>, private val fxClient: CachingFxClient, private val accountId: String) : Callback<ApiResponse> {

        override fun onSuccess(response: ApiResponse) {
            val signals = fxClient.getPriceSignals()[accountId]
            if (signals != null) {
                val updatedSignals = ArrayList(signals)
                updatedSignals.add(response)
                fxClient.setPriceSignals(accountId, updatedSignals)
            }
            handler.onSuccess(response)
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    private class DeletePriceSignalCallback(private val handler: Callback<List<ApiResponse>>, private val fxClient: CachingFxClient, private val accountId: String) : Callback<List<ApiResponse>> {

        override fun onSuccess(response: List<ApiResponse>) {
            fxClient.getPriceSignals()[accountId] = response
            fxClient.notifyPriceSignalSubscribers(accountId)
            handler.onSuccess(response)
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    private class OrderCallback(private val handler: Callback<Any>) : Callback<OpenTradeResponse> {

        override fun onSuccess(response: OpenTradeResponse?) {
            handler.onSuccess(response)
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    private class OrderModificationCallback(private val handler: Callback<OrderModificationResponse>) : Callback<OrderModificationResponse> {

        override fun onSuccess(response: OrderModificationResponse) {
            handler.onSuccess(response)
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    private class OrderCreationCallbackHandler(private val handler: Callback<Order>) : Callback<Order> {

        override fun onSuccess(response: Order) {
            handler.onSuccess(response)
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    /**
     * Stores the server list through setOrders, which notifies subscribers, before handing the
     * caller a clone.
     */
    private class OrderCloneCallback(private val handler: Callback<TradeList<Order>>, private val fxClient: CachingFxClient, private val account: FxAccount) : Callback<TradeList<Order>> {

        override fun onSuccess(response: TradeList<Order>) {
            fxClient.setOrders(account.accountId(), response)
            handler.onSuccess(response.clone())
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    private class InstrumentLookupCallback(private val handler: Callback<List<Instrument>>, private val fxClient: CachingFxClient, private val accountId: String) : Callback<List<Instrument>> {

        override fun onSuccess(response: List<Instrument>) {
            fxClient.instrumentsByAccount[accountId] = response
            handler.onSuccess(response)
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    /**
     * Takes the price for instrument.name from each delivered map and computes with the side's own
     * price converter.
     */
    private class PriceQuoteCallback(private val instrument: Instrument, private val fxClient: CachingFxClient, private val units: Double, private val side: TradingSide, private val pip: BigDecimal?, private val handler: Callback<BigDecimal>) : Callback<Map<String, Price>> {

        override fun onSuccess(response: Map<String, Price>) {
            fxClient.calculateUnitValue(units, response[instrument.name], side.priceConverter(), pip, handler)
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    /**
     * Stores through setTrailingStopPrices, which notifies subscribers only when a list was cached
     * before.
     */
    private class RefreshTrailingStopsCallback(private val handler: Callback<TradeList<BigDecimal>>?, private val fxClient: CachingFxClient, private val accountId: String) : Callback<TradeList<BigDecimal>> {

        override fun onSuccess(response: TradeList<BigDecimal>) {
            fxClient.setTrailingStopPrices(accountId, response)
            handler?.onSuccess(response)
        }

        override fun onError(error: Exception) {
            handler?.onError(error)
        }
    }

    private class InitialTrailingStopsCallback(private val handler: Callback<TradeList<BigDecimal>>?, private val fxClient: CachingFxClient, private val accountId: String) : Callback<TradeList<BigDecimal>> {

        override fun onSuccess(response: TradeList<BigDecimal>) {
            fxClient.setTrailingStopPrices(accountId, response)
            handler?.onSuccess(response)
        }

        override fun onError(error: Exception) {
            handler?.onError(error)
        }
    }

    private class CandlePairCallback(private val callback: Callback<List<Pair<String, Candle>>>) : Callback<List<Pair<String, Candle>>> {

        override fun onSuccess(candles: List<Pair<String, Candle>>) {
            callback.onSuccess(candles)
        }

        override fun onError(error: Exception) {
            callback.onError(error)
        }
    }

    /**
     * Merges the fetched account into the cached list before the caller sees it.
     */
    private class AccountUpdateCallback(private val fxClient: CachingFxClient, private val handler: Callback<FxAccount>?) : Callback<FxAccount> {

        override fun onSuccess(account: FxAccount) {
            fxClient.updateAccount(account)
            handler?.onSuccess(account)
        }

        override fun onError(error: Exception) {
            handler?.onError(error)
        }
    }

    /**
     * Records the session only after the instrument map has loaded.
     */
    private class InstrumentListCallback(private val fxClient: CachingFxClient, private val accountId: String, private val account: FxAccount, private val networkManager: ApiService, private val handler: Callback<Map<String, Instrument>>) : Callback<Map<String, Instrument>> {

        override fun onSuccess(instruments: Map<String, Instrument>) {
            fxClient.accountSessions[accountId] = AccountSession(account, networkManager)
            handler.onSuccess(instruments)
        }

        override fun onError(error: Exception) {
            handler.onError(error)
        }
    }

    private class PartialCloseCallback(private val fxClient: CachingFxClient, private val accountId: String, private val completionHandler: Callback<CloseTradeResponse>) : Callback<CloseTradeResponse> {

        override fun onSuccess(closeTradeResponse: CloseTradeResponse) {
            completionHandler.onSuccess(closeTradeResponse)
            fxClient.getTransactionUpdateTimes().remove(accountId)
        }

        override fun onError(error: Exception) {
            completionHandler.onError(error)
        }
    }

    /**
     * Carries everything needed to file the result under the right symbol and granularity, since
     * the network reply holds only candles.
     */
    private class CandleFetchCallback(private val instrumentCandles: SparseArray<CandleHistory>?, private val fxClient: CachingFxClient, private val symbol: String, private val granularityId: Int, private val candleStartTime: DailyAlignment, private val hideEmptyCandles: Boolean, private val granularity: Granularity, private val callback: Callback<List<Candle>>?, private val count: Int) : Callback<List<Candle>> {

        override fun onSuccess(candles: List<Candle>) {
            // When the symbol had no histories at request time, a new SparseArray is created and
            // stored for it.
            val histories = instrumentCandles ?: SparseArray<CandleHistory>().also { fxClient.candleHistories[symbol] = it }

            val candleHistory = histories.get(granularityId)
            if (candleHistory == null || !candleHistory.matches(candleStartTime, hideEmptyCandles)) {
                // a history with other settings is replaced
                histories.put(granularityId, CandleHistory(candleStartTime, hideEmptyCandles, candles.toMutableList()))
            } else {
                fxClient.mergeCandles(candleHistory, candles)
                val cachedCandles = candleHistory.candles
                // Trims the oldest candles so that at most count remain. Example: 505 cached
                // candles with count 500 lose the first 5.
                if (cachedCandles.size > count) {
                    cachedCandles.subList(0, cachedCandles.size - count).clear()
                }
            }
            // Subscribers receive only the fetched candles; the caller gets the cached history, so a chart that
            // asks anew (another screen's, an interval chosen again) starts from all of it, not from the last candles.
            fxClient.notifyCandleSubscribers(symbol, granularity, candles, callback)
            callback?.onSuccess(histories.get(granularityId).candles.toList())
        }

        override fun onError(error: Exception) {
            callback?.onError(error)
        }
    }

    companion object
}
