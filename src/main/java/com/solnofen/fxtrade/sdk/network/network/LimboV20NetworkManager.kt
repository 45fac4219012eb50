/*
 * Carries out each trading operation as a REST call: the method builds a path and sometimes a JSON
 * body, sends it through send() on the request queue, and turns the JSON answer into SDK objects
 * with the parse helpers before calling the TradeFacade.Callback. Instrument data is cached per
 * account in instrumentLists and instrumentsByAccount by loadInstruments, and trailingDistance
 * depends on that cache to turn tenths of a pip into price distances. The trade and order polls
 * keep each account's previous snapshot in polledTrades and polledOrders and report what changed
 * through diff(); cancelOrder also reads polledOrders. The fan-out calls, fetchAccounts and
 * fetchCandlesMulti, wait for every answer and report at most one error.
 */
package com.solnofen.fxtrade.sdk.network.network

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.solnofen.fxtrade.sdk.Candle
import com.solnofen.fxtrade.sdk.CandlePrice
import com.solnofen.fxtrade.sdk.ClosePositionResponse
import com.solnofen.fxtrade.sdk.CloseTradeResponse
import com.solnofen.fxtrade.sdk.DailyAlignment
import com.solnofen.fxtrade.sdk.Division
import com.solnofen.fxtrade.sdk.FxAccount
import com.solnofen.fxtrade.sdk.FxClientError
import com.solnofen.fxtrade.sdk.Granularity
import com.solnofen.fxtrade.sdk.GslMode
import com.solnofen.fxtrade.sdk.GslMutability
import com.solnofen.fxtrade.sdk.GuaranteedStopLossOrder
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.OpenTradeResponse
import com.solnofen.fxtrade.sdk.Order
import com.solnofen.fxtrade.sdk.OrderModificationResponse
import com.solnofen.fxtrade.sdk.Price
import com.solnofen.fxtrade.sdk.PriceAlert
import com.solnofen.fxtrade.sdk.PriceRung
import com.solnofen.fxtrade.sdk.PriceSignal
import com.solnofen.fxtrade.sdk.StopLoss
import com.solnofen.fxtrade.sdk.Trade
import com.solnofen.fxtrade.sdk.TradingSide
import com.solnofen.fxtrade.sdk.TradingType
import com.solnofen.fxtrade.sdk.TrailingStop
import com.solnofen.fxtrade.sdk.TransactionType
import com.solnofen.fxtrade.sdk.Utility
import com.solnofen.fxtrade.sdk.network.userprofiles.UserProfile
import com.solnofen.fxtrade.sdk.session.SessionManager
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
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
import unnamed.SmaPriceSignal
import unnamed.SolnofenTransaction
import unnamed.SystemInfo
import unnamed.TradeFacade
import unnamed.TradeList
import unnamed.TradeModification
import unnamed.TrailingStopUpdate

/**
 * The v20 trading network of NetworkHolder: Volley requests on ApiClient's queue against the v20
 * REST paths (/v2/accounts/..., /v2/instruments/.../candles, /v2/users/..., /v3/instruments/.../orderBook)
 * under apiUrl, with the session's bearer token. Errors reach the handler as FxClientError (ApiClient.toFxClientError).
 */
internal class LimboV20NetworkManager(
    context: Context,
    sessionManager: SessionManager,
    platformType: Int,
    url: String,
    streamingUrl: String,
    appVersion: String,
    isTablet: Boolean,
    networkStack: NetworkStack?,
    val authToken: String,
) : ApiClient(context, sessionManager, platformType, url, streamingUrl, url, appVersion, isTablet, networkStack) {

    /**
     * POLL_TIMEOUT_MS is for repeated, poll-driven reads (prices, positions, trade and order
     * polls, spreads, account summaries when polled), so they give up after 5 s. Other requests
     * wait up to 10 s.
     */
    companion object {
        const val NAME = "V20NetworkManager"
        private const val POLL_TIMEOUT_MS = 5000
        private const val TIMEOUT_MS = 10000
    }

    /** The configuration TradeFacade.notifyListeners last handed to every network (null resets it). */
    @Volatile
    private var clientConfig: ClientConfig? = null

    /** The open trades and pending orders seen by the last poll of each account. */
    private val polledTrades = ConcurrentHashMap<String, TradeList<Trade>>()
    /**
     * Keyed by account id. put() returns the previous snapshot, and the polls use it as the
     * baseline for diff(); cancelOrder reads the order map.
     */
    private val polledOrders = ConcurrentHashMap<String, TradeList<Order>>()

    /**
     * Returns the constant NAME, so every instance answers with the same id.
     */
    override fun getSessionId(): String = NAME

    override fun setConfiguration(value: ClientConfig?) {
        clientConfig = value
    }

    // ------------------------------------------------------------------ requests

    private inner class ApiRequest(
        method: Int,
        url: String,
        body: JSONObject?,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener,
        private val priority: Priority,
    ) : JsonObjectRequest(method, url, body, listener, errorListener) {
        /**
         * Volley asks for headers when it sends the request, so the token is read from
         * sessionManager at that moment, not when the request is queued. When the token is null or
         * empty, no Authorization header is sent.
         */
        override fun getHeaders(): MutableMap<String, String> {
            val headers = HashMap<String, String>()
            headers["User-Agent"] = userAgent
            val token = sessionManager.sessionToken
            if (!token.isNullOrEmpty()) headers["Authorization"] = "Bearer $token"
            return headers
        }

        override fun getPriority(): Priority = priority
    }

    /**
     * Each request skips Volley's cache and is sent once: DefaultRetryPolicy(timeoutMs, 0, 1f)
     * allows zero retries, so a timeout goes straight to onError. The handler gets exactly one of
     * onSuccess or onError.
     */
    private fun <T> send(
        method: Int,
        path: String,
        body: JSONObject?,
        handler: TradeFacade.Callback<T>,
        timeoutMs: Int = TIMEOUT_MS,
        priority: Request.Priority = Request.Priority.NORMAL,
        parse: (JSONObject) -> T,
    ) {
        // parse runs inside the response listener. Any exception it throws, such as a missing key
        // or a bad number, reaches onError unwrapped, and the labelled return skips onSuccess.
        // Transport errors go through toFxClientError instead.
        val request = ApiRequest(method, apiUrl + path, body, { json ->
            val result = try {
                parse(json)
            } catch (e: Exception) {
                handler.onError(e)
                return@ApiRequest
            }
            handler.onSuccess(result)
        }, { error -> handler.onError(toFxClientError(error)) }, priority)
        // Responses are never served from Volley's cache, so every poll and read reflects the
        // server at that moment.
        request.setShouldCache(false)
        request.setRetryPolicy(DefaultRetryPolicy(timeoutMs, 0, 1f))
        requestQueue.add(request)
    }

    /**
     * Drops pairs whose value is null and URL-encodes each remaining value's toString(). For
     * example, ("count" to null, "from" to "a b") gives "?from=a+b". The prefix is always added,
     * so all-null pairs still give "?".
     */
    private fun query(vararg pairs: Pair<String, Any?>): String =
        pairs.filter { it.second != null }
            .joinToString("&", prefix = "?") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }

    /**
     * Paths and request bodies use v20 instrument names, while parsed objects carry legacy names;
     * v20() and legacy() convert between the two.
     */
    private fun v20(symbol: String) = Utility.convertInstrumentStringLegacyToV20(symbol)

    private fun legacy(symbol: String) = Utility.convertInstrumentStringV20ToLegacy(symbol)

    /**
     * A missing or JSON-null key gives null instead of throwing. The value is read as a string, so
     * the server's decimal text keeps its exact digits and scale.
     */
    private fun decimal(json: JSONObject, key: String): BigDecimal? =
        if (json.has(key) && !json.isNull(key)) BigDecimal(json.getString(key)) else null

    /**
     * A missing or null timestamp reads as 0, the epoch, instead of failing the parse.
     */
    private fun time(json: JSONObject, key: String): Long =
        if (json.has(key) && !json.isNull(key)) Utility.stringToParsedDate(json.getString(key)).time else 0L

    /**
     * Only negative units mean SELL; zero counts as BUY.
     */
    private fun side(units: Double) = if (units < 0) TradingSide.SELL else TradingSide.BUY

    /**
     * The app gives trailing stops in tenths of a pip (the tickets scale the distance by ten); v20
     * takes a price distance. Null when the instrument's pip is not known yet.
     */
    private fun trailingDistance(accountId: String, symbol: String, tenthsOfPips: BigDecimal?): BigDecimal? {
        // Null and zero pass through unchanged, so exit() in modifyTrade still sees zero as
        // "remove". Any other value is divided by ten before the pip conversion; for example, 25
        // becomes 2.5 pips.
        if (tenthsOfPips == null || tenthsOfPips.signum() == 0) return tenthsOfPips
        // Needs loadInstruments to have filled this account's map first. Until then the result is
        // null, and every caller then leaves the trailing stop out of its request.
        val instrument = instrumentsByAccount[accountId]?.get(symbol) ?: return null
        return instrument.convertPipsToPrice(tenthsOfPips.movePointLeft(1))
    }

    // ------------------------------------------------------------------ parsing

    /**
     * As the polls fill them (CachingFxClient): the app reads a Trade's averagePrice as its P/L
     * (TradeFacade.fetchTradeValue) and its realizedPl as its margin (TradeRowView's marginText).
     */
    private fun parseTrade(json: JSONObject): Trade {
        // The sign of currentUnits gives the side and its absolute value the amount; for example,
        // "-1000" gives SELL 1000.
        val units = json.getString("currentUnits").toDouble()
        val stopLoss = json.optJSONObject("stopLossOrder")?.let { StopLoss(BigDecimal(it.getString("price")), null, false) }
        val trailing = json.optJSONObject("trailingStopLossOrder")?.let {
            // The trailing stop keeps its own order id and distance, and trailingStopValue fills
            // both the third and fifth constructor slots.
            TrailingStop(it.getString("id").toLong(), decimal(it, "distance"), decimal(it, "trailingStopValue"), false, decimal(it, "trailingStopValue"))
        }
        // The take profit is passed as a bare price and the stop loss as a StopLoss. unrealizedPL
        // and marginUsed fill the last two constructor slots.
        return Trade(json.getString("id").toLong(), Math.abs(units), side(units),
            legacy(json.getString("instrument")), time(json, "openTime"), BigDecimal(json.getString("price")),
            json.optJSONObject("takeProfitOrder")?.let { BigDecimal(it.getString("price")) }, stopLoss, trailing,
            decimal(json, "unrealizedPL"), decimal(json, "marginUsed"))
    }

    private fun parseOrder(json: JSONObject): Order {
        val units = json.getString("units").toDouble()
        val side = side(units)
        // Any type other than STOP or MARKET_IF_TOUCHED, including a missing one, becomes LIMIT.
        val type = when (json.optString("type")) {
            "STOP" -> TradingType.STOP
            "MARKET_IF_TOUCHED" -> TradingType.MARKET_IF_TOUCHED
            else -> TradingType.LIMIT
        }
        val bound = decimal(json, "priceBound")
        val stopLoss = json.optJSONObject("stopLossOnFill")?.let { StopLoss(BigDecimal(it.getString("price")), null, false) }
        // An on-fill trailing stop has no order of its own yet, so its id is 0 and it has no
        // current value.
        val trailing = json.optJSONObject("trailingStopLossOnFill")?.let { TrailingStop(0, decimal(it, "distance"), null, false, null) }
        // priceBound goes to the upper slot for a buy and the lower slot for a sell. For example,
        // a buy with bound 1.1050 gets upper 1.1050 and lower null.
        return Order(json.getString("id").toLong(), legacy(json.getString("instrument")), Math.abs(units), side, type,
            time(json, "createTime"), BigDecimal(json.getString("price")),
            json.optJSONObject("takeProfitOnFill")?.let { BigDecimal(it.getString("price")) }, stopLoss, time(json, "gtdTime"),
            if (side == TradingSide.BUY) bound else null, if (side == TradingSide.SELL) bound else null, trailing)
    }

    /**
     * Margin fields default to "0" when absent, and the GSL mode and mutability default to
     * DISABLED and REPLACEABLE. An unknown enum name makes valueOf throw, and send() reports that
     * through onError.
     */
    private fun parseAccount(account: JSONObject): FxAccount = FxAccount.Builder()
        .id(account.getString("id"))
        .name(account.optString("alias", null))
        .accountCurrency(account.getString("currency"))
        .balance(BigDecimal(account.getString("balance")))
        .realizedPl(BigDecimal(account.getString("pl")))
        .unrealizedPl(BigDecimal(account.getString("unrealizedPL")))
        .nav(decimal(account, "NAV"))
        .marginRate(BigDecimal(account.optString("marginRate", "0")))
        .marginUsed(BigDecimal(account.optString("marginUsed", "0")))
        .marginAvailable(BigDecimal(account.optString("marginAvailable", "0")))
        .openTrades(account.getInt("openTradeCount"))
        .openOrders(account.getInt("pendingOrderCount"))
        .version(FxAccount.Version.V20)
        .hedgingEnabled(account.optBoolean("hedgingEnabled", false))
        .guaranteedStopLossOrder(GuaranteedStopLossOrder(GslMode.valueOf(account.optString("guaranteedStopLossOrderMode", "DISABLED")),
            GslMutability.valueOf(account.optString("guaranteedStopLossOrderMutability", "REPLACEABLE"))))
        .build()

    /**
     * Precision and pip are powers of ten built from exponents: displayPrecision 5 gives 0.00001,
     * and pipLocation -4 gives 0.0001. maximumOrderUnits drops any fractional part through
     * toLong().
     */
    private fun parseInstrument(next: JSONObject): Instrument = Instrument.Builder(legacy(next.getString("name")))
        .setMaxTradeUnits(BigDecimal(next.getString("maximumOrderUnits")).toLong())
        .setMarginRate(BigDecimal(next.getString("marginRate")))
        .setDisplayName(next.getString("displayName"))
        .setType(next.optString("type", null))
        .setDisplayPrecision(BigDecimal.ONE.scaleByPowerOfTen(-next.getInt("displayPrecision")))
        .setPip(BigDecimal.ONE.scaleByPowerOfTen(next.getInt("pipLocation")))
        .setTrailingStopMinimum(decimal(next, "minimumTrailingStopDistance"))
        .setMaxTrailingStop(decimal(next, "maximumTrailingStopDistance"))
        .setUnitsPrecision(next.optInt("tradeUnitsPrecision", 0))
        .setMinimumTradeSize(BigDecimal(next.optString("minimumTradeSize", "1")))
        .setMinimumGslDistance(decimal(next, "minimumGuaranteedStopLossDistance"))
        .build()

    private fun parsePrice(json: JSONObject): Price {
        // Bid and ask levels are added in the order the server lists them, each as a price with
        // its liquidity.
        val builder = Price.Builder(legacy(json.getString("instrument")), time(json, "time"))
        val bids = json.getJSONArray("bids")
        for (j in 0 until bids.length()) {
            val rung = bids.getJSONObject(j)
            builder.addBidRung(PriceRung(BigDecimal(rung.getString("price")), rung.getLong("liquidity")))
        }
        val asks = json.getJSONArray("asks")
        for (j in 0 until asks.length()) {
            val rung = asks.getJSONObject(j)
            builder.addAskRung(PriceRung(BigDecimal(rung.getString("price")), rung.getLong("liquidity")))
        }
        builder.setCloseoutBid(BigDecimal(json.getString("closeoutBid")))
        builder.setCloseoutAsk(BigDecimal(json.getString("closeoutAsk")))
        // An answer without a tradeable flag counts as tradeable.
        builder.setTradeable(json.optBoolean("tradeable", true))
        json.optJSONObject("unitsAvailable")?.let {
            builder.setAskUnitsAvailable(it.getString("short").toInt())
            builder.setBidUnitsAvailable(it.getString("long").toInt())
        }
        json.optJSONObject("quoteHomeConversionFactors")?.let {
            builder.setHomeConversionAsk(BigDecimal(it.getString("negativeUnits")))
            builder.setHomeConversionBid(BigDecimal(it.getString("positiveUnits")))
        }
        return builder.build()
    }

    /**
     * Gives null when the component is absent from the candle. Open, high, low and close are read
     * from strings as doubles.
     */
    private fun candlePrice(json: JSONObject?): CandlePrice? = json?.let {
        CandlePrice(it.getString("o").toDouble(), it.getString("h").toDouble(), it.getString("l").toDouble(), it.getString("c").toDouble())
    }

    /**
     * The time string is kept as sent. A candle without volume or complete reads as volume 0 and
     * not complete.
     */
    private fun parseCandles(json: JSONObject): List<Candle> {
        val list = json.getJSONArray("candles")
        return (0 until list.length()).map {
            val candle = list.getJSONObject(it)
            Candle(candle.getString("time"), candlePrice(candle.optJSONObject("bid")), candlePrice(candle.optJSONObject("ask")),
                candlePrice(candle.optJSONObject("mid")), candle.optLong("volume"), candle.optBoolean("complete"))
        }
    }

    /**
     * A type that V20TransactionTypeReason recognises gets a builder with the mapped reason. An
     * unrecognised type keeps the raw type string and the batch id instead.
     */
    private fun parseTransaction(accountId: String, json: JSONObject): SolnofenTransaction {
        val type = json.optString("type", null)
        // optString with a null fallback gives null for a missing key, so the fill reason is used
        // only when "reason" is absent.
        val reason = json.optString("reason", null) ?: json.optString("fillReason", null)
        val transactionType = V20TransactionTypeReason.getTransactionType(type)
        val builder = if (transactionType != TransactionType.UNKNOWN) {
            SolnofenTransaction.Builder(json.getString("id").toLong(), transactionType, V20TransactionTypeReason.getExecuteReason(reason))
        } else {
            SolnofenTransaction.Builder(json.getString("id").toLong(), json.optString("batchID", null), type)
        }
        builder.accountId = accountId
        builder.batchId = json.optString("batchID", null)
        builder.instrument = json.optString("instrument", null)?.let { legacy(it) }
        // Missing units read as zero, and zero leaves the side unset; the stored units are always
        // unsigned.
        val units = json.optString("units", "0").toDouble()
        if (units != 0.0) builder.side = side(units)
        builder.units = Math.abs(units)
        builder.timestampMillis = time(json, "time")
        builder.price = decimal(json, "price")
        builder.profitLoss = decimal(json, "pl")
        builder.interest = decimal(json, "financing")
        builder.amount = decimal(json, "accountBalance")
        builder.orderLink = json.optString("orderID", "0").toLong()
        // When tradeOpened is present, its tradeID is used, or 0 if it has none. Otherwise the
        // top-level tradeID is used, or 0.
        builder.tradeLink = json.optJSONObject("tradeOpened")?.optString("tradeID", "0")?.toLong()
            ?: json.optString("tradeID", "0").toLong()
        return builder.build()
    }

    /**
     * Spread into the candle query. LOCAL_MIDNIGHT reads the device zone at call time, as
     * DailyAlignment.getTimeZone() does.
     */
    private fun alignment(candleStartTime: DailyAlignment): Array<Pair<String, Any?>> = when (candleStartTime) {
        DailyAlignment.NEW_YORK_17H -> arrayOf("dailyAlignment" to 17, "alignmentTimezone" to "America/New_York")
        DailyAlignment.NEW_YORK_MIDNIGHT -> arrayOf("dailyAlignment" to 0, "alignmentTimezone" to "America/New_York")
        DailyAlignment.LOCAL_MIDNIGHT -> arrayOf("dailyAlignment" to 0, "alignmentTimezone" to TimeZone.getDefault().id)
    }

    /**
     * Requests that may be dropped go at LOW priority, so Volley dispatches waiting NORMAL
     * requests ahead of them.
     */
    private fun priority(requestCanBeIgnored: Boolean) =
        if (requestCanBeIgnored) Request.Priority.LOW else Request.Priority.NORMAL

    // ------------------------------------------------------------------ accounts and user

    override fun fetchAccounts(handler: TradeFacade.Callback<List<FxAccount>>) {
        // Works in two stages: first the list of account ids, then one summary request per id, all
        // in flight together. The parse step only extracts the id strings.
        send(Request.Method.GET, "/v2/accounts", null, object : TradeFacade.Callback<List<String>> {
            override fun onSuccess(ids: List<String>) {
                // With no ids nothing is fanned out, so success must be reported here; otherwise
                // no callback would ever fire.
                if (ids.isEmpty()) {
                    handler.onSuccess(emptyList())
                    return
                }
                // Each summary is stored at its id's index, so the final list keeps the server's
                // order whatever order the answers arrive in.
                val accounts = arrayOfNulls<FxAccount>(ids.size)
                val left = AtomicInteger(ids.size)
                // Only the first error is reported. A failed fetch never decrements left, so no
                // success can follow it; for example, with three ids answering ok, error, ok, left
                // stays at 1 and only onError fires.
                val failed = java.util.concurrent.atomic.AtomicBoolean(false)
                ids.forEachIndexed { index, id ->
                    fetchAccount(id, false, object : TradeFacade.Callback<FxAccount> {
                        override fun onSuccess(account: FxAccount) {
                            accounts[index] = account
                            if (left.decrementAndGet() == 0 && !failed.get()) handler.onSuccess(accounts.filterNotNull())
                        }

                        override fun onError(exc: Exception) {
                            if (failed.compareAndSet(false, true)) handler.onError(exc)
                        }
                    })
                }
            }

            override fun onError(exc: Exception) = handler.onError(exc)
        }) { json ->
            val list = json.getJSONArray("accounts")
            (0 until list.length()).map { list.getString(it) }
        }
    }

    /**
     * Poll-driven summaries use the shorter poll timeout; the fan-out in fetchAccounts passes
     * false and gets the normal one.
     */
    override fun fetchAccount(id: String, pollRequest: Boolean, handler: TradeFacade.Callback<FxAccount>) {
        send(Request.Method.GET, "/v2/accounts/$id/summary", null, handler,
            if (pollRequest) POLL_TIMEOUT_MS else TIMEOUT_MS) { json -> parseAccount(json.getJSONObject("account")) }
    }

    private fun <T> fetchUser(handler: TradeFacade.Callback<T>, read: (JSONObject) -> T) {
        // The three user calls below share this one GET of the user summary and differ only in the
        // field they read from "user".
        send(Request.Method.GET, "/v2/users/@/summary", null, handler) { json -> read(json.getJSONObject("user")) }
    }

    override fun isServiceAvailable(handler: TradeFacade.Callback<Boolean>) {
        // The answer is the user's FIFO flag, false when absent.
        fetchUser(handler) { user -> user.optBoolean("FIFO", false) }
    }

    override fun fetchDivision(handler: TradeFacade.Callback<Division>) {
        // divisionAbbreviation must be numeric text. A non-number throws NumberFormatException,
        // which reaches onError; an unknown number maps to Division.NONE.
        fetchUser(handler) { user -> Division.fromId(user.getString("divisionAbbreviation").toInt()) }
    }

    override fun fetchUserInfo(handler: TradeFacade.Callback<SystemInfo>) {
        // get() then toString() accepts the user id whether it comes as a JSON number or a string.
        fetchUser(handler) { user -> SystemInfo(user.get("userID").toString()) }
    }

    // ------------------------------------------------------------------ instruments and prices

    private fun loadInstruments(account: FxAccount, handler: TradeFacade.Callback<List<Instrument>>) {
        val accountId = account.accountId()
        // Both caches are written inside the parse step, before the handler runs, so
        // fetchInstrumentMap's callback can read instrumentsByAccount at once.
        send(Request.Method.GET, "/v2/accounts/$accountId/instruments", null, handler) { json ->
            val list = json.getJSONArray("instruments")
            val instruments = (0 until list.length()).map { parseInstrument(list.getJSONObject(it)) }
            // The list is the account's default instruments (isDefaultSymbol, as V20NetworkManager keeps them); the map holds all.
            instrumentLists[accountId] = instruments.filterIndexed { i, _ -> list.getJSONObject(i).optBoolean("isDefaultSymbol") }
            // Index i in instruments matches index i in the JSON array, because both come from the
            // same range, which is what lets the filter above read the flag by index. The map is
            // keyed by legacy name.
            instrumentsByAccount[accountId] = instruments.associateBy { it.name }
            instrumentLists[accountId]!!
        }
    }

    override fun fetchInstruments(account: FxAccount, handler: TradeFacade.Callback<List<Instrument>>) {
        // A cached list is answered at once on the caller's thread, with no request.
        instrumentLists[account.accountId()]?.let {
            handler.onSuccess(it)
            return
        }
        loadInstruments(account, handler)
    }

    override fun fetchInstrumentMap(account: FxAccount, handler: TradeFacade.Callback<Map<String, Instrument>>) {
        instrumentsByAccount[account.accountId()]?.let {
            handler.onSuccess(it)
            return
        }
        loadInstruments(account, object : TradeFacade.Callback<List<Instrument>> {
            // Answers the full map of the account's instruments, not the default-only list that
            // loadInstruments passes on.
            override fun onSuccess(list: List<Instrument>) = handler.onSuccess(instrumentsByAccount[account.accountId()]!!)

            override fun onError(exc: Exception) = handler.onError(exc)
        })
    }

    override fun fetchPrices(instruments: List<String>, accountId: String, completionHandler: TradeFacade.Callback<List<Price>>) {
        // The symbols are joined comma-separated in v20 form, and query() then encodes the whole
        // string as one value.
        val symbols = instruments.joinToString(",") { v20(it) }
        // A single invalid instrument fails the whole batch: the IllegalArgumentException thrown
        // in parse reaches onError, and no prices are delivered.
        send(Request.Method.GET, "/v2/accounts/$accountId/pricing" + query("instruments" to symbols), null,
            completionHandler, POLL_TIMEOUT_MS) { json ->
            val list = json.getJSONArray("prices")
            (0 until list.length()).map { list.getJSONObject(it) }.map { price ->
                if (price.getString("status") == "invalid") throw IllegalArgumentException("invalid instrument " + price.getString("instrument"))
                parsePrice(price)
            }
        }
    }

    // ------------------------------------------------------------------ candles

    /** The caller (CachingFxClient) hands in whether empty candles are hidden: the others are padded in. */
    override fun fetchCandlesRange(accountId: String, symbol: String, granularity: Granularity, candleStartTime: DailyAlignment, count: Int, from: String?, to: String?, hideEmptyCandles: Boolean, requestCanBeIgnored: Boolean, completionHandler: TradeFacade.Callback<List<Candle>>) {
        // "price" to "BAM" pairs with parseCandles, which reads the bid, ask and mid components.
        // count is nulled when both from and to are set, so query() leaves it out. padEmptyCandles
        // is the inverse of hideEmptyCandles.
        val path = "/v2/instruments/${v20(symbol)}/candles" + query("price" to "BAM", "granularity" to granularity.name,
            "count" to if (from != null && to != null) null else count, "from" to from, "to" to to, *alignment(candleStartTime),
            "padEmptyCandles" to !hideEmptyCandles)
        // Only the priority comes from requestCanBeIgnored; the timeout stays the default.
        send(Request.Method.GET, path, null, completionHandler, priority = priority(requestCanBeIgnored)) { parseCandles(it) }
    }

    override fun fetchCandlesSince(accountId: String, symbol: String, granularity: Granularity, candleStartTime: DailyAlignment, sinceTimeMillis: Long, hideEmptyCandles: Boolean, requestCanBeIgnored: Boolean, completionHandler: TradeFacade.Callback<List<Candle>>) {
        // The window runs from sinceTimeMillis to the current time, both as RFC strings. The count
        // of 0 is never sent, because both bounds are given.
        fetchCandlesRange(accountId, symbol, granularity, candleStartTime, 0, Utility.dateToRFCString(Date(sinceTimeMillis)),
            Utility.dateToRFCString(Date()), hideEmptyCandles, requestCanBeIgnored, completionHandler)
    }

    /**
     * Sends one request per symbol for its latest candle, all in flight together. The result
     * lists, in input order, each symbol that got a candle; any error reports once and suppresses
     * success.
     */
    override fun fetchCandlesMulti(account: FxAccount, symbols: List<String>, granularity: Granularity, candleStartTime: DailyAlignment, requestCanBeIgnored: Boolean, completionHandler: TradeFacade.Callback<List<kotlin.Pair<String, Candle>>>) {
        // An empty list must answer here, because with no requests the counter would never reach
        // zero.
        if (symbols.isEmpty()) {
            completionHandler.onSuccess(emptyList())
            return
        }
        val latest = arrayOfNulls<Candle>(symbols.size)
        val left = AtomicInteger(symbols.size)
        val failed = java.util.concurrent.atomic.AtomicBoolean(false)
        symbols.forEachIndexed { index, symbol ->
            fetchCandlesRange(account.accountId(), symbol, granularity, candleStartTime, 1, null, null, false, requestCanBeIgnored,
                object : TradeFacade.Callback<List<Candle>> {
                    override fun onSuccess(candles: List<Candle>) {
                        // lastOrNull leaves the slot null when a symbol returns no candles, and
                        // mapNotNull then leaves that symbol out of the result.
                        latest[index] = candles.lastOrNull()
                        if (left.decrementAndGet() == 0 && !failed.get()) {
                            completionHandler.onSuccess(symbols.indices.mapNotNull { i -> latest[i]?.let { symbols[i] to it } })
                        }
                    }

                    override fun onError(exc: Exception) {
                        if (failed.compareAndSet(false, true)) completionHandler.onError(exc)
                    }
                })
        }
    }

    // ------------------------------------------------------------------ positions and trades

    override fun fetchPositions(id: String, handler: TradeFacade.Callback<Map<String, Position>>) {
        // Builds one entry per instrument, keyed by legacy symbol, from the long and short sides
        // of each open position.
        send(Request.Method.GET, "/v2/accounts/$id/openPositions", null, handler, POLL_TIMEOUT_MS) { json ->
            val list = json.getJSONArray("positions")
            val positions = HashMap<String, Position>()
            for (i in 0 until list.length()) {
                val position = list.getJSONObject(i)
                val symbol = legacy(position.getString("instrument"))
                val long = position.getJSONObject("long")
                val short = position.getJSONObject("short")
                val longUnits = long.optString("units", "0").toDouble()
                // The short side's units come signed negative, so the absolute value is taken
                // before netting.
                val shortUnits = Math.abs(short.optString("units", "0").toDouble())
                // A hedged position nets its two sides; the entry price is that of the larger side.
                val net = longUnits - shortUnits
                // For example, long 1000 and short 300 give net 700, BUY at the long average
                // price; long 200 and short 500 give net -300, SELL 300 at the short average
                // price. A missing price becomes zero.
                val entry = if (net >= 0) decimal(long, "averagePrice") else decimal(short, "averagePrice")
                positions[symbol] = Position(symbol, side(net), Math.abs(net), entry ?: BigDecimal.ZERO)
            }
            positions
        }
    }

    override fun closePosition(position: Position, accountId: String, currentPrice: Price?, handler: TradeFacade.Callback<ClosePositionResponse>) {
        val body = JSONObject()
        // Closes all units of the one side the position reports; for example, a SELL position
        // sends {"shortUnits":"ALL"}.
        body.put(if (position.side == TradingSide.BUY) "longUnits" else "shortUnits", "ALL")
        send(Request.Method.PUT, "/v2/accounts/$accountId/positions/${v20(position.instrument)}/close", body, handler) { json ->
            var trades = 0
            var units = 0.0
            var value = BigDecimal.ZERO
            // Either fill transaction may be absent. Each present one adds its count of closed
            // trades, its unsigned units and its price-weighted value.
            for (key in listOf("longOrderFillTransaction", "shortOrderFillTransaction")) {
                val fill = json.optJSONObject(key) ?: continue
                trades += fill.optJSONArray("tradesClosed")?.length() ?: 0
                val filled = Math.abs(fill.getString("units").toDouble())
                units += filled
                value = value.add(BigDecimal(fill.getString("price")).multiply(BigDecimal.valueOf(filled)))
            }
            // The close price is the unit-weighted average, rounded HALF_UP to 6 places. For
            // example, 100 at 1.2 and 300 at 1.3 give 510 / 400 = 1.275. Zero units give a price
            // of zero instead of dividing by zero.
            ClosePositionResponse(trades, units, if (units == 0.0) BigDecimal.ZERO else value.divide(BigDecimal.valueOf(units), 6, java.math.RoundingMode.HALF_UP))
        }
    }

    override fun fetchTrades(accountId: String, tradeIds: List<Long>?, handler: TradeFacade.Callback<TradeList<Trade>>) {
        // A null tradeIds drops the parameter and reads every open trade; a list is sent as
        // "1,2,3", encoded as one value.
        send(Request.Method.GET, "/v2/accounts/$accountId/trades" + query("trade_ids" to tradeIds?.joinToString(",")), null, handler) { json ->
            tradeList(json.getJSONArray("trades"))
        }
    }

    private fun tradeList(list: JSONArray): TradeList<Trade> {
        val trades = TradeList<Trade>()
        for (i in 0 until list.length()) {
            val trade = parseTrade(list.getJSONObject(i))
            // Keyed by trade id so that callers such as modifyTrade can look a trade up with
            // get().
            trades.put(trade.tradeId, trade)
        }
        return trades
    }

    /**
     * Collects each open trade's trailingStopValue keyed by trade id. An empty symbols set means
     * every instrument, and trades without a trailing stop or a value are skipped.
     */
    override fun fetchSpreads(accountId: String, symbols: Set<String>, handler: TradeFacade.Callback<TradeList<BigDecimal>>) {
        send(Request.Method.GET, "/v2/accounts/$accountId/trades", null, handler, POLL_TIMEOUT_MS) { json ->
            val values = TradeList<BigDecimal>()
            val list = json.getJSONArray("trades")
            for (i in 0 until list.length()) {
                val trade = list.getJSONObject(i)
                if (symbols.isNotEmpty() && legacy(trade.getString("instrument")) !in symbols) continue
                val value = trade.optJSONObject("trailingStopLossOrder")?.let { decimal(it, "trailingStopValue") } ?: continue
                values.put(trade.getString("id").toLong(), value)
            }
            values
        }
    }

    override fun openTrade(instrument: String, accountId: String, side: TradingSide, units: Double, stoploss: StopLoss?, trailingStop: BigDecimal?, completionHandler: TradeFacade.Callback<MarketOrderFill>) {
        val order = JSONObject()
        order.put("type", "MARKET")
        order.put("instrument", v20(instrument))
        // The sign carries the side; for example, SELL 1000.0 becomes "-1000". stripTrailingZeros
        // and toPlainString keep out both "1000.0" and exponent forms such as "1E+3".
        order.put("units", BigDecimal.valueOf(if (side == TradingSide.SELL) -units else units).stripTrailingZeros().toPlainString())
        // A stop loss with a null or zero price is left out.
        stoploss?.price?.takeIf { it.signum() != 0 }?.let { order.put("stopLossOnFill", JSONObject().put("price", it.toPlainString())) }
        // The trailing stop is sent only when the pip size is known and the converted distance is
        // not zero.
        trailingDistance(accountId, instrument, trailingStop)?.takeIf { it.signum() != 0 }?.let { order.put("trailingStopLossOnFill", JSONObject().put("distance", it.toPlainString())) }
        send(Request.Method.POST, "/v2/accounts/$accountId/orders", JSONObject().put("order", order), completionHandler) { json ->
            val fill = json.getJSONObject("orderFillTransaction")
            // When the fill opened no trade, the fill transaction's own id is reported in its
            // place.
            val tradeId = fill.optJSONObject("tradeOpened")?.getString("tradeID")?.toLong() ?: fill.getString("id").toLong()
            val fullPrice = fill.optJSONObject("fullPrice")
            val price = fill.getString("price").toDouble()
            // Bid and ask are the first rung of fullPrice when it is present; otherwise both fall
            // back to the fill price.
            MarketOrderFill(
                fullPrice?.optJSONArray("bids")?.optJSONObject(0)?.getString("price")?.toDouble() ?: price,
                fullPrice?.optJSONArray("asks")?.optJSONObject(0)?.getString("price")?.toDouble() ?: price,
                Math.abs(fill.getString("units").toDouble()), tradeId, time(fill, "time"), fill.optString("type"))
        }
    }

    private fun closeResponse(json: JSONObject): CloseTradeResponse {
        val fill = json.getJSONObject("orderFillTransaction")
        // The first entry in tradesClosed is used; when that is absent, tradeReduced is required,
        // and without either the parse throws to onError.
        val closed = fill.optJSONArray("tradesClosed")?.optJSONObject(0) ?: fill.getJSONObject("tradeReduced")
        val units = fill.getString("units").toDouble()
        // The side is the reverse of the fill's side. For example, fill units -1000 give SELL,
        // reported as BUY 1000.
        return CloseTradeResponse(closed.getString("tradeID").toLong(), BigDecimal(fill.getString("price")),
            BigDecimal(fill.getString("pl")), legacy(fill.getString("instrument")), TradingSide.getReverse(side(units)),
            Math.abs(units), Date(time(fill, "time")))
    }

    override fun closeTrade(trade: Trade, accountId: String, currentPrice: Price?, handler: TradeFacade.Callback<CloseTradeResponse>) {
        // With no body the whole trade is closed; adjustTrade sends units for a partial close on
        // the same path.
        send(Request.Method.PUT, "/v2/accounts/$accountId/trades/${trade.tradeId}/close", null, handler) { closeResponse(it) }
    }

    override fun adjustTrade(trade: Trade, unit: Double, accountId: String, currentPrice: Price?, handler: TradeFacade.Callback<CloseTradeResponse>) {
        // Units are sent as given in plain form, for example 500.0 as "500".
        val body = JSONObject().put("units", BigDecimal.valueOf(unit).stripTrailingZeros().toPlainString())
        send(Request.Method.PUT, "/v2/accounts/$accountId/trades/${trade.tradeId}/close", body, handler) { closeResponse(it) }
    }

    /**
     * Sends only the exits the modification sets, then reads the trade again by id, so the handler
     * gets the server's copy after the change rather than the request's values.
     */
    override fun modifyTrade(tradeModification: TradeModification, handler: TradeFacade.Callback<Trade>) {
        val trade = tradeModification.trade
        val accountId = tradeModification.account.accountId()
        val body = JSONObject()
        // A StopLoss with no price is sent as zero, which exit() turns into removing the stop
        // loss.
        exit(body, "stopLoss", "price", tradeModification.stopLoss?.let { it.price ?: BigDecimal.ZERO })
        exit(body, "takeProfit", "price", tradeModification.takeProfit)
        exit(body, "trailingStopLoss", "distance", trailingDistance(accountId, trade.instrument, tradeModification.trailingStop))
        send(Request.Method.PUT, "/v2/accounts/$accountId/trades/${trade.tradeId}/orders", body, object : TradeFacade.Callback<Unit> {
            override fun onSuccess(result: Unit) {
                fetchTrades(accountId, listOf(trade.tradeId), object : TradeFacade.Callback<TradeList<Trade>> {
                    override fun onSuccess(trades: TradeList<Trade>) {
                        val modified = trades.get(trade.tradeId)
                        // A trade missing from the re-read answers TRADE_NOT_FOUND, even though
                        // the modify itself succeeded.
                        if (modified == null) handler.onError(FxClientError(FxClientError.ErrorCode.TRADE_NOT_FOUND, "Trade ${trade.tradeId}"))
                        else handler.onSuccess(modified)
                    }

                    override fun onError(exc: Exception) = handler.onError(exc)
                })
            }

            // The empty parse lambda ignores the modify answer's body; the re-read supplies the
            // result.
            override fun onError(exc: Exception) = handler.onError(exc)
        }) { }
    }

    /** A trade exit in a modify body: null leaves it, zero removes it, another value sets it. */
    private fun exit(body: JSONObject, field: String, key: String, value: BigDecimal?) {
        if (value == null) return
        // For example, a stopLoss of 0 writes "stopLoss": null, while 1.2 writes {"price":"1.2"}.
        body.put(field, if (value.signum() == 0) JSONObject.NULL else JSONObject().put(key, value.toPlainString()))
    }

    // ------------------------------------------------------------------ orders

    private fun orderBody(instrument: String, side: TradingSide?, units: Double, price: BigDecimal?, expiry: Date?,
                          stopLoss: BigDecimal?, takeProfit: BigDecimal?, trailingStop: BigDecimal?,
                          upperBound: BigDecimal?, lowerBound: BigDecimal?, currentPrice: BigDecimal?): JSONObject {
        val order = JSONObject()
        // The absolute value is taken before the side's sign is applied, so callers may pass units
        // of either sign; a null side counts as a buy.
        val signed = if (side == TradingSide.SELL) -Math.abs(units) else Math.abs(units)
        order.put("instrument", v20(instrument))
        order.put("units", BigDecimal.valueOf(signed).stripTrailingZeros().toPlainString())
        price?.let { order.put("price", it.toPlainString()) }
        // A buy below the market (or a sell above it) waits as a limit; the other way it is a stop.
        val type = if (price == null || currentPrice == null) "LIMIT"
        else if ((signed > 0) == (price < currentPrice)) "LIMIT" else "STOP"
        // For example, a buy at 1.10 with an ask of 1.12 gives LIMIT, a buy at 1.15 gives STOP,
        // and a sell at 1.15 above a bid of 1.12 gives LIMIT. Without a market price it is LIMIT.
        order.put("type", type)
        // An expiry at or before the epoch means good till cancelled; any later time makes the
        // order good till that time.
        if (expiry != null && expiry.time > 0) {
            order.put("timeInForce", "GTD")
            order.put("gtdTime", Utility.dateToRFCString(expiry))
        } else {
            order.put("timeInForce", "GTC")
        }
        (if (signed > 0) upperBound else lowerBound)?.let { order.put("priceBound", it.toPlainString()) }
        // A zero stop loss, take profit or trailing distance is left out, like a null one.
        stopLoss?.takeIf { it.signum() != 0 }?.let { order.put("stopLossOnFill", JSONObject().put("price", it.toPlainString())) }
        takeProfit?.takeIf { it.signum() != 0 }?.let { order.put("takeProfitOnFill", JSONObject().put("price", it.toPlainString())) }
        trailingStop?.takeIf { it.signum() != 0 }?.let { order.put("trailingStopLossOnFill", JSONObject().put("distance", it.toPlainString())) }
        // The order is wrapped under "order", the shape both the POST and the PUT on the orders
        // paths send.
        return JSONObject().put("order", order)
    }

    private fun createdOrder(json: JSONObject): Order {
        val created = json.getJSONObject("orderCreateTransaction")
        return parseOrderTransaction(created)
    }

    /** An order as its create transaction describes it (same fields as a pending order). */
    private fun parseOrderTransaction(created: JSONObject): Order {
        // Works on a copy, so the transaction object from the answer is left unchanged. A missing
        // createTime is filled from "time", and a missing price from "0", because parseOrder
        // requires both.
        val copy = JSONObject(created.toString())
        if (!copy.has("createTime")) copy.put("createTime", created.optString("time"))
        if (!copy.has("price")) copy.put("price", "0")
        return parseOrder(copy)
    }

    /** The market price is read first: the order waits as a limit or a stop by the side of it its price lies. */
    override fun placeOrder(params: OrderParams, handler: TradeFacade.Callback<Order>) {
        // Two requests in sequence: first the current price, then the POST. A failed price read
        // answers onError, and no order is sent.
        val accountId = params.account.accountId()
        fetchPrices(listOf(params.instrument), accountId, object : TradeFacade.Callback<List<Price>> {
            override fun onSuccess(prices: List<Price>) {
                // The market price is the ask for a buy and the bid for a sell. With no price
                // returned it is null, and orderBody then falls back to LIMIT.
                val market = prices.firstOrNull()?.let { if (params.side == TradingSide.SELL) it.bidPrice else it.askPrice }
                send(Request.Method.POST, "/v2/accounts/$accountId/orders",
                    orderBody(params.instrument, params.side, params.units, params.price, params.expiry, params.stopLoss?.price,
                        params.takeProfitPrice, trailingDistance(accountId, params.instrument, params.trailingStop),
                        params.upperBound, params.lowerBound, market),
                    handler) { createdOrder(it) }
            }

            override fun onError(exc: Exception) = handler.onError(exc)
        })
    }

    override fun createOrder(params: MarketOrderParams, handler: TradeFacade.Callback<OpenTradeResponse>) {
        val order = JSONObject()
        order.put("type", "MARKET")
        order.put("instrument", v20(params.instrument))
        // The sign of params.units is sent unchanged; nothing here applies a side.
        order.put("units", BigDecimal.valueOf(params.units).stripTrailingZeros().toPlainString())
        // For the stop loss and take profit, a non-zero price wins over a distance, and a zero
        // value counts as absent.
        params.stopLossPrice?.takeIf { it.signum() != 0 }?.let { order.put("stopLossOnFill", JSONObject().put("price", it.toPlainString())) }
            ?: params.stopLossDistance?.takeIf { it.signum() != 0 }?.let { order.put("stopLossOnFill", JSONObject().put("distance", it.toPlainString())) }
        params.takeProfitPrice?.takeIf { it.signum() != 0 }?.let { order.put("takeProfitOnFill", JSONObject().put("price", it.toPlainString())) }
            ?: params.takeProfitDistance?.takeIf { it.signum() != 0 }?.let { order.put("takeProfitOnFill", JSONObject().put("distance", it.toPlainString())) }
        trailingDistance(params.accountId, params.instrument, params.trailingStopDistance)?.takeIf { it.signum() != 0 }?.let { order.put("trailingStopLossOnFill", JSONObject().put("distance", it.toPlainString())) }
        send(Request.Method.POST, "/v2/accounts/${params.accountId}/orders", JSONObject().put("order", order), handler) { json ->
            val fill = json.getJSONObject("orderFillTransaction")
            val units = fill.getString("units").toDouble()
            val opened = fill.optJSONObject("tradeOpened")
            val closed = fill.optJSONArray("tradesClosed")
            // The trade id falls back to the fill id when no trade opened. Margin comes from
            // tradeOpened, and the closed trade ids come from tradesClosed. The last argument is
            // true only when a trade opened.
            OpenTradeResponse(opened?.getString("tradeID")?.toLong() ?: fill.getString("id").toLong(), BigDecimal(fill.getString("price")),
                legacy(fill.getString("instrument")), side(units), Date(time(fill, "time")), Math.abs(units),
                opened?.let { decimal(it, "marginUsed") },
                closed?.let { trades -> (0 until trades.length()).map { trades.getJSONObject(it).getString("tradeID").toLong() } },
                opened != null)
        }
    }

    override fun modifyOrder(orderModification: OrderModification, handler: TradeFacade.Callback<OrderModificationResponse>) {
        val old = orderModification.order
        // An expiry of 0 or less becomes null, which orderBody sends as good till cancelled.
        val expiry = orderModification.expiry.takeIf { it > 0 }?.let { Date(it) }
        // Units of -1 leave the order's units (its price slot) unchanged.
        val body = orderBody(old.instrument, old.side, orderModification.units.takeIf { it >= 0 } ?: old.price, orderModification.price, expiry,
            orderModification.stopLoss?.price, orderModification.takeProfit,
            trailingDistance(orderModification.account.accountId(), old.instrument, orderModification.trailingStop),
            orderModification.upperBound, orderModification.lowerBound, null)
        // orderBody's type is overwritten with the order's existing type, because no market price
        // is passed in to choose one.
        body.getJSONObject("order").put("type", if (old.tradingType == TradingType.STOP) "STOP"
            else if (old.tradingType == TradingType.MARKET_IF_TOUCHED) "MARKET_IF_TOUCHED" else "LIMIT")
        // The answer pairs the id of the cancelled old order with the new order parsed from
        // orderCreateTransaction.
        send(Request.Method.PUT, "/v2/accounts/${orderModification.account.accountId()}/orders/${old.tradeId}", body, handler) { json ->
            OrderModificationResponse(json.getJSONObject("orderCancelTransaction").getString("orderID").toLong(), createdOrder(json))
        }
    }

    override fun cancelOrder(accountId: String, orderId: Long, handler: TradeFacade.Callback<Order>) {
        // Read before sending, from the last order poll. If that poll did not see this order, the
        // answer is an Order holding only the cancelled id.
        val known = polledOrders[accountId]?.get(orderId)
        send(Request.Method.PUT, "/v2/accounts/$accountId/orders/$orderId/cancel", null, handler) { json ->
            known ?: Order.Builder().setId(json.getJSONObject("orderCancelTransaction").getString("orderID").toLong()).build()
        }
    }

    override fun fetchOrders(account: FxAccount, orderIds: List<Long>?, completionHandler: TradeFacade.Callback<TradeList<Order>>) {
        // Filters on the client. Requested ids that are not pending are left out of the answer,
        // and they cause no error.
        send(Request.Method.GET, "/v2/accounts/${account.accountId()}/pendingOrders", null, completionHandler) { json ->
            val orders = orderList(json.getJSONArray("orders"))
            if (orderIds != null) {
                val only = TradeList<Order>()
                for (id in orderIds) orders.get(id)?.let { only.put(id, it) }
                only
            } else {
                orders
            }
        }
    }

    private fun orderList(list: JSONArray): TradeList<Order> {
        val orders = TradeList<Order>()
        for (i in 0 until list.length()) {
            val item = list.getJSONObject(i)
            // Only entry orders are listed; the stop loss and take profit of a trade belong to it.
            if (item.optString("type") !in listOf("LIMIT", "STOP", "MARKET_IF_TOUCHED")) continue
            val order = parseOrder(item)
            // Keyed by order id, which is what cancelOrder and fetchOrders look up.
            orders.put(order.tradeId, order)
        }
        return orders
    }

    // ------------------------------------------------------------------ polls

    override fun fetchTradeHistory(accountId: String, completionHandler: TradeFacade.Callback<PollResponse<Trade>>) {
        // The first poll for an account returns the whole snapshot and no changes. Later polls
        // return only removed, updated and added trades, plus trailing-stop moves. P/L and margin
        // maps are rebuilt from the raw JSON on every poll.
        send(Request.Method.GET, "/v2/accounts/$accountId/trades", null, completionHandler, POLL_TIMEOUT_MS) { json ->
            val list = json.getJSONArray("trades")
            val now = tradeList(list)
            // put() stores this poll and returns the previous one in one step; null means this is
            // the account's first poll.
            val before = polledTrades.put(accountId, now)
            val profitLosses = TradeList<BigDecimal>()
            val margins = TradeList<BigDecimal>()
            for (i in 0 until list.length()) {
                val trade = list.getJSONObject(i)
                val id = trade.getString("id").toLong()
                decimal(trade, "unrealizedPL")?.let { profitLosses.put(id, it) }
                decimal(trade, "marginUsed")?.let { margins.put(id, it) }
            }
            if (before == null) {
                PollResponse(now, emptyList(), TradeList(), TradeList(), emptyList(), profitLosses, margins)
            } else {
                // A trade counts as updated when its amount, price, stop loss price, take profit
                // or trailing distance differs. A change in P/L alone does not make it updated.
                val changes = diff(before, now) { old, new ->
                    old.amount.compareTo(new.amount) != 0 || old.price != new.price || old.stopLoss?.price != new.stopLoss?.price ||
                        old.takeProfit != new.takeProfit || old.trailingStop?.distance != new.trailingStop?.distance
                }
                val trailing = ArrayList<TrailingStopUpdate>()
                for (i in 0 until now.size()) {
                    val stop = now.valueAt(i).trailingStop ?: continue
                    val previous = before.get(now.keyAt(i))?.trailingStop ?: continue
                    // Only trades with a trailing stop in both polls are compared. A moved current
                    // value is reported here even when the trade is not in the updated list.
                    if (previous.currentPrice != stop.currentPrice) {
                        trailing.add(TrailingStopUpdate(stop.id, stop.currentPrice, stop.guaranteed, stop.triggerPrice))
                    }
                }
                PollResponse(TradeList(), changes.first, changes.second, changes.third, trailing, profitLosses, margins)
            }
        }
    }

    override fun fetchOrderHistory(account: FxAccount, completionHandler: TradeFacade.Callback<PollResponse<Order>>) {
        val accountId = account.accountId()
        send(Request.Method.GET, "/v2/accounts/$accountId/pendingOrders", null, completionHandler, POLL_TIMEOUT_MS) { json ->
            val now = orderList(json.getJSONArray("orders"))
            val before = polledOrders.put(accountId, now)
            if (before == null) {
                // Order polls carry no P/L, margin or trailing updates. A changed expiry counts as
                // an update here, which it does not for trades.
                PollResponse(now, emptyList(), TradeList(), TradeList())
            } else {
                val changes = diff(before, now) { old, new ->
                    old.amount.compareTo(new.amount) != 0 || old.price != new.price || old.expiryDate != new.expiryDate ||
                        old.stopLoss?.price != new.stopLoss?.price || old.takeProfit != new.takeProfit
                }
                PollResponse(TradeList(), changes.first, changes.second, changes.third)
            }
        }
    }

    /** Ids gone since the last poll, items changed, and items new. */
    private fun <T> diff(before: TradeList<T>, now: TradeList<T>, changed: (T, T) -> Boolean): Triple<List<Long>, TradeList<T>, TradeList<T>> {
        val removed = ArrayList<Long>()
        // For example, before holds {1,2,3} and now holds {2,3,4} with 3 changed: removed is [1],
        // updated is {3} and added is {4}.
        for (i in 0 until before.size()) if (now.get(before.keyAt(i)) == null) removed.add(before.keyAt(i))
        val updated = TradeList<T>()
        val added = TradeList<T>()
        for (i in 0 until now.size()) {
            val old = before.get(now.keyAt(i))
            if (old == null) added.put(now.keyAt(i), now.valueAt(i))
            else if (changed(old, now.valueAt(i))) updated.put(now.keyAt(i), now.valueAt(i))
        }
        return Triple(removed, updated, added)
    }

    override fun fetchTransactions(accountId: String, handler: TradeFacade.Callback<TradeList<SolnofenTransaction>>) {
        // Asks for the transactions after id 0 in one request and keys them by transaction id.
        send(Request.Method.GET, "/v2/accounts/$accountId/transactions/sinceid" + query("id" to 0), null, handler) { json ->
            val list = json.getJSONArray("transactions")
            val transactions = TradeList<SolnofenTransaction>()
            for (i in 0 until list.length()) {
                val transaction = parseTransaction(accountId, list.getJSONObject(i))
                transactions.put(transaction.id, transaction)
            }
            transactions
        }
    }

    // ------------------------------------------------------------------ price alerts

    override fun fetchPriceAlerts(accountId: String, handler: TradeFacade.Callback<HashSet<PriceAlert>>) {
        send(Request.Method.GET, "/v2/accounts/$accountId/alerts", null, handler) { json ->
            val list = json.getJSONArray("alerts")
            val alerts = HashSet<PriceAlert>()
            for (i in 0 until list.length()) {
                val alert = list.getJSONObject(i)
                // priceType is kept as sent, an empty string when missing, and a missing
                // expiryTime reads as 0.
                alerts.add(PriceAlert(alert.getString("id").toLong(), legacy(alert.getString("instrument")), alert.optString("priceType"),
                    BigDecimal(alert.getString("price")), time(alert, "expiryTime")))
            }
            alerts
        }
    }

    // ------------------------------------------------------------------ price signals

    /**
     * A line price signal is the account's price alert on the same /alerts paths: its one level,
     * the alert price, is kept under PriceSignal.defaultKey (the key that makes a signal active).
     */
    private fun parseSignal(alert: JSONObject): PriceSignal {
        // The instrument serves as both the signal's symbol and its label, and a missing
        // createTime reads as 0.
        val symbol = legacy(alert.getString("instrument"))
        val price = BigDecimal(alert.getString("price"))
        val levels = TradeList<BigDecimal>()
        levels.put(PriceSignal.defaultKey, price)
        return PriceSignal(symbol, symbol, PriceSignal.SignalObjectType.LINE, 0L, alert.getString("id").toLong(),
            levels, time(alert, "createTime"), price)
    }

    /** The alert price is the signal's level under defaultKey; the instrument is its label when it names none. */
    override fun submitPriceSignal(accountId: String, signal: PriceSignal, handler: TradeFacade.Callback<ApiResponse>) {
        // The label is used when the instrument is null. org.json drops a key put with a null
        // value, so a missing level sends the alert without a price.
        val alert = JSONObject()
            .put("instrument", v20(signal.instrument ?: signal.label))
            .put("price", signal.levels.get(PriceSignal.defaultKey)?.toPlainString())
        // The created alert is parsed back into a line signal the same way fetchSignals reads one.
        send(Request.Method.POST, "/v2/accounts/$accountId/alerts", JSONObject().put("alert", alert), handler) { json ->
            parseSignal(json.getJSONObject("alert"))
        }
    }

    /** An SMA signal, kept by the server beside the price alerts and numbered with them. */
    private fun parseSmaSignal(signal: JSONObject): SmaPriceSignal = SmaPriceSignal(signal.getString("id").toLong(),
        legacy(signal.getString("instrument")), Granularity.valueOf(signal.getString("granularity")), signal.getInt("period"), 0L)

    override fun fetchSignals(accountId: String, handler: TradeFacade.Callback<List<ApiResponse>>) {
        send(Request.Method.GET, "/v2/accounts/$accountId/alerts", null, handler) { json ->
            val list = json.getJSONArray("alerts")
            // Line signals come from "alerts" first, then SMA signals from "signals"; a missing
            // "signals" array counts as empty.
            val signals = json.optJSONArray("signals") ?: JSONArray()
            (0 until list.length()).map { parseSignal(list.getJSONObject(it)) } +
                (0 until signals.length()).map { parseSmaSignal(signals.getJSONObject(it)) }
        }
    }

    /** Deletes the signal (its alert, or its SMA signal), then answers the account's signals left. */
    override fun fetchSignal(accountId: String, signalID: Long, handler: TradeFacade.Callback<List<ApiResponse>>) {
        // Both kinds of signal are deleted under the /alerts path. A failed delete answers onError
        // and skips the re-read.
        send(Request.Method.DELETE, "/v2/accounts/$accountId/alerts/$signalID", null, object : TradeFacade.Callback<Unit> {
            override fun onSuccess(result: Unit) = fetchSignals(accountId, handler)

            override fun onError(exc: Exception) = handler.onError(exc)
        }) { }
    }

    override fun submitOrderSignal(accountId: String, signal: PriceSignalRequest, handler: TradeFacade.Callback<ApiResponse>) {
        // type, granularity and period are passed through exactly as the request holds them.
        val body = JSONObject().put("signal", JSONObject().put("instrument", v20(signal.instrument)).put("type", signal.type)
            .put("granularity", signal.granularity).put("period", signal.period))
        send(Request.Method.POST, "/v2/accounts/$accountId/signals", body, handler) { parseSmaSignal(it.getJSONObject("signal")) }
    }

    // ------------------------------------------------------------------ user profile documents

    private fun parseProfile(json: JSONObject): UserProfile {
        val profile = json.getJSONObject("profile")
        // getJSONObject guarantees that the document is an object, so the Jackson tree read from
        // its text casts to ObjectNode. The third constructor slot is always null here.
        return UserProfile(profile.getString("name"), profile.getString("revisionID"), null,
            ObjectMapper().readTree(profile.getJSONObject("document").toString()) as ObjectNode)
    }

    override fun fetchUserProfile(profileName: String, handler: TradeFacade.Callback<UserProfile>) {
        // The profile name is encoded as one path segment; URLEncoder turns a space into "+".
        send(Request.Method.GET, "/v2/users/@/profiles/${URLEncoder.encode(profileName, "UTF-8")}", null, handler) { parseProfile(it) }
    }

    /** Replaces the whole document; a revision it carries must be the server's, or the answer is a conflict. */
    override fun updateUserProfile(profile: UserProfile, handler: TradeFacade.Callback<UserProfile>) {
        // The Jackson tree is copied into org.json through its text. When revisionId is null, no
        // revision is sent.
        val body = JSONObject().put("document", JSONObject(profile.rootNode.toString()))
        profile.revisionId?.let { body.put("revisionID", it) }
        send(Request.Method.PUT, "/v2/users/@/profiles/${URLEncoder.encode(profile.profileName, "UTF-8")}", body, handler) { parseProfile(it) }
    }

    /** Sends the patch against the revision it was made from; the answer is the document's new revision. */
    override fun patchUserProfile(profileName: String, profilePatch: ProfilePatch, handler: TradeFacade.Callback<String>) {
        // The patch JSON is the body itself, with revisionID added beside its fields; the answer
        // is read only for the new revision id.
        val body = JSONObject(profilePatch.patchJson).put("revisionID", profilePatch.revisionId)
        send(Request.Method.PATCH, "/v2/users/@/profiles/${URLEncoder.encode(profileName, "UTF-8")}", body, handler) {
            it.getJSONObject("profile").getString("revisionID")
        }
    }

    // ------------------------------------------------------------------ web pages, order book, commissions

    /** Its callers (the web pages, web funding) read the answer as the session's JWT exchanged for an SSO token. */
    override fun fetchVersion(handler: TradeFacade.Callback<String>) {
        // A POST with no body; the answer is the "ssoToken" string from the response.
        send(Request.Method.POST, "/v2/users/@/ssoToken", null, handler) { it.getString("ssoToken") }
    }

    /** The order book snapshot at the time (OrderBookCache): its price, bucket width and buckets. */
    override fun fetchPriceAtTime(instrument: String, timestamp: Long, handler: TradeFacade.Callback<ChartSeries>) {
        send(Request.Method.GET, "/v3/instruments/${v20(instrument)}/orderBook" + query("time" to Utility.dateToRFCString(Date(timestamp))),
            null, handler) { json ->
            val book = json.getJSONObject("orderBook")
            val list = book.getJSONArray("buckets")
            // The instrument is kept as passed in, not converted from the answer. Time comes from
            // the book itself, and every number is read from a string as a double.
            ChartSeries(instrument, time(book, "time"), book.getString("price").toDouble(), book.getString("bucketWidth").toDouble(),
                (0 until list.length()).map { list.getJSONObject(it) }.map {
                    ChartSeries.Bucket(it.getString("price").toDouble(), it.getString("longCountPercent").toDouble(),
                        it.getString("shortCountPercent").toDouble())
                })
        }
    }

    /** The commission tiers of the instrument, from the account's instrument data. */
    override fun fetchOrderBook(accountId: String, instrument: String, handler: TradeFacade.Callback<List<CommissionTier>>) {
        // Queries the account's instruments endpoint for this one instrument. A missing instrument
        // or a missing tier list gives an empty list, not an error.
        send(Request.Method.GET, "/v2/accounts/$accountId/instruments" + query("instruments" to v20(instrument)), null, handler) { json ->
            val tiers = json.getJSONArray("instruments").optJSONObject(0)?.optJSONArray("commissionTiers") ?: JSONArray()
            (0 until tiers.length()).map { tiers.getJSONObject(it) }.map { CommissionTier(it.getDouble("units"), it.getDouble("rate")) }
        }
    }
}
