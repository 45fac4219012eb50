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
 * Most methods deliver results through a TradeFacade.Callback. getPriceNow, getTradeById,
 * buildInstrumentName and getSubscribedInstruments return their results directly instead.
 */
interface TradeApi {
    fun getAccount(id: String, handler: TradeFacade.Callback<FxAccount>)

    fun updateProfile(profile: UserProfile, handler: TradeFacade.Callback<UserProfile>)

    fun getDefaultProfileName(handler: TradeFacade.Callback<String>)

    fun getDivision(handler: TradeFacade.Callback<DivisionDetails>)

    fun getAllAccounts(requestType: RequestType, handler: TradeFacade.Callback<List<FxAccount>>)

    /**
     * The balance arrives wrapped in ApiResponse, while getAccount hands its callback the
     * FxAccount itself.
     */
    fun getBalance(accountId: String, handler: TradeFacade.Callback<ApiResponse<BigDecimal>>)

    fun getAccountPolling(
        id: String,
        polling: Boolean,
        handler: TradeFacade.Callback<FxAccount>
    )

    fun getAccountInContext(context: String, id: String, handler: TradeFacade.Callback<FxAccount>)

    fun getInstrument(symbol: String, accountId: String, handler: TradeFacade.Callback<Instrument>)

    fun getInstrumentList(accountId: String, list: TradeFacade.Callback<List<Instrument>>)

    fun getInstruments(accountId: String, handler: TradeFacade.Callback<Map<String, Instrument>>)

    fun getBalanceInContext(
        context: String,
        accountId: String,
        handler: TradeFacade.Callback<ApiResponse<BigDecimal>>
    )

    /**
     * The accountId parameter is typed as FxAccount, not String, and units is a Double, as in the
     * order methods.
     */
    fun getInstrumentValue(
        accountId: FxAccount,
        instrumentSymbol: String,
        units: Double,
        handler: TradeFacade.Callback<Double>
    )

    fun getCandles(
        accountId: String,
        symbol: String,
        granularity: Granularity,
        startTime: DailyAlignment,
        count: Int,
        padEmptyCandles: Boolean,
        handler: TradeFacade.Callback<List<Candle>>
    )

    /**
     * Takes the same inputs as getCandles plus a context, with the count named points.
     */
    fun getCandlesInContext(
        accountId: String,
        context: String,
        symbol: String,
        granularity: Granularity,
        startTime: DailyAlignment,
        points: Int,
        padEmptyCandles: Boolean,
        handler: TradeFacade.Callback<List<Candle>>
    )

    /**
     * Each result pairs an instrument symbol with one Candle.
     */
    fun getCandlesForInstruments(
        account: FxAccount,
        symbol: List<String>,
        candleStartTime: DailyAlignment,
        handler: TradeFacade.Callback<List<Pair<String, Candle>>>
    )

    fun getTimestampedValue(
        instrument: String,
        timestamp: Long,
        handler: TradeFacade.Callback<ChartSeries>
    )

    /**
     * Returns a nullable Price without a callback, unlike getPriceByType and getPrices.
     */
    fun getPriceNow(symbol: String, accountId: String): Price?

    fun getPriceByType(
        symbol: String,
        requestType: RequestType,
        accountId: String,
        handler: TradeFacade.Callback<Price>
    )

    fun getPrices(
        instruments: List<String>,
        requestType: RequestType,
        accountId: String,
        handler: TradeFacade.Callback<Map<String, Price>>
    )

    fun getPricesInContext(
        context: String,
        instruments: List<String>,
        accountId: String,
        handler: TradeFacade.Callback<Map<String, Price>>
    )

    /**
     * These take only an account id and report no result to the caller.
     */
    fun refreshAccount(accountId: String)

    fun disconnect(accountId: String)

    fun logout(accountId: String)

    fun stopRequest(context: String)

    fun unsubscribeAccount(accountId: String)

    /**
     * Both the set and its elements are nullable, so callers must handle a null set and null
     * entries.
     */
    fun getSubscribedInstruments(accountId: String): Set<Price?>?

    fun unsubscribePrices(accountId: String)

    fun placeStopOrder(
        instrument: String,
        accountId: String,
        side: TradingSide,
        units: Double,
        stopLoss: StopLoss,
        trailingStop: BigDecimal,
        handler: TradeFacade.Callback<StopOrderResponse>
    )

    /**
     * Direction comes from side and size from units; the callback receives a BigDecimal.
     */
    fun placeMarketOrder(
        account: FxAccount,
        instrument: Instrument,
        side: TradingSide,
        units: Double,
        completionHandler: TradeFacade.Callback<BigDecimal>
    )

    fun placeMarketOrderInContext(
        context: String,
        account: FxAccount,
        instrument: Instrument,
        side: TradingSide,
        units: Double,
        completionHandler: TradeFacade.Callback<BigDecimal>
    )

    fun buildInstrumentName(base: String, quote: String): String

    /**
     * Both the full and the partial close require the current Price; the partial form adds the
     * units to close.
     */
    fun closeTrade(
        tradeId: Long,
        currentPrice: Price,
        accountId: String,
        handler: TradeFacade.Callback<CloseTradeResponse>
    )

    fun partiallyCloseTrade(
        tradeId: Long,
        units: Double,
        currentPrice: Price,
        accountId: String,
        handler: TradeFacade.Callback<CloseTradeResponse>
    )

    fun closePosition(
        symbol: String,
        currentPrice: Price,
        accountId: String,
        handler: TradeFacade.Callback<ClosePositionResponse>
    )

    fun getPositions(
        context: String,
        accountId: String,
        handler: TradeFacade.Callback<List<TradeEvent>>
    )

    fun getPendingOrders(accountId: String, handler: TradeFacade.Callback<List<TradeEvent>>)

    fun getSignalOrders(
        accountId: String,
        signalID: Long,
        handler: TradeFacade.Callback<List<TradeEvent>>
    )

    fun getPriceSignal(
        accountId: String,
        priceSignal: PriceSignal,
        handler: TradeFacade.Callback<TradeEvent>
    )

    /**
     * The callback is a star projection, so its result type is not fixed by this signature.
     */
    fun modifyTrade(tradeModification: ModifyTradeRequest, completionHandler: TradeFacade.Callback<*>)

    /**
     * createOrder takes an AccountContext, and modifyOrder takes an AccountSession, as their
     * request objects.
     */
    fun createOrder(params: AccountContext, handler: TradeFacade.Callback<Order>)

    fun modifyOrder(
        orderModification: AccountSession,
        completionHandler: TradeFacade.Callback<OrderModificationResponse>
    )

    fun getTrade(id: String, handler: TradeFacade.Callback<ApiResponse<Trade>>)

    /**
     * Returns the response directly instead of through a callback, unlike getTrade.
     */
    fun getTradeById(id: String): ApiResponse<Trade>

    fun getOrderById(id: String, handler: TradeFacade.Callback<ApiResponse<Order>>)

    fun getOrderStatus(accountId: String, orderId: Long, handler: TradeFacade.Callback<Any>)

    fun getTradeInContext(
        context: String,
        accountId: String,
        handler: TradeFacade.Callback<ApiResponse<Trade>>
    )

    fun getOrderInContext(
        context: String,
        accountId: String,
        handler: TradeFacade.Callback<ApiResponse<Order>>
    )

    fun getSmaPricing(
        accountId: String,
        smaPricingSignalRequest: TradeSignalRequest,
        handler: TradeFacade.Callback<TradeEvent>
    )

    /**
     * These lifecycle calls are keyed by a context string, the same type of key the InContext
     * methods take.
     */
    fun startContext(context: String)

    fun pauseContext(context: String)

    fun flushContext(context: String)

    fun closeContext(context: String)

    fun cancelContext(context: String)

    fun resetContext(context: String)

    fun cancelAll(context: String)

    fun clearContext(context: String)

    fun fetchAccounts(handler: TradeFacade.Callback<List<FxAccount>>)

    fun getAccountMetrics(
        id: String,
        handler: TradeFacade.Callback<Map<String, OrderSpec>>
    )

    fun getAccountMetricsInContext(
        context: String,
        id: String,
        handler: TradeFacade.Callback<Map<String, OrderSpec>>
    )

    fun getDivisionInfo(handler: TradeFacade.Callback<Division>)

    fun patchProfile(
        profileName: String,
        profilePatch: PriceStreamRequest,
        handler: TradeFacade.Callback<String>
    )

    fun cancelRequest(context: String)

    fun submitParams(
        params: PlaceOrderRequest,
        handler: TradeFacade.Callback<Any>
    )
}
