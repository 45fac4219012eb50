/*
 * Serves only the instrument list of an account over HTTP and answers every other client call with
 * a METHOD_NOT_ALLOWED error. fetchInstruments first looks in the per-account list cache inherited
 * from ApiClient and, on a miss, calls loadInstruments, which sends a Volley GET, turns each JSON
 * entry into an Instrument with parse, and fills both the list cache and the name-keyed map before
 * reporting success. fetchInstrumentMap goes through fetchInstruments and re-keys the list by
 * name. The one url is handed to the base class for all three of its URL arguments.
 */
package com.solnofen.fxtrade.sdk.network.openapi

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.solnofen.fxtrade.sdk.Candle
import com.solnofen.fxtrade.sdk.ClosePositionResponse
import com.solnofen.fxtrade.sdk.CloseTradeResponse
import com.solnofen.fxtrade.sdk.DailyAlignment
import com.solnofen.fxtrade.sdk.Division
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.FxClientError
import com.solnofen.fxtrade.sdk.Granularity
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.Order
import com.solnofen.fxtrade.sdk.OrderModificationResponse
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.PriceAlert
import com.solnofen.fxtrade.sdk.PriceSignal
import com.solnofen.fxtrade.sdk.StopLoss
import com.solnofen.fxtrade.sdk.Trade
import com.solnofen.fxtrade.sdk.TradingSide
import com.solnofen.fxtrade.sdk.Utility
import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfile
import com.solnofen.fxtrade.sdk.session.SessionManager
import java.math.BigDecimal
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.ApiResponse
import unnamed.ChartSeries
import unnamed.ClientConfig
import unnamed.CommissionTier
import unnamed.NetworkStack
import unnamed.MarketOrderFill
import unnamed.OrderModification
import unnamed.OrderParams
import unnamed.MarketOrderParams
import unnamed.PollResponse
import unnamed.Position
import unnamed.PriceSignalRequest
import unnamed.ProfilePatch
import unnamed.SolnofenTransaction
import unnamed.SystemInfo
import unnamed.TradeFacade
import unnamed.TradeList
import unnamed.TradeModification

/**
 * The open API network of NetworkHolder: it serves the instrument list (GET {url}/v1/instruments,
 * the fields of OpenRequestKeys). The trading calls of ApiService are not part of this API and
 * answer METHOD_NOT_ALLOWED.
 */
internal class OpenNetworkManager(
    context: Context,
    sessionManager: SessionManager,
    platformType: Int,
    url: String,
    networkStack: NetworkStack?,
) : ApiClient(context, sessionManager, platformType, url, url, url, "", false, networkStack) {

    /**
     * NAME doubles as the session id that getSessionId reports.
     */
    companion object {
        const val NAME = "OpenNetworkManager"
    }

    /** The configuration TradeFacade.notifyListeners last handed to every network (null resets it). */
    @Volatile
    private var clientConfig: ClientConfig? = null

    /**
     * Returns the fixed NAME rather than a per-session value, so every instance reports the same
     * id.
     */
    override fun getSessionId(): String = NAME

    /**
     * The field is volatile, so a configuration set here on one thread is seen by reads on any
     * other; null is stored as given.
     */
    override fun setConfiguration(value: ClientConfig?) {
        clientConfig = value
    }

    /**
     * Completes the callback at once, on the caller's thread and before the method returns, with
     * an error naming the method, e.g. "fetchPrices is not served by the open API"; onSuccess is
     * never called on this path.
     */
    private fun notServed(handler: TradeFacade.Callback<*>, what: String) {
        handler.onError(FxClientError(FxClientError.ErrorCode.METHOD_NOT_ALLOWED, "$what is not served by the open API"))
    }

    /**
     * The account id goes in as a query parameter, e.g. account 101-1 gives
     * {apiUrl}/v1/instruments?accountId=101-1; the caches and callback are touched only once the
     * response arrives.
     */
    private fun loadInstruments(account: FxAccount, handler: TradeFacade.Callback<List<Instrument>>) {
        val accountId = account.accountId()
        val request = object : JsonObjectRequest(Request.Method.GET, "$apiUrl/v1/instruments?accountId=$accountId", null, { json ->
            val instruments = try {
                // getJSONArray throws when the key is missing, and a bad entry throws inside
                // parse; either way the whole list is dropped and the exception goes to onError,
                // so nothing is cached for a partly good response.
                val list = json.getJSONArray(OpenRequestKeys.INSTRUMENTS)
                (0 until list.length()).map { parse(list.getJSONObject(it)) }
            } catch (e: Exception) {
                // also reports the error and still yields null, so the check below skips caching
                // and onSuccess; the handler hears exactly one outcome.
                null.also { handler.onError(e) }
            }
            // An empty array is not null, so an empty list is cached and reported as a success.
            if (instruments != null) {
                // Both caches are written before onSuccess, so a fetchInstruments made from inside
                // the callback is answered from the cache; associateBy keeps the last instrument
                // when two share a name.
                instrumentLists[accountId] = instruments
                instrumentsByAccount[accountId] = instruments.associateBy { it.name }
                handler.onSuccess(instruments)
            }
        }, { error -> handler.onError(toFxClientError(error)) }) {
            // Headers are built each time Volley asks for them, so the token is the one held at
            // send time; a null or empty token sends no Authorization header at all.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["User-Agent"] = userAgent
                val token = sessionManager.sessionToken
                if (!token.isNullOrEmpty()) headers["Authorization"] = "Bearer $token"
                return headers
            }
        }
        // Volley's HTTP cache is bypassed, so each load reaches the server; the only caching is
        // the in-memory maps above.
        request.setShouldCache(false)
        // A 10000 ms timeout with 0 retries and a multiplier of 1 gives a single attempt that
        // fails after ten seconds.
        request.setRetryPolicy(DefaultRetryPolicy(10000, 0, 1f))
        requestQueue.add(request)
    }

    /**
     * The symbol is converted from V20 form by Utility before building; decimal fields are read as
     * strings and parsed by BigDecimal so their digits stay exact, and a missing key or
     * non-numeric text throws to the caller in loadInstruments.
     */
    private fun parse(json: JSONObject): Instrument = Instrument.Builder(Utility.convertInstrumentStringV20ToLegacy(json.getString(OpenRequestKeys.INSTRUMENT)))
        .setDisplayName(json.getString(OpenRequestKeys.DISPLAY_NAME))
        .setPip(BigDecimal(json.getString(OpenRequestKeys.PIP)))
        .setDisplayPrecision(BigDecimal(json.getString(OpenRequestKeys.PRECISION)))
        .setMaxTradeUnits(json.getLong(OpenRequestKeys.MAX_TRADE_UNITS))
        .setMarginRate(BigDecimal(json.getString(OpenRequestKeys.MARGIN_RATE)))
        .setMaxTrailingStop(BigDecimal(json.getString(OpenRequestKeys.MAX_TRAILING_STOP)))
        .setTrailingStopMinimum(BigDecimal(json.getString(OpenRequestKeys.MIN_TRAILING_STOP)))
        .build()

    /**
     * A cached list answers synchronously with no request; nothing here clears the cache, and two
     * calls made before the first response both go to the network.
     */
    override fun fetchInstruments(account: FxAccount, handler: TradeFacade.Callback<List<Instrument>>) {
        instrumentLists[account.accountId()]?.let {
            handler.onSuccess(it)
            return
        }
        loadInstruments(account, handler)
    }

    /**
     * The map is rebuilt from the list on every call rather than read from instrumentsByAccount;
     * errors pass through unchanged.
     */
    override fun fetchInstrumentMap(account: FxAccount, handler: TradeFacade.Callback<Map<String, Instrument>>) {
        fetchInstruments(account, object : TradeFacade.Callback<List<Instrument>> {
            override fun onSuccess(list: List<Instrument>) = handler.onSuccess(list.associateBy { it.name })

            override fun onError(exc: Exception) = handler.onError(exc)
        })
    }

    /**
     * This and every override below reply only through notServed, so callers must handle the error
     * rather than wait for data.
     */
    override fun fetchPrices(instruments: List<String>?, accountId: String?, completionHandler: TradeFacade.Callback<List<Price>>) = notServed(completionHandler, "fetchPrices")

    override fun fetchPositions(id: String?, handler: TradeFacade.Callback<Map<String, Position>>) = notServed(handler, "fetchPositions")

    override fun fetchSpreads(accountId: String?, symbols: Set<String>?, handler: TradeFacade.Callback<TradeList<BigDecimal>>) = notServed(handler, "fetchSpreads")

    /**
     * No request is made, so the requestCanBeIgnored flag has no effect here.
     */
    override fun fetchCandlesSince(accountId: String?, symbol: String?, granularity: Granularity?, candleStartTime: DailyAlignment?, sinceTimeMillis: Long, padEmptyCandles: Boolean, requestCanBeIgnored: Boolean, completionHandler: TradeFacade.Callback<List<Candle>>) = notServed(completionHandler, "fetchCandlesSince")

    override fun adjustTrade(trade: Trade?, unit: Double, accountId: String?, currentPrice: Price?, handler: TradeFacade.Callback<CloseTradeResponse>) = notServed(handler, "adjustTrade")

    override fun fetchTrades(accountId: String?, tradeIds: List<Long>?, handler: TradeFacade.Callback<TradeList<Trade>>) = notServed(handler, "fetchTrades")

    override fun fetchPriceAlerts(accountId: String?, handler: TradeFacade.Callback<HashSet<PriceAlert>>) = notServed(handler, "fetchPriceAlerts")

    override fun closeTrade(trade: Trade?, accountId: String?, currentPrice: Price?, handler: TradeFacade.Callback<CloseTradeResponse>) = notServed(handler, "closeTrade")

    /**
     * Availability is reported as an error, not as false, so a caller that waits only for a
     * boolean never gets one.
     */
    override fun isServiceAvailable(handler: TradeFacade.Callback<Boolean>) = notServed(handler, "isServiceAvailable")

    override fun fetchAccounts(handler: TradeFacade.Callback<List<FxAccount>>) = notServed(handler, "fetchAccounts")

    override fun submitOrderSignal(accountId: String?, signal: PriceSignalRequest?, handler: TradeFacade.Callback<ApiResponse>) = notServed(handler, "submitOrderSignal")

    override fun updateUserProfile(profile: UserProfile?, handler: TradeFacade.Callback<UserProfile>) = notServed(handler, "updateUserProfile")

    override fun fetchUserProfile(profileName: String?, handler: TradeFacade.Callback<UserProfile>) = notServed(handler, "fetchUserProfile")

    override fun fetchUserInfo(handler: TradeFacade.Callback<SystemInfo>) = notServed(handler, "fetchUserInfo")

    override fun fetchSignals(accountId: String?, handler: TradeFacade.Callback<List<ApiResponse>>) = notServed(handler, "fetchSignals")

    override fun fetchVersion(handler: TradeFacade.Callback<String>) = notServed(handler, "fetchVersion")

    override fun submitPriceSignal(accountId: String?, signal: PriceSignal?, handler: TradeFacade.Callback<ApiResponse>) = notServed(handler, "submitPriceSignal")

    override fun fetchPriceAtTime(instrument: String?, timestamp: Long, handler: TradeFacade.Callback<ChartSeries>) = notServed(handler, "fetchPriceAtTime")

    override fun cancelOrder(accountId: String?, orderId: Long, handler: TradeFacade.Callback<Order>) = notServed(handler, "cancelOrder")

    override fun modifyTrade(tradeModification: TradeModification?, handler: TradeFacade.Callback<Trade>) = notServed(handler, "modifyTrade")

    override fun fetchSignal(accountId: String?, signalID: Long, handler: TradeFacade.Callback<List<ApiResponse>>) = notServed(handler, "fetchSignal")

    /**
     * pollRequest is ignored; a poller gets the same error on every tick.
     */
    override fun fetchAccount(id: String?, pollRequest: Boolean, handler: TradeFacade.Callback<FxAccount>) = notServed(handler, "fetchAccount")

    override fun fetchDivision(handler: TradeFacade.Callback<Division>) = notServed(handler, "fetchDivision")

    override fun createOrder(params: MarketOrderParams?, handler: TradeFacade.Callback<com.solnofen.fxtrade.sdk.OpenTradeResponse>) = notServed(handler, "createOrder")

    override fun openTrade(instrument: String?, accountId: String?, side: TradingSide?, units: Double, stoploss: StopLoss?, trailingStop: BigDecimal?, completionHandler: TradeFacade.Callback<MarketOrderFill>) = notServed(completionHandler, "openTrade")

    override fun patchUserProfile(profileName: String?, profilePatch: ProfilePatch?, handler: TradeFacade.Callback<String>) = notServed(handler, "patchUserProfile")

    override fun placeOrder(params: OrderParams?, handler: TradeFacade.Callback<Order>) = notServed(handler, "placeOrder")

    override fun modifyOrder(orderModification: OrderModification?, handler: TradeFacade.Callback<OrderModificationResponse>) = notServed(handler, "modifyOrder")

    override fun closePosition(position: Position?, accountId: String?, currentPrice: Price?, handler: TradeFacade.Callback<ClosePositionResponse>) = notServed(handler, "closePosition")

    override fun fetchCandlesRange(accountId: String?, symbol: String?, granularity: Granularity?, candleStartTime: DailyAlignment?, count: Int, from: String?, to: String?, padEmptyCandles: Boolean, requestCanBeIgnored: Boolean, completionHandler: TradeFacade.Callback<List<Candle>>) = notServed(completionHandler, "fetchCandlesRange")

    override fun fetchCandlesMulti(account: FxAccount?, symbols: List<String>?, granularity: Granularity?, candleStartTime: DailyAlignment?, requestCanBeIgnored: Boolean, completionHandler: TradeFacade.Callback<List<kotlin.Pair<String, Candle>>>) = notServed(completionHandler, "fetchCandlesMulti")

    override fun fetchTradeHistory(accountId: String?, completionHandler: TradeFacade.Callback<PollResponse<Trade>>) = notServed(completionHandler, "fetchTradeHistory")

    override fun fetchOrderHistory(account: FxAccount?, completionHandler: TradeFacade.Callback<PollResponse<Order>>) = notServed(completionHandler, "fetchOrderHistory")

    override fun fetchOrderBook(accountId: String?, instrument: String?, handler: TradeFacade.Callback<List<CommissionTier>>) = notServed(handler, "fetchOrderBook")

    override fun fetchOrders(account: FxAccount?, orderIds: List<Long>?, completionHandler: TradeFacade.Callback<TradeList<Order>>) = notServed(completionHandler, "fetchOrders")

    /**
     * Transactions, like the rest of the trading calls, end in the same METHOD_NOT_ALLOWED error.
     */
    override fun fetchTransactions(accountId: String?, handler: TradeFacade.Callback<TradeList<SolnofenTransaction>>) = notServed(handler, "fetchTransactions")
}
