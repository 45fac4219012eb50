/*
 * Declares the trading backend operations: fetching accounts, instruments, candles, prices,
 * trades, orders, positions and price signals, and placing, changing or closing trades and orders.
 * Each subscribe method takes a context string, and each unsubscribe or remove method takes only
 * such a context. The poll methods take only an account id and return nothing. Several handlers
 * are nullable, so a caller can pass null when it does not need the result.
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
import com.solnofen.fxtrade.sdk.Order
import com.solnofen.fxtrade.sdk.OrderModificationResponse
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.PriceSignal
import com.solnofen.fxtrade.sdk.RequestType
import com.solnofen.fxtrade.sdk.StopLoss
import com.solnofen.fxtrade.sdk.Trade
import com.solnofen.fxtrade.sdk.TradingSide
import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfile

import java.math.BigDecimal

/**
 * Most methods deliver results through a TradeFacade.Callback. getCachedPrice, getCachedTrades,
 * buildSymbol, splitInstrumentSymbol and getSubscribedInstruments return their results directly instead.
 */
interface SolnofenApi {
    /**
     * Fetches one account by id; getAccountDetails adds a polling flag and also accepts a null
     * handler.
     */
    fun getAccount(id: String, handler: TradeFacade.Callback<FxAccount>)

    /**
     * Sends a whole UserProfile and gets a UserProfile back, while patchProfile takes a profile
     * name and a ProfilePatch and yields a String.
     */
    fun postProfile(profile: UserProfile, handler: TradeFacade.Callback<UserProfile>)

    /**
     * The environments arrive as a single String rather than as a list.
     */
    fun getEnvironments(handler: TradeFacade.Callback<String>)

    /**
     * Needs no input beyond the callback, which receives a SystemInfo.
     */
    fun getSystemInfo(handler: TradeFacade.Callback<SystemInfo>)

    /**
     * Takes a RequestType, which getAccounts does not; both deliver a List of FxAccount.
     */
    fun getAllAccounts(requestType: RequestType, handler: TradeFacade.Callback<List<FxAccount>>)

    /**
     * The trailing stop prices arrive keyed by id in a TradeList, while getAccount hands its callback the
     * FxAccount itself.
     */
    fun getTrailingStopPrices(accountId: String, handler: TradeFacade.Callback<TradeList<BigDecimal>>?)

    /**
     * The handler may be null, so a caller can start the fetch without receiving the account.
     */
    fun getAccountDetails(
        id: String,
        polling: Boolean,
        handler: TradeFacade.Callback<FxAccount>?
    )

    /**
     * Registers a live account feed under context; unsubscribeAccount takes the same context
     * string.
     */
    fun subscribeAccount(context: String, id: String, handler: TradeFacade.Callback<FxAccount>)

    /**
     * Looks up one instrument by its symbol within the given account.
     */
    fun getInstrument(symbol: String, accountId: String, handler: TradeFacade.Callback<Instrument>)

    /**
     * Delivers the instruments as a list, while getInstruments delivers them as a map keyed by
     * String.
     */
    fun getInstrumentList(accountId: String, handler: TradeFacade.Callback<List<Instrument>>)

    fun getInstruments(accountId: String, handler: TradeFacade.Callback<Map<String, Instrument>>)

    /**
     * Streaming form of getTrailingStopPrices, registered under context and released through
     * unsubscribeTrailingStops.
     */
    fun subscribeTrailingStopPrices(
        context: String,
        accountId: String,
        handler: TradeFacade.Callback<TradeList<BigDecimal>>
    )

    /**
     * The account parameter is typed as FxAccount, not String, and units is a Double, as in the
     * order methods.
     */
    fun getInstrumentValue(
        account: FxAccount,
        instrumentSymbol: String,
        units: Double,
        handler: TradeFacade.Callback<Double>
    )

    /**
     * Unlike subscribeCandles, this takes no context, and its handler may be null.
     */
    fun getCandlesWithCache(
        accountId: String,
        symbol: String,
        granularity: Granularity,
        startTime: DailyAlignment,
        count: Int,
        hideEmptyCandles: Boolean,
        handler: TradeFacade.Callback<List<Candle>>?
    )

    /**
     * Takes the same inputs as getCandlesWithCache plus a context, with the count named points.
     */
    fun subscribeCandles(
        accountId: String,
        context: String,
        symbol: String,
        granularity: Granularity,
        startTime: DailyAlignment,
        points: Int,
        hideEmptyCandles: Boolean,
        handler: TradeFacade.Callback<List<Candle>>
    )

    /**
     * Takes an FxAccount and several symbols, and each result pairs a symbol String with its
     * Candle.
     */
    fun getDailyCandles(
        account: FxAccount,
        symbols: List<String>,
        candleStartTime: DailyAlignment,
        handler: TradeFacade.Callback<List<Pair<String, Candle>>>
    )

    /**
     * Keyed by an instrument name and a Long timestamp rather than by an account.
     */
    fun getChartSeries(
        instrument: String,
        timestamp: Long,
        handler: TradeFacade.Callback<ChartSeries>
    )

    /**
     * Returns its answer at once instead of through a callback, and may return null.
     */
    fun getCachedPrice(symbol: String, accountId: String): Price?

    fun getPriceByType(
        symbol: String,
        requestType: RequestType,
        accountId: String,
        handler: TradeFacade.Callback<Price>
    )

    /**
     * Requests several instruments at once; the result maps a String key to each Price, and the
     * handler may be null.
     */
    fun getPrices(
        instruments: List<String>,
        requestType: RequestType,
        accountId: String,
        handler: TradeFacade.Callback<Map<String, Price>>?
    )

    /**
     * Streaming form of getPrices, registered under context; unlike getPrices, it takes no
     * RequestType.
     */
    fun subscribePrices(
        context: String,
        instruments: List<String>,
        accountId: String,
        handler: TradeFacade.Callback<Map<String, Price>>
    )

    /**
     * This poll method and the ones below take no callback and return nothing.
     */
    fun pollPriceAlerts(accountId: String)

    fun pollOrders(accountId: String)

    fun pollPriceSignals(accountId: String)

    /**
     * Takes a context rather than an account id, unlike the pollPriceSignals method above.
     */
    fun unsubscribePriceSignals(context: String)

    fun pollTransactions(accountId: String)

    /**
     * The cached prices of the account; empty when none was fetched.
     */
    fun getSubscribedInstruments(accountId: String): Set<Price>

    fun pollTrades(accountId: String)

    /**
     * stopLoss and trailingStop may be null, and the callback receives a MarketOrderFill.
     */
    fun openTrade(
        instrument: String,
        accountId: String,
        side: TradingSide,
        units: Double,
        stopLoss: StopLoss?,
        trailingStop: BigDecimal?,
        handler: TradeFacade.Callback<MarketOrderFill>
    )

    /**
     * Computes the pip value once for a side and a unit count; subscribePipValue takes the same
     * inputs plus a context.
     */
    fun calculatePipValue(
        account: FxAccount,
        instrument: Instrument,
        side: TradingSide,
        units: Double,
        completionHandler: TradeFacade.Callback<BigDecimal>
    )

    fun subscribePipValue(
        context: String,
        account: FxAccount,
        instrument: Instrument,
        side: TradingSide,
        units: Double,
        completionHandler: TradeFacade.Callback<BigDecimal>
    )

    /**
     * Builds a symbol String from base and quote, while splitInstrumentSymbol takes a symbol and
     * returns a Pair of Strings.
     */
    fun buildSymbol(base: String, quote: String): String

    /**
     * Both the full and the partial close take the current Price (may be null); the partial form adds
     * the units to close.
     */
    fun closeTrade(
        tradeId: Long,
        currentPrice: Price?,
        accountId: String,
        handler: TradeFacade.Callback<CloseTradeResponse>
    )

    fun partiallyCloseTrade(
        tradeId: Long,
        units: Double,
        currentPrice: Price?,
        accountId: String,
        handler: TradeFacade.Callback<CloseTradeResponse>
    )

    /**
     * Closes by symbol rather than by trade id, and the callback receives a ClosePositionResponse.
     */
    fun closePosition(
        symbol: String,
        currentPrice: Price?,
        accountId: String,
        handler: TradeFacade.Callback<ClosePositionResponse>
    )

    /**
     * Streams price signals as a list of ApiResponse under context; fetchPriceSignals delivers the
     * same type once.
     */
    fun subscribePriceSignals(
        context: String,
        accountId: String,
        handler: TradeFacade.Callback<List<ApiResponse>>
    )

    fun fetchPriceSignals(accountId: String, handler: TradeFacade.Callback<List<ApiResponse>>)

    /**
     * Removes a signal by its Long id, and the callback receives a list of ApiResponse, while
     * updatePriceAlert and addPriceSignal each deliver a single one.
     */
    fun deletePriceSignal(
        accountId: String,
        signalID: Long,
        handler: TradeFacade.Callback<List<ApiResponse>>
    )

    fun updatePriceAlert(
        accountId: String,
        priceSignal: PriceSignal,
        handler: TradeFacade.Callback<ApiResponse>
    )

    /**
     * The callback's type argument is a star projection, so the result type is left open.
     */
    fun modifyTrade(tradeModification: TradeModification, completionHandler: TradeFacade.Callback<*>)

    /**
     * createOrder takes an OrderParams, and modifyOrder takes an OrderModification, as their
     * request objects.
     */
    fun createOrder(params: OrderParams, handler: TradeFacade.Callback<Order>)

    fun modifyOrder(
        orderModification: OrderModification,
        completionHandler: TradeFacade.Callback<OrderModificationResponse>
    )

    fun getTrades(id: String, handler: TradeFacade.Callback<TradeList<Trade>>)

    /**
     * Returns the cached trades directly instead of through a callback, unlike getTrades.
     */
    fun getCachedTrades(id: String): TradeList<Trade>?

    fun getOrders(id: String, handler: TradeFacade.Callback<TradeList<Order>>)

    /**
     * Cancels one order by its Long id; the callback's result type is Any.
     */
    fun cancelOrder(accountId: String, orderId: Long, handler: TradeFacade.Callback<Any>)

    /**
     * Streams the account's trades under context; unsubscribeTrades takes that same context.
     */
    fun subscribeTrades(
        context: String,
        accountId: String,
        handler: TradeFacade.Callback<TradeList<Trade>>
    )

    /**
     * Streams the account's orders under context; unsubscribeOrders takes that same context.
     */
    fun subscribeOrders(
        context: String,
        accountId: String,
        handler: TradeFacade.Callback<TradeList<Order>>
    )

    /**
     * Sends a PriceSignalRequest, and the callback receives a single ApiResponse.
     */
    fun addPriceSignal(
        accountId: String,
        smaPricingSignalRequest: PriceSignalRequest,
        handler: TradeFacade.Callback<ApiResponse>
    )

    /**
     * These lifecycle calls are keyed by a context string, the same type of key the subscribe
     * methods take.
     */
    fun unsubscribePositions(context: String)

    fun unsubscribeFromPrices(context: String)

    fun unsubscribeCandles(context: String)

    fun removePriceSubscription(context: String)

    fun unsubscribeOrders(context: String)

    fun unsubscribeAccount(context: String)

    fun unsubscribeTrailingStops(context: String)

    fun unsubscribeTrades(context: String)

    fun getAccounts(handler: TradeFacade.Callback<List<FxAccount>>)

    /**
     * The result maps a String key to each Position, and the handler may be null.
     */
    fun getAccountMetrics(
        id: String,
        handler: TradeFacade.Callback<Map<String, Position>>?
    )

    /**
     * Streaming form of getAccountMetrics, registered under context; unsubscribePositions takes
     * that same context.
     */
    fun subscribePositions(
        context: String,
        id: String,
        handler: TradeFacade.Callback<Map<String, Position>>
    )

    /**
     * The callback receives a single Division, not a list.
     */
    fun getDivisions(handler: TradeFacade.Callback<Division>)

    fun patchProfile(
        profileName: String,
        profilePatch: ProfilePatch,
        handler: TradeFacade.Callback<String>
    )

    fun unsubscribePriceAlerts(context: String)

    /**
     * Takes MarketOrderParams rather than the OrderParams that createOrder takes, and the
     * callback's result type is Any.
     */
    fun placeOrder(
        params: MarketOrderParams,
        handler: TradeFacade.Callback<Any>
    )

    /**
     * Returns its two Strings at once, without a callback.
     */
    fun splitInstrumentSymbol(symbol: String): Pair<String, String>
}
