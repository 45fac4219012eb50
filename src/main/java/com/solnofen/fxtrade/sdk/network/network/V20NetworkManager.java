/*
 * Adapts the SDK's FxNetworkManager calls to a REST trading API over Volley. Each request method
 * checks the stored session, builds a URL from the configured endpoint plus an account path,
 * queues a JSON request that carries the session token as a bearer header, and parses the JSON
 * reply into SDK model objects for a CompletionHandler. login or loginWithSessionToken must run
 * first, because every server call after it reads mSession. Without a session, methods that reach
 * the server report an INVALID_SESSION NullPointerException instead. Per-account transaction ID
 * cursors are written by the fetch and poll methods and read back by the next poll, and
 * getInstruments fills a per-account default-instrument cache that getDefaultInstruments serves.
 */
package com.solnofen.fxtrade.sdk.network.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.ClosePositionResponse;
import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.ExecuteReason;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.NewOrder;
import com.solnofen.fxtrade.sdk.NewTrade;
import com.solnofen.fxtrade.sdk.OpenTradeResponse;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.OrderModification;
import com.solnofen.fxtrade.sdk.Position;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.PriceAlert;
import com.solnofen.fxtrade.sdk.PriceRung;
import com.solnofen.fxtrade.sdk.Session;
import com.solnofen.fxtrade.sdk.StopLoss;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradeModification;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.sdk.TradingType;
import com.solnofen.fxtrade.sdk.Transaction;
import com.solnofen.fxtrade.sdk.TransactionType;
import com.solnofen.fxtrade.sdk.Utility;
import com.solnofen.fxtrade.sdk.network.FxNetworkManager;
import com.solnofen.fxtrade.sdk.network.UpdateInfo;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley-based V20 implementation of the FxNetworkManager.
 * <p/>
 * The first JSONException thrown while reading a response is sent
 * downstream to the error listener. JSON fields which are unknown
 * to the parsing logic are ignored.
 */
public class V20NetworkManager implements FxNetworkManager {


    /**
     * In this class only login builds this request type. It sends its parameters form-encoded
     * through getBody instead of as a JSON body. Volley failures go through parseError, so the
     * handler receives an FxClientError. V20JsonObjectRequest, by contrast, hands the raw
     * VolleyError to its handler.
     */
    class LegacyJsonObjectRequest extends JsonObjectRequest {
        /**
         * Stays NORMAL unless the priority-taking constructor overwrites it after the constructor
         * chain has finished.
         */
        private Priority mPriority = Priority.NORMAL;
        /**
         * When null, getBody returns null and the request goes out with no body.
         */
        Map<String, Object> mParams;

        public LegacyJsonObjectRequest(int method, String url,
                                       final FxClient.CompletionHandler handler,
                                       Response.Listener<JSONObject> listener) {

            // The JSON body passed to the superclass is null, so the bytes sent come only from the
            // getBody override below.
            super(method, url, null, listener, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError volleyError) {
                    handler.onError(parseError(volleyError));
                }
            });
            // 10 second timeout, zero retries and a backoff multiplier of 1, so a timed-out
            // request fails once and is not resent.
            setRetryPolicy(new DefaultRetryPolicy(NON_POLLED_TIMEOUT_MS, DEFAULT_RETRIES, 1f));
        }

        public LegacyJsonObjectRequest(Priority priority, int method, String url,
                                       Map<String, Object> params,
                                       final FxClient.CompletionHandler handler,
                                       Response.Listener<JSONObject> listener) {
            // Chains through the params constructor to the base constructor. The priority is
            // assigned afterwards, so it replaces the NORMAL default.
            this(method, url, params, handler, listener);
            mPriority = priority;
        }

        public LegacyJsonObjectRequest(int method, String url,
                                       Map<String, Object> params,
                                       final FxClient.CompletionHandler handler,
                                       Response.Listener<JSONObject> listener) {
            // Runs the base constructor first so the error listener and retry policy are in place,
            // then attaches the parameter map that getBody encodes.
            this(method, url, handler, listener);
            mParams = params;
        }

        @Override
        public byte[] getBody() {
            // Encodes the map with Utility.encodeParametersToBytes each time Volley asks for the
            // body. The map itself is held by reference.
            return mParams == null ? null : Utility.encodeParametersToBytes(mParams);
        }

        @Override
        public Priority getPriority() {
            return mPriority;
        }
    }

    /**
     * Tag for every Log.e call in this class, including the request-building catch blocks and the
     * poll error handlers.
     */
    private static final String LOG_TAG = "NextGenNetworkManager";
    /**
     * Message of the NullPointerException each guarded method hands to its handler when
     * checkInvalidSession reports no usable session.
     */
    private static final String INVALID_SESSION = "Invalid Session";

    // default time-out for requests
    private static final int NON_POLLED_TIMEOUT_MS = 10000; // 10 seconds
    // default time-out for polling
    private static final int POLL_TIMEOUT_MS = 5000; // 5 seconds
    // default time-out for one second polling
    private static final int ONE_SEC_POLL_TIMEOUT_MS = 2500;
    // default number of retries for requests
    private static final int DEFAULT_RETRIES = 0;

    // request queue
    private final RequestQueue requestQueue;

    /**
     * Used only as the "api_key" form field of the login request.
     */
    private final String apiKey;
    /**
     * Selects the practice endpoint when 0 and the trade endpoint otherwise, and is copied into
     * every Session this manager creates.
     */
    private final int mInstance;
    /**
     * Base URL with no trailing slash. Every request URL is this value followed by a path that
     * begins with "/".
     */
    final String mUrlEndpoint;
    /**
     * Null until login or loginWithSessionToken succeeds, and reset to null by logout. Each
     * request reads its token when the request object is built, not when it is sent.
     */
    private Session mSession;

    /**
     * Per-account trade cursor holding the last transaction ID seen. getOpenTrades and pollTrades
     * write it on success, and pollTrades also writes it from an error body. pollTrades sends it
     * as sinceTransactionID.
     */
    private Map<String, Long> mMaxTradeIds = new HashMap<>();
    /**
     * Per-account order cursor, written and read only by pollOrders, so order polling advances
     * independently of trade polling.
     */
    private Map<String, Long> mMaxOrderIds = new HashMap<>();
    /**
     * Per-account highest transaction ID returned by fetchTransactionHistory.
     * pollTransactionHistory starts from it.
     */
    private Map<String, Long> mMaxTransactionIds = new HashMap<>();
    /**
     * Per-account default instruments filled by storeInstrumentList. Nothing here removes entries,
     * including logout, so a later getDefaultInstruments for the same account returns the cached
     * list.
     */
    private Map<String, List<Instrument>> mDefaultInstrumentMap = new ConcurrentHashMap<>();

    /**
     * Used only when no instrument in a response is flagged as default. Entries are matched
     * against the converted instrument names, so a symbol the account does not list is skipped.
     */
    private static String[] mFallbackSymbols = new String[]{
            "AUD/JPY",
            "AUD/USD",
            "EUR/JPY",
            "EUR/USD",
            "GBP/JPY",
            "GBP/USD",
            "NZD/USD",
            "USD/CAD",
            "USD/CHF",
            "USD/JPY",
    };

    /**
     * Maps the numeric code at the start of an error body to an SDK error code. parseError looks
     * it up with UNKNOWN as the default.
     */
    SparseArray<FxClientError.ErrorCode> errorMap = V20ErrorMap.initializeErrorMap();

    /**
     * @param queue  the request Queue used to process http requests
     * @param apiKey the api key
     */
    public V20NetworkManager(RequestQueue queue, String apiKey) {
        // With an empty endpoint, each URL is just its path, and the instance is fixed at 0 for
        // the sessions created here. The given queue is also the one logout cancels wholesale.
        this.requestQueue = queue;
        this.apiKey = apiKey;
        this.mInstance = 0;
        this.mUrlEndpoint = "";
    }

    /**
     * @param context           the application's context used for caching responses
     * @param apiKey            the api key
     * @param instance          the instance used for determining which endpoint to use
     * @param httpStackOverride an override for the HttpStack (to enable custom network behaviour)
     */
    public V20NetworkManager(Context context, String apiKey, int instance, HttpStack httpStackOverride) {
        // A null HttpStack override is passed straight to Volley.newRequestQueue, which then
        // chooses its own default stack.
        this.requestQueue = Volley.newRequestQueue(context, httpStackOverride);
        this.apiKey = apiKey;
        this.mInstance = instance;

        // Instance 0 reads the "practice" property and any other value reads "trade", so 1 and 7
        // both select trade.
        Properties endpoints = V20Endpoints.getEndpoints(context);
        String urlEndpoint;
        switch (instance) {
            case 0:
                urlEndpoint = endpoints.getProperty("practice");
                break;
            default:
                urlEndpoint = endpoints.getProperty("trade");
                break;
        }
        // strip trailing '/'
        if (urlEndpoint.endsWith("/")) {
            // Removes one trailing slash, so an endpoint ending in "/" plus a path such as
            // "/v2/accounts" does not produce a double slash. Only a single slash is removed.
            urlEndpoint = urlEndpoint.substring(0, urlEndpoint.length() - 1);
        }
        mUrlEndpoint = urlEndpoint;
    }

    public V20NetworkManager(Context context, String apiKey, int instance) {
        // Delegates with a null stack override, so Volley's default HTTP stack is used.
        this(context, apiKey, instance, null);
    }

    /**
     * Parses the error response into an FxClientError.
     *
     * @param error the VolleyError
     * @return the FxClientError
     */
    FxClientError parseError(VolleyError error) {
        // Logs by default. The two-argument form lets a caller suppress the Log.e output.
        return parseError(error, true);
    }

    FxClientError parseError(VolleyError error, boolean log) {
        // These defaults describe a failure without any HTTP response. The status then equals the
        // NO_NETWORK_CONNECTION code, and that value selects the branch further down.
        String responseString = "networkResponse was null";
        int statusCode = FxClientError.ErrorCode.NO_NETWORK_CONNECTION.getCode();
        String errorMessage = responseString;
        int errorCode = 0;
        if (error.networkResponse != null) {
            // The body bytes are decoded with the platform default charset.
            responseString =
                    new String(error.networkResponse.data);
            statusCode = error.networkResponse.statusCode;

            // The limit of 2 splits only at the first ": ". For example, "12: bad: input" gives
            // code "12" and message "bad: input". A body without the separator yields an empty
            // message, and the whole body is tried as the code.
            String[] errorStr = responseString.split(": ", 2);
            if (errorStr.length >= 2) {
                errorMessage = errorStr[1];
            } else {
                errorMessage = "";
            }
            try {
                // If the leading part is not an integer, the failure is logged and errorCode stays
                // 0, which is then looked up in errorMap like any other code.
                errorCode = Integer.parseInt(errorStr[0]);
            } catch (NumberFormatException e) {
                Log.e(LOG_TAG, "Error parsing errorCode: \"" + errorStr[0] + "\"", e);
            }
        }

        if (log) {
            Log.e(LOG_TAG, "statusCode: " + statusCode + " data: " + responseString, error);
        }

        final FxClientError.ErrorCode code;
        // Code 1 ignores errorMap. A 401 status means INVALID_CREDENTIALS, and every other status
        // with code 1 means INVALID_ACCESS_TOKEN.
        if (errorCode == 1) {
            // errorCode 1 is interpreted depending on the HTTP status code.
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                code = FxClientError.ErrorCode.INVALID_CREDENTIALS;
            } else {
                code = FxClientError.ErrorCode.INVALID_ACCESS_TOKEN;
            }
        } else if (statusCode == FxClientError.ErrorCode.NO_NETWORK_CONNECTION.getCode()) {
            // VolleyErrors without a network response map to NO_NETWORK_CONNECTION
            code = FxClientError.ErrorCode.NO_NETWORK_CONNECTION;
        } else {
            // Codes missing from the map, including the 0 left by a failed parse, become UNKNOWN.
            code = errorMap.get(errorCode, FxClientError.ErrorCode.UNKNOWN);
        }

        // The message is the text after the first ": ". It is empty when the body had no
        // separator, and it is the "networkResponse was null" placeholder when there was no
        // response.
        return new FxClientError(code, errorMessage);
    }

    @Override
    public void login(final String username, String password,
                      final FxClient.CompletionHandler<Session> handler) {
        // Form fields for the v1 login endpoint. The password is placed in the POST body, not the
        // URL.
        Map<String, Object> options = new HashMap<>();
        options.put("username", username);
        options.put("password", password);
        options.put("api_key", apiKey);

        // Login is the only call that uses the v1 path. Every other request goes under /v2.
        String url = mUrlEndpoint + "/v1/user/login.json";

        // Login uses the legacy request at IMMEDIATE priority, so failures reach the handler as an
        // FxClientError from parseError. The credentials travel form-encoded in the POST body.
        LegacyJsonObjectRequest request =
                new LegacyJsonObjectRequest(Request.Priority.IMMEDIATE, Request.Method.POST, url, options, handler, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // mSession is assigned before the handler runs, so requests the
                            // handler starts already pass checkInvalidSession.
                            mSession = new Session(
                                    jsonObject.getString("session_token"),
                                    mInstance,
                                    username
                            );
                            handler.onSuccess(mSession);
                        } catch (JSONException e) {
                            // A missing session_token reaches the handler as the JSONException
                            // itself, not wrapped in an FxClientError, and mSession keeps its
                            // previous value.
                            handler.onError(e);
                        }
                    }
                });

        // No session check precedes login, so it can run whether or not a session already exists.
        requestQueue.add(request);
    }

    /**
     * Returns without calling the handler, so callers of this method never receive a callback.
     */
    @Override
    public void loginOTP(String username, String password, String otp,
                         FxClient.CompletionHandler<Session> handler) {
        // unsupported API
        return;
    }

    @Override
    public void loginWithSessionToken(String sessionToken, String username,
                                      FxClient.CompletionHandler<Session> handler) {
        // The token is accepted without contacting the server. A bad token shows up only when a
        // later request fails. The handler may be null.
        mSession = new Session(sessionToken, mInstance, username);
        if (handler != null) {
            handler.onSuccess(mSession);
        }
    }

    @Override
    public void logout(final FxClient.CompletionHandler<Void> handler) {

        // With no session there is nothing to cancel. The error is reported and the queue is left
        // untouched.
        if (checkInvalidSession()) {
            if (handler != null) {
                handler.onError(new NullPointerException(INVALID_SESSION));
            }
            return;
        }
        // The session is cleared first, so any method called from now on fails the session check
        // instead of sending a request with a stale token.
        mSession = null;

        // cancel all pending requests
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        // Success is reported only after the cancel call has returned, and the handler may be
        // null.
        if (handler != null) {
            handler.onSuccess(null);
        }
    }

    /**
     * Does nothing and never calls the handler.
     */
    @Override
    public void requestOTP(String username, String password,
                           FxClient.CompletionHandler<Long> handler) {
        // unsupported API
        return;
    }

    /**
     * Does nothing and never calls the handler.
     */
    @Override
    public void isFifoRequired(FxClient.CompletionHandler<Boolean> handler) {
        // unsupported API
        return;
    }

    /**
     * Does nothing and never calls the handler.
     */
    @Override
    public void getSupportEmail(FxClient.CompletionHandler<String> handler) {
        // unsupported API
        return;
    }

    @Override
    public void getInstruments(FxAccount account,
                               final FxClient.CompletionHandler<Map<String, Instrument>> handler) {

        // Unlike logout, this path calls the handler without a null check, so a handler is
        // required.
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        // The account ID is captured as final because the response listener later uses it as the
        // cache key.
        final String accountId = account.accountId();
        String url = mUrlEndpoint + "/v2/accounts/" + accountId + "/instruments";
        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.GET, url, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            // Two outputs are built in one pass: every instrument keyed by name,
                            // plus the subset the server flags as default.
                            Map<String, Instrument> instruments = new HashMap<>();
                            List<Instrument> defaultInstruments = new ArrayList<>();

                            JSONArray list = json.getJSONArray("instruments");

                            int len = list.length();

                            for (int i = 0; i < len; i++) {
                                JSONObject next = list.getJSONObject(i);
                                // The instrument name is converted to the legacy form before use,
                                // so map keys and fallback lookups use that form.
                                // maximumOrderUnits is parsed as a BigDecimal and truncated by
                                // intValue, so "100.9" becomes 100.
                                Instrument.Builder builder =
                                        new Instrument.Builder(
                                                Utility.convertInstrumentStringV20ToLegacy(
                                                        next.getString("name")))
                                                .setMaxTradeUnits(new BigDecimal(next
                                                        .getString("maximumOrderUnits")).intValue())
                                                .setMarginRate(new BigDecimal(next
                                                        .getString("marginRate")))
                                                .setDisplayName(next.getString("displayName"));

                                int nextPrecision = next.getInt("displayPrecision");
                                // The display precision becomes a tick size: a displayPrecision of
                                // 5 gives 1 scaled by 10^-5, which is 0.00001.
                                builder.setDisplayPrecision(BigDecimal.ONE.scaleByPowerOfTen(-nextPrecision));

                                int pipLocation = next.getInt("pipLocation");
                                // pipLocation is already a signed exponent: -4 gives 0.0001 and -2
                                // gives 0.01.
                                builder.setPip(BigDecimal.ONE.scaleByPowerOfTen(pipLocation));

                                Instrument instrument = builder.build();
                                // Two entries with the same converted name leave only the later
                                // one in the map.
                                instruments.put(instrument.getName(), instrument);

                                // optBoolean returns false when the flag is absent, so such
                                // instruments never count as defaults.
                                if (next.optBoolean("isDefaultSymbol")) { // note the default may be missing
                                    defaultInstruments.add(instrument);
                                }
                            }

                            // The cache is written before the handler runs. getDefaultInstruments
                            // depends on this, because its success callback reads the cache.
                            storeInstrumentList(accountId, defaultInstruments, instruments);
                            handler.onSuccess(instruments);
                        } catch (JSONException e) {
                            // Parse failures are wrapped in a RuntimeException whose cause is the
                            // JSONException, and nothing is cached for the account.
                            handler.onError(new RuntimeException("Caught exception parsing instruments response", e));
                        }
                    }
                }, mSession.sessionToken(), null);
        requestQueue.add(request);
    }

    private void storeInstrumentList(String accountId,
                                     List<Instrument> defaultInstruments,
                                     Map<String, Instrument> referenceInstruments) {
        // Starts with the flagged instruments, which are replaced below only when the list is
        // empty.
        List<Instrument> resolvedDefaults = defaultInstruments;
        // If no instrument is flagged as default, fall back to the fixed list of default symbols.
        if (resolvedDefaults.size() == 0) {
            // The fallback list keeps the order of mFallbackSymbols and can itself be empty if
            // none of those symbols exist for the account.
            resolvedDefaults = new ArrayList<>();
            for (String nextSymbol : mFallbackSymbols) {
                if (referenceInstruments.containsKey(nextSymbol)) {
                    resolvedDefaults.add(referenceInstruments.get(nextSymbol));
                }
            }
        }
        // Overwrites any earlier list for the account. The value is never null, because both
        // branches produce a list.
        mDefaultInstrumentMap.put(accountId, resolvedDefaults);
    }

    @Override
    public void getDefaultInstruments(FxAccount account, final FxClient.CompletionHandler<List<Instrument>> handler) {

        final String accountId = account.accountId();
        // A cache hit calls the handler synchronously and needs no session, because no request is
        // made.
        List<Instrument> defaultList = mDefaultInstrumentMap.get(accountId);
        if (defaultList != null) {
            handler.onSuccess(defaultList);
        } else {
            // Send this off to getInstruments request as we have no parameters to customize this one.
            getInstruments(account, new FxClient.CompletionHandler<Map<String, Instrument>>() {
                @Override
                public void onSuccess(Map<String, Instrument> response) {
                    // Reads the list that storeInstrumentList has just stored for this account.
                    List<Instrument> refreshedDefaultList = mDefaultInstrumentMap.get(accountId);
                    handler.onSuccess(refreshedDefaultList);
                }

                @Override
                public void onError(Exception error) {
                    handler.onError(error);
                }
            });
        }
    }

    @Override
    public void getPrices(List<String> instruments, String accountId,
                          final FxClient.CompletionHandler<List<Price>> completionHandler) {

        if (checkInvalidSession()) {
            completionHandler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        // The legacy symbols are joined into one string by Utility.collectionToString and then
        // converted to the V20 instrument format as a whole.
        Map<String, Object> options = new HashMap<>();
        options.put("instruments",
                Utility.convertInstrumentStringLegacyToV20(
                        Utility.collectionToString(instruments)));

        // The path ends in "pricing/?" and the encoded instruments parameter follows directly.
        String url = mUrlEndpoint + String.format("/v2/accounts/%s/pricing/?", accountId)
                + Utility.encodeParameters(options);

        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.GET, url, completionHandler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            JSONArray list = json.getJSONArray("prices");

                            // An empty prices array produces an empty list. If the key is missing,
                            // getJSONArray throws, and the catch below reports the JSONException.
                            if (list == null || list.length() == 0) {
                                completionHandler.onSuccess(new ArrayList<Price>());
                                return;
                            }

                            List<Price> prices = new ArrayList<>();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject iPrice = list.getJSONObject(i);

                                // One instrument with status "invalid" fails the whole request.
                                // Prices already built for earlier entries are discarded and the
                                // handler gets a single error naming that instrument.
                                if (iPrice.getString("status").equals("invalid")) {
                                    completionHandler.onError(new Exception(
                                            String.format("invalid instrument %s", iPrice.getString("instrument"))));
                                    return;
                                }

                                JSONArray bids = iPrice.getJSONArray("bids");
                                JSONArray asks = iPrice.getJSONArray("asks");

                                // The builder receives the converted symbol and the quote time in
                                // epoch milliseconds.
                                Price.Builder ladderedPrices = new Price.Builder(
                                        Utility.convertInstrumentStringV20ToLegacy(
                                                iPrice.getString("instrument")),
                                        Utility.stringToParsedDate(iPrice.getString("time")).getTime()
                                );

                                int j;
                                // Bid rungs are added in the order the server lists them, each
                                // with its price and liquidity. The ask loop below reuses j the
                                // same way.
                                for (j = 0; j < bids.length(); j++) {
                                    JSONObject bid = bids.getJSONObject(j);
                                    ladderedPrices.addBidRung(
                                            new PriceRung(
                                                    new BigDecimal(bid.getString("price")),
                                                    bid.getLong("liquidity")
                                            ));
                                }

                                for (j = 0; j < asks.length(); j++) {
                                    JSONObject ask = asks.getJSONObject(j);
                                    ladderedPrices.addAskRung(
                                            new PriceRung(
                                                    new BigDecimal(ask.getString("price")),
                                                    ask.getLong("liquidity")
                                            ));
                                }

                                // The closeout bid and ask are required fields, and either one
                                // missing fails the parse.
                                ladderedPrices.setCloseoutBid(
                                        new BigDecimal(iPrice.getString("closeoutBid"))
                                );
                                ladderedPrices.setCloseoutAsk(
                                        new BigDecimal(iPrice.getString("closeoutAsk"))
                                );

                                // The "short" availability becomes the ask units and the "long"
                                // availability becomes the bid units.
                                JSONObject unitsAvailable = iPrice.getJSONObject("unitsAvailable");
                                ladderedPrices.setAskUnitsAvailable(
                                        Integer.parseInt(
                                                unitsAvailable.getString("short")));
                                ladderedPrices.setBidUnitsAvailable(
                                        Integer.parseInt(
                                                unitsAvailable.getString("long")));

                                // Home conversion factors are optional. "negativeUnits" sets the
                                // ask-side factor and "positiveUnits" sets the bid-side factor.
                                if (iPrice.has("quoteHomeConversionFactors")) {
                                    JSONObject quoteHomeConversionFactors
                                            = iPrice.getJSONObject("quoteHomeConversionFactors");
                                    ladderedPrices.setHomeConversionAsk(
                                            new BigDecimal(quoteHomeConversionFactors.getString("negativeUnits")));
                                    ladderedPrices.setHomeConversionBid(
                                            new BigDecimal(quoteHomeConversionFactors.getString("positiveUnits")));
                                }

                                prices.add(ladderedPrices.build());
                            }
                            completionHandler.onSuccess(prices);
                        } catch (JSONException e) {
                            completionHandler.onError(e);
                        }
                    }
                }, mSession.sessionToken(), null);
        // Replaces the 10 second default set in the constructor with a 2.5 second timeout, still
        // with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                ONE_SEC_POLL_TIMEOUT_MS, DEFAULT_RETRIES, 1f));
        requestQueue.add(request);

    }

    @Override
    public void getCandlesSince(final String symbol, final Granularity granularity,
                                long sinceTimeMillis, final FxClient.CompletionHandler<List<Candle>> completionHandler) {
        // This API is unimplemented in nextgen.
    }

    @Override
    public void getCandles(String symbol, Granularity granularity, int candles,
                           FxClient.CompletionHandler<List<Candle>> completionHandler) {
        // This API is unimplemented in nextgen.
    }

    @Override
    public void getPositions(String accountId,
                             final FxClient.CompletionHandler<Map<String, Position>> handler) {
        // Session guard, as in the other request methods. The handler is required.
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        // Only open positions are requested. The result map holds one Position per instrument.
        String url = mUrlEndpoint + String.format("/v2/accounts/%s/openPositions", accountId);

        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.GET, url, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            Map<String, Position> positions = new HashMap<>();
                            JSONArray list = json.getJSONArray("positions");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject iPosition = list.getJSONObject(i);
                                JSONObject shortObject = iPosition.getJSONObject("short");
                                JSONObject longObject = iPosition.getJSONObject("long");

                                // A side without units counts as 0, and long units are kept with
                                // their sign as sent.
                                int longUnits = Integer.parseInt(
                                        longObject.optString("units", "0"));
                                // Short units come back negative and are stored as a magnitude, so
                                // "-250" becomes 250.
                                int shortUnits = Math.abs(Integer.parseInt(
                                        shortObject.optString("units", "0")));

                                // A missing average price becomes zero, which happens when a side
                                // holds no units.
                                BigDecimal longAveragePrice = new BigDecimal(
                                        longObject.optString("averagePrice", "0"));
                                BigDecimal shortAveragePrice = new BigDecimal(
                                        shortObject.optString("averagePrice", "0"));

                                Position position = new Position.V20Builder()
                                        .symbol(Utility.convertInstrumentStringV20ToLegacy(iPosition.getString("instrument")))
                                        .longAvgPrice(longAveragePrice)
                                        .shortAvgPrice(shortAveragePrice)
                                        .longUnits(longUnits)
                                        .shortUnits(shortUnits)
                                        .build();

                                // Keyed by the legacy symbol. A duplicate instrument would replace
                                // the earlier entry.
                                positions.put(position.symbol(), position);
                            }
                            handler.onSuccess(positions);
                        } catch (JSONException e) {
                            handler.onError(e);
                        }
                    }
                }, mSession.sessionToken(), null);
        // Uses the 5 second polling timeout instead of the 10 second default.
        request.setRetryPolicy(new DefaultRetryPolicy(POLL_TIMEOUT_MS, DEFAULT_RETRIES, 1f));
        requestQueue.add(request);
    }

    @Override
    public void closePosition(final Position position, String accountId,
                              final FxClient.CompletionHandler<ClosePositionResponse> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        // The position's legacy symbol is converted to V20 format for the closeout path.
        String url = mUrlEndpoint + String.format("/v2/accounts/%s/positions/%s/closeout",
                accountId,
                Utility.convertInstrumentStringLegacyToV20(position.symbol()));

        JSONObject params = new JSONObject();
        try {
            // Only sides holding units are closed. A position with both long and short units sends
            // both fields as "ALL", and one with neither sends an empty object.
            if (position.getLongUnits() > 0) {
                params.put("longUnits",
                        "ALL");
            }
            if (position.getShortUnits() > 0) {
                params.put("shortUnits",
                        "ALL");
            }
        } catch (JSONException e) {
            // If building the body fails, the failure is only logged and the request still goes
            // out with whatever fields were set.
            Log.e(LOG_TAG, "Close Position", e);
        }
        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.PUT, url, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // Counts and the price-times-units sum accumulate over whichever fill
                        // transactions the response contains.
                        int numTradesClosed = 0;
                        int unitsClosed = 0;

                        try {
                            BigDecimal price = BigDecimal.ZERO;

                            // Each fill transaction is optional. The count of closed trades comes
                            // from the length of its tradesClosed array.
                            if (json.has("longOrderFillTransaction")) {
                                JSONObject longOrderFillTransaction = json.getJSONObject("longOrderFillTransaction");
                                numTradesClosed += longOrderFillTransaction.getJSONArray("tradesClosed").length();
                                // Units are made positive so that long and short fills add
                                // together, for example "-100" becomes 100.
                                int longUnits = Math.abs(Integer.parseInt(longOrderFillTransaction.getString("units")));
                                price = price.add(new BigDecimal(longOrderFillTransaction.getString("price"))
                                        .multiply(BigDecimal.valueOf(longUnits)));
                                unitsClosed += longUnits;
                            }

                            if (json.has("shortOrderFillTransaction")) {
                                JSONObject shortOrderFillTransaction = json.getJSONObject("shortOrderFillTransaction");
                                numTradesClosed += shortOrderFillTransaction.getJSONArray("tradesClosed").length();
                                int shortUnits = Math.abs(Integer.parseInt(shortOrderFillTransaction.getString("units")));
                                price = price.add(new BigDecimal(shortOrderFillTransaction.getString("price"))
                                        .multiply(BigDecimal.valueOf(shortUnits)));
                                unitsClosed += shortUnits;
                            }

                            // Volume-weighted average fill price. divide(divisor, ROUND_HALF_EVEN)
                            // keeps the scale of the summed value
                            // rather than six decimal places. For example, long 100 at 1.1000 plus
                            // short 50 at 1.2000 sums to 170.0000 at scale 4, and 170.0000 / 150
                            // gives 1.1333. When no units were closed the divisor is zero, and the
                            // ArithmeticException is caught below and passed to onError.
                            ClosePositionResponse pr = new ClosePositionResponse(numTradesClosed, unitsClosed,
                                    price.divide(BigDecimal.valueOf(unitsClosed), BigDecimal.ROUND_HALF_EVEN));
                            // Success is reported only when both the parse and the division above
                            // succeed.
                            handler.onSuccess(pr);
                        } catch (Exception e) {
                            handler.onError(e);
                        }

                    }
                }, mSession.sessionToken(), params);
        requestQueue.add(request);
    }

    @Override
    public void getOpenTrades(String accountId,
                              final FxClient.CompletionHandler<LongSparseArray<Trade>> handler) {
        // A null ID list means the query names no trades, so every open trade is requested.
        getOpenTrades(accountId, null, handler);
    }

    @Override
    public void getPriceAlerts(String accountId,
                               FxClient.CompletionHandler<HashSet<PriceAlert>> handler) {
        // This API is unimplemented in nextgen.
    }

    @Override
    public void getOpenTrades(String accountId, List<Long> tradeIds,
                              final FxClient.CompletionHandler<LongSparseArray<Trade>> handler) {
        // Shared by direct callers and by pollTrades, so this guard also applies to polling
        // follow-ups.
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        HashMap<String, Object> options = new HashMap<>();
        // Without IDs, no trade_ids parameter is sent. With IDs, they are joined by
        // Utility.collectionToString.
        if (tradeIds != null) {
            options.put("trade_ids", Utility.collectionToString(tradeIds));
        }

        // The URL always ends with "trades?", followed by the encoded options, which may be empty.
        String url = mUrlEndpoint + "/v2/accounts/" + accountId + "/trades?" + Utility.encodeParameters(options);

        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.GET, url, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            LongSparseArray<Trade> trades = new LongSparseArray<>();
                            JSONArray list = json.getJSONArray("trades");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject next = list.getJSONObject(i);

                                // The stop loss is read from the nested order's price. Its absence
                                // produces a null stop loss, not a zero one.
                                BigDecimal stopLossPrice = getOptionalBigDecimal(next, "stopLossOrder");
                                // Units are stored as a magnitude and the side is taken from the
                                // sign of currentUnits. The price is read as a double and
                                // converted with BigDecimal.valueOf.
                                Trade trade = new Trade(next.getLong("id"),
                                        Math.abs(next.getInt("currentUnits")),
                                        getTradingSide(next),
                                        Utility.convertInstrumentStringV20ToLegacy(
                                                next.getString("instrument")),
                                        Utility.stringToParsedDate(next.getString("openTime")).getTime(),
                                        BigDecimal.valueOf(next.getDouble("price")),
                                        getOptionalBigDecimal(next, "takeProfitOrder"),
                                        stopLossPrice == null ? null : new StopLoss(stopLossPrice, null, false),
                                        null, null, null);

                                // Keyed by trade ID, so the map holds each trade once.
                                trades.put(trade.getTradeId(), trade);
                            }

                            // The response's lastTransactionID becomes the trade cursor, so the
                            // next pollTrades asks only for changes after this snapshot.
                            mMaxTradeIds.put(accountId,
                                    Long.parseLong(json.getString("lastTransactionID")));
                            handler.onSuccess(trades);
                        } catch (JSONException e) {
                            handler.onError(e);
                        }
                    }
                }, mSession.sessionToken(), null);
        requestQueue.add(request);

    }

    /**
     * Returns null when the key is absent. When it is present, the value must be an object with a
     * string "price", or a JSONException is thrown.
     */
    private BigDecimal getOptionalBigDecimal(JSONObject next, String key) throws JSONException {
        BigDecimal decimal = null;
        if (next.has(key)) {
            JSONObject optionalOrderObject = next.getJSONObject(key);
            decimal = new BigDecimal(optionalOrderObject.getString("price"));
        }
        return decimal;
    }

    /**
     * Only a positive currentUnits gives BUY. Zero, or a value that cannot be read (logged and
     * treated as 0), gives SELL.
     */
    private TradingSide getTradingSide(JSONObject next) {
        int units = 0;
        try {
            units = next.getInt("currentUnits");
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Get Trading Side", e);
        }
        return units > 0 ?
                TradingSide.BUY : TradingSide.SELL;
    }

    @Override
    public void getTrailingStopPrices(String accountId, Set<String> symbols,
                                      FxClient.CompletionHandler<LongSparseArray<BigDecimal>> handler) {
        // unsupported API
        return;
    }

    @Override
    public void pollTrades(final String accountId,
                           final FxClient.CompletionHandler<UpdateInfo<Trade>> handler) {

        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        // With no stored cursor, the poll starts from transaction 1, which reports everything
        // since the start of the account's history.
        long sinceTransactionId = 1;
        if (mMaxTradeIds.containsKey(accountId)) {
            sinceTransactionId = mMaxTradeIds.get(accountId);
        }

        Map<String, Object> params = new HashMap<>();
        // The cursor is sent as sinceTransactionID, so each poll receives only changes after the
        // last recorded transaction.
        params.put("sinceTransactionID", sinceTransactionId);

        String url = mUrlEndpoint + String.format("/v2/accounts/%s/changes?", accountId)
                + Utility.encodeParameters(params);
        // second handler to update our latest maxTradeId
        final FxClient.CompletionHandler<UpdateInfo<Trade>> interceptHandler =
                new FxClient.CompletionHandler<UpdateInfo<Trade>>() {
                    @Override
                    public void onSuccess(UpdateInfo<Trade> uTradeUpdateInfo) {
                        handler.onSuccess(uTradeUpdateInfo);
                    }

                    @Override
                    public void onError(Exception error) {
                        // The caller is notified before the cursor is read from the error, so the
                        // caller's callback runs with the old cursor still stored.
                        handler.onError(error);
                        try {
                            // get max trade id from error response to use for the next request
                            final VolleyError ve = (VolleyError) error;
                            if (ve.networkResponse != null && ve.networkResponse.data != null) {
                                // The error body is parsed as JSON. A body that is not JSON is
                                // logged and leaves the cursor as it was.
                                JSONObject body = new JSONObject(new String(ve.networkResponse.data));
                                if (body.has("lastTransactionID")) {
                                    long lastTransactionID = Long.parseLong(body.getString("lastTransactionID"));
                                    mMaxTradeIds.put(accountId, lastTransactionID);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "Poll Trades", e);
                        }
                    }
                };


        // The intercepting handler receives request errors, while the success listener below calls
        // the original handler directly.
        JsonObjectRequest request = new V20JsonObjectRequest(
                Request.Method.GET, url, interceptHandler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    //build 3 lists for opened, closed, updated
                    JSONObject changes = json.getJSONObject("changes");
                    // Each change list that is absent stays an empty array, so the length checks
                    // below never meet a null.
                    JSONArray updated = new JSONArray();
                    if (changes.has("tradeIDsReduced")) {
                        updated = changes.getJSONArray("tradeIDsReduced");
                    }
                    JSONArray opened = new JSONArray();
                    if (changes.has("tradeIDsOpened")) {
                        opened = changes.getJSONArray("tradeIDsOpened");
                    }
                    JSONArray closed = new JSONArray();
                    if (changes.has("tradeIDsClosed")) {
                        closed = changes.getJSONArray("tradeIDsClosed");
                    }
                    JSONArray orderIDsCancelled = new JSONArray();
                    if (changes.has("orderIDsCancelled")) {
                        orderIDsCancelled = changes.getJSONArray("orderIDsCancelled");
                    }
                    JSONArray orderIDsCreated = new JSONArray();
                    if (changes.has("orderIDsCreated")) {
                        orderIDsCreated = changes.getJSONArray("orderIDsCreated");
                    }

                    // The cursor advances before the follow-up fetch of trades, and a failure in
                    // that fetch does not move it back.
                    long maxTradeId = json.getLong("lastTransactionID");
                    mMaxTradeIds.put(accountId, maxTradeId);

                    // Stays null when only orders changed, which makes the follow-up fetch every
                    // open trade.
                    List<Long> tradeIds = null;
                    List<Long> closedList = new ArrayList<>(closed.length());

                    // Becomes true when trades changed or orders were created or cancelled.
                    // Otherwise nothing further happens.
                    boolean poll = false;
                    // Create list
                    if (closed.length() + updated.length() + opened.length() > 0) {
                        //Create one list w/open + updated
                        List<Long> updatedList = new ArrayList<>(updated.length() + opened.length());
                        // Reduced and opened IDs share one list because both need fresh trade
                        // details. Closed IDs stay separate, because closed trades are no longer
                        // open.
                        addToLongList(updatedList, updated);
                        addToLongList(updatedList, opened);
                        //pull list of closed.
                        addToLongList(closedList, closed);
                        //Create lists, poll as before.
                        tradeIds = updatedList;
                        // The follow-up fetch asks only for the reduced and opened trades.
                        poll = true;
                    } else if (orderIDsCreated.length() > 0 || orderIDsCancelled.length() > 0){
                        // Order creation or cancellation triggers a full refetch of open trades,
                        // with no closed list.
                        poll = true;
                    }

                    // When nothing relevant changed, neither handler method is called, so a quiet
                    // poll produces no callback at all.
                    if (poll) {

                        FxClient.CompletionHandler<LongSparseArray<Trade>> getOpenTradesHandler =
                                new FxClient.CompletionHandler<LongSparseArray<Trade>>() {
                                    @Override
                                    public void onSuccess(LongSparseArray<Trade> tradeMap) {
                                        // Pairs the closed IDs from the change feed with the
                                        // fetched trades. For example, closed [5] plus opened [9]
                                        // gives closed list [5] and a map holding trade 9.
                                        UpdateInfo<Trade> tradeUpdateInfo =
                                                new UpdateInfo<>(closedList, tradeMap);
                                        handler.onSuccess(tradeUpdateInfo);
                                    }

                                    @Override
                                    public void onError(Exception error) {
                                        handler.onError(error);
                                    }
                                };

                        // This second request passes through the same session guard and also
                        // rewrites the trade cursor from its own lastTransactionID.
                        getOpenTrades(accountId, tradeIds, getOpenTradesHandler);
                    }
                } catch (JSONException e) {
                    handler.onError(e);
                }
            }
        }, mSession.sessionToken(), null);

        // Polling uses the 5 second timeout with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                POLL_TIMEOUT_MS, DEFAULT_RETRIES, 1f));
        requestQueue.add(request);

    }

    @Override
    public void openTrade(NewTrade newTrade, final FxClient.CompletionHandler handler) {

        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        // The order fields are nested under an "order" key in the request body.
        JSONObject options = new JSONObject();
        JSONObject orderOptions = new JSONObject();
        try {
            orderOptions.put("instrument",
                    Utility.convertInstrumentStringLegacyToV20(
                            newTrade.getSymbol()));
            TradingSide ts = newTrade.getSide();
            if (ts != null) {
                // For a buy, units stay positive and the upper bound becomes the priceBound.
                if (ts.equals(TradingSide.BUY)) {
                    orderOptions.put("units", String.valueOf(newTrade.getUnits()));
                    addPriceBound(newTrade.getUpperBound(), orderOptions);
                } else {
                    // A sell sends negated units (1000 becomes "-1000") and uses the lower bound
                    // as the priceBound.
                    orderOptions.put("units", String.valueOf(-newTrade.getUnits()));
                    addPriceBound(newTrade.getLowerBound(), orderOptions);
                }
            } else {
                // With no side, the units go out unsigned and no price bound is added.
                orderOptions.put("units", String.valueOf(newTrade.getUnits()));
            }
            // Trades open as market orders. Stop loss and take profit travel as on-fill prices.
            orderOptions.put("type", "MARKET");

            // Zero or null stop loss and take profit values are left out entirely.
            addPriceOption(newTrade.getStopLoss(), orderOptions, "stopLossOnFill");
            addPriceOption(newTrade.getTakeProfit(), orderOptions, "takeProfitOnFill");

            options.put("order", orderOptions);
        } catch (JSONException e) {
            // Building failures are only logged, and the request is still sent with a partial
            // body.
            Log.e(LOG_TAG, "Open Trade", e);
        }

        // The account ID comes from the NewTrade, not from a separate argument.
        String url = mUrlEndpoint + "/v2/accounts/" + newTrade.getAccountId() + "/orders";

        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.POST, url, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            // Success is read from orderFillTransaction. A response without it
                            // fails with a JSONException that is passed to onError.
                            JSONObject orderFillTransaction = json.getJSONObject("orderFillTransaction");
                            // The side comes from the sign of the fill units, and the units are
                            // stored as a magnitude. The fill ID is parsed as an int.
                            OpenTradeResponse openTradeResponse = new OpenTradeResponse(Integer.parseInt(
                                    orderFillTransaction.getString("id")),
                                    new BigDecimal(orderFillTransaction.getString("price")),
                                    Utility.convertInstrumentStringV20ToLegacy(
                                    orderFillTransaction.getString("instrument")),
                                    getTradingSide(orderFillTransaction, "units"),
                                    Utility.stringToParsedDate(orderFillTransaction.getString("time")),
                                    Math.abs(Integer.parseInt(orderFillTransaction.getString("units"))),
                                    null, null, true);

                            handler.onSuccess(openTradeResponse);
                        } catch (Exception e) {
                            handler.onError(e);
                        }

                    }
                }, mSession.sessionToken(), options);
        requestQueue.add(request);
    }

    /**
     * A value that compares equal to zero, such as "0.00", is treated like null and left out.
     */
    private void addPriceOption(BigDecimal value, JSONObject orderOptions, String containerString) throws JSONException {
        if (value != null && value.compareTo(BigDecimal.ZERO) != 0) {
            JSONObject priceOption = new JSONObject();
            priceOption.put("price", value.toString());
            orderOptions.put(containerString, priceOption);
        }
    }

    /**
     * Unlike addPriceOption, a zero bound is still sent. Only null is left out.
     */
    private void addPriceBound(BigDecimal value, JSONObject orderOptions) throws JSONException {
        if (value != null) {
            orderOptions.put("priceBound", String.valueOf(value));
        }
    }

    /**
     * Only negative units give SELL, so zero gives BUY here, while the one-argument overload turns
     * zero into SELL.
     */
    private TradingSide getTradingSide(JSONObject jsonObject, String keyword) throws JSONException {
        int units = Integer.parseInt(jsonObject.getString(keyword));

        return units < 0 ? TradingSide.SELL : TradingSide.BUY;
    }

    @Override
    public void closeTrade(final long tradeId, String accountId,
                           final FxClient.CompletionHandler handler) {

        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        // The numeric trade ID is formatted with %s into the close path.
        String url = mUrlEndpoint + String.format("/v2/accounts/%s/trades/%s/close",
                accountId, tradeId);

        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.PUT, url, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {

                            //This is the transaction generated by this request
                            JSONObject orderFillTransaction = json.getJSONObject("orderFillTransaction");
                            //This should be an array with only one object, getting the "closed" trade that this transaction resulted in
                            JSONObject tradeClosed = orderFillTransaction.getJSONArray("tradesClosed").getJSONObject(0);

                            // Only the first tradesClosed entry is used. Units are parsed as a
                            // double and made positive. The side is reversed from the fill,
                            // because a closing fill goes against the trade.
                            CloseTradeResponse closeTradeResponse = new CloseTradeResponse(Long.valueOf(
                                    tradeClosed.getString("tradeID")),
                                    new BigDecimal(orderFillTransaction.getString("price")),
                                    new BigDecimal(orderFillTransaction.getString("pl")),
                                    Utility.convertInstrumentStringV20ToLegacy(
                                    orderFillTransaction.getString("instrument")),
                                    getTradingSideForClose(orderFillTransaction, "units"),
                                    Math.abs(Double.parseDouble(orderFillTransaction.getString("units"))),
                                    Utility.stringToParsedDate(orderFillTransaction.getString("time")));
                            handler.onSuccess(closeTradeResponse);
                        } catch (Exception e) {
                            handler.onError(e);
                        }
                    }
                }, mSession.sessionToken(), null);
        requestQueue.add(request);
    }

    /**
     * A closing fill of "-500" units reads as SELL, and the reverse, BUY, is the side of the trade
     * that was closed.
     */
    private TradingSide getTradingSideForClose(JSONObject jsonObject, String keyword) throws JSONException {
        return TradingSide.getReverse(getTradingSide(jsonObject, keyword));
    }

    @Override
    public void modifyTrade(TradeModification tradeModification,
                            final FxClient.CompletionHandler handler) {

        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        // Each field has three cases. Null leaves it out so the server keeps the current value,
        // zero sends a JSON null, and any other value sends a price object.
        JSONObject params = new JSONObject();
        try {
            BigDecimal stopLoss = tradeModification.getNewStopLoss();
            if (stopLoss != null) {
                if (stopLoss.compareTo(BigDecimal.ZERO) != 0) {
                    JSONObject stopLossObject = new JSONObject();
                    stopLossObject.put("price", stopLoss.toString());
                    params.put("stopLoss", stopLossObject);
                } else {
                    // JSONObject.NULL is needed because a plain Java null would drop the key
                    // instead of sending an explicit null.
                    params.put("stopLoss", JSONObject.NULL);
                }
            }

            BigDecimal takeProfit = tradeModification.getNewTakeProfit();
            if (takeProfit != null) {
                if (takeProfit.compareTo(BigDecimal.ZERO) != 0) {
                    JSONObject takeProfitObject = new JSONObject();
                    takeProfitObject.put("price", takeProfit.toString());
                    params.put("takeProfit", takeProfitObject);
                } else {
                    params.put("takeProfit", JSONObject.NULL);
                }
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Modify Trade", e);
        }

        // The path uses the account and trade IDs taken from the TradeModification.
        String url = mUrlEndpoint + String.format("/v2/accounts/%s/trades/%s/orders",
                tradeModification.getAccountId(), tradeModification.getTrade().getTradeId());

        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.PUT, url, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The response body is ignored, and success carries no value.
                        handler.onSuccess(null);
                    }
                }, mSession.sessionToken(), params);

        requestQueue.add(request);
    }

    @Override
    public void getOpenOrders(String accountId,
                              final FxClient.CompletionHandler<LongSparseArray<Order>> handler) {
        // A null ID list means the query names no specific orders.
        getOpenOrders(accountId, null, handler);
    }

    @Override
    public void getOpenOrders(String accountId, List<Long> orderIds,
                              final FxClient.CompletionHandler<LongSparseArray<Order>> handler) {

        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        Map<String, Object> options = new HashMap<>();

        // IDs are sent as a single "ids" parameter, joined by Utility.collectionToString.
        if (orderIds != null) {
            options.put("ids", Utility.collectionToString(orderIds));
        }

        // The "?" is always appended, even when the options are empty.
        String url = mUrlEndpoint + String.format("/v2/accounts/%s/orders", accountId) + "?" + Utility.encodeParameters(options);

        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.GET, url, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            LongSparseArray<Order> orders = new LongSparseArray<>();
                            JSONArray list = json.getJSONArray("orders");
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject next = list.getJSONObject(i);
                                // Only MARKET_IF_TOUCHED orders are kept. Orders of any other type
                                // in the response are skipped.
                                if(next.getString("type").equals("MARKET_IF_TOUCHED")){
                                    TradingType tradingType = TradingType.MARKET_IF_TOUCHED;
                                    // The side comes from the sign of the units string, and the
                                    // stored units are the magnitude.
                                    TradingSide tradingSide = getTradingSide(next, "units");
                                    Order.Builder orderBuilder = new Order.Builder().setId(Long.valueOf(
                                            next.getString("id")))
                                            .setInstrument(Utility.convertInstrumentStringV20ToLegacy(
                                                    next.getString("instrument")))
                                            .setUnits(Math.abs(Integer.parseInt(
                                                    next.getString("units"))))
                                            .setSide(tradingSide)
                                            .setType(tradingType)
                                            .setTime(Utility.stringToParsedDate(
                                                    next.getString("createTime")))
                                            .setPrice(new BigDecimal(next.getString("price")));

                                    // Stop loss and take profit are optional nested objects with a
                                    // "price" field.
                                    if (next.has("stopLoss")) {
                                        JSONObject stopLossObject = next.getJSONObject("stopLoss");
                                        orderBuilder.setStopLossPrice(new BigDecimal(stopLossObject.getString("price")));
                                    }
                                    if (next.has("takeProfit")) {
                                        JSONObject takeProfitObject = next.getJSONObject("takeProfit");
                                        orderBuilder.setTakeProfitPrice(new BigDecimal(takeProfitObject.getString("price")));
                                    }
                                    // A priceBound becomes the upper bound for a buy and the lower
                                    // bound otherwise, which mirrors how openTrade and createOrder
                                    // send it.
                                    if (next.has("priceBound")) {
                                        BigDecimal value = new BigDecimal(next.getString("priceBound"));
                                        if (tradingSide.equals(TradingSide.BUY)) {
                                            orderBuilder.setUpperBound(value);
                                        } else {
                                            orderBuilder.setLowerBound(value);
                                        }
                                    }
                                    // An order without gtdTime gets no expiry.
                                    if (next.has("gtdTime")) {
                                        orderBuilder.setExpiry(Utility.stringToParsedDate(
                                                next.getString("gtdTime")));
                                    }
                                    Order order = orderBuilder.build();
                                    // Keyed by the built order's getTradeId value.
                                    orders.put(order.getTradeId(), order);
                                }
                            }
                            handler.onSuccess(orders);
                        } catch (JSONException e) {
                            handler.onError(e);
                        }
                    }
                }, mSession.sessionToken(), null);
        requestQueue.add(request);
    }

    @Override
    public void pollOrders(final String accountId,
                           final FxClient.CompletionHandler<UpdateInfo<Order>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        // The order cursor starts at 1 when this account has never been polled for orders.
        long sinceTransactionId = 1;
        if (mMaxOrderIds.containsKey(accountId)) {
            sinceTransactionId = mMaxOrderIds.get(accountId);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("sinceTransactionID", sinceTransactionId);

        String url = mUrlEndpoint + String.format("/v2/accounts/%s/changes?", accountId) + Utility.encodeParameters(params);

        // second handler to update our latest maxOrderId
        final FxClient.CompletionHandler<UpdateInfo<Order>> interceptHandler =
                new FxClient.CompletionHandler<UpdateInfo<Order>>() {
                    // Success passes through unchanged. Only the error path adds cursor handling.
                    @Override
                    public void onSuccess(UpdateInfo<Order> uOrderUpdateInfo) {
                        handler.onSuccess(uOrderUpdateInfo);
                    }

                    @Override
                    public void onError(Exception error) {
                        handler.onError(error);
                        try {
                            // get max order id from error response to use for the next request
                            if (!(error instanceof VolleyError)) {
                                if (error != null) {
                                    Log.e(LOG_TAG, "pollOrders:  onError" + error.toString());
                                }
                                return;
                            }
                            final VolleyError ve = (VolleyError) error;
                            if (ve.networkResponse != null && ve.networkResponse.data != null) {
                                // A lastTransactionID in the error body moves the order cursor, so
                                // the next poll does not ask for the same range again.
                                JSONObject body = new JSONObject(new String(ve.networkResponse.data));
                                if (body.has("lastTransactionID")) {
                                    long lastTransactionID = Long.parseLong(body.getString("lastTransactionID"));
                                    // The order cursor is stored separately from the trade cursor,
                                    // so a failed order poll leaves pollTrades unaffected.
                                    mMaxOrderIds.put(accountId, lastTransactionID);
                                }
                            } else {
                                Log.e(LOG_TAG, "pollOrders:  onError" + ve.toString());
                            }
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "Poll Orders", e);
                        }
                    }
                };


        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.GET, url, interceptHandler, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // The change feed is the same one pollTrades reads, but here only the order ID
                    // lists are used.
                    JSONObject changes = json.getJSONObject("changes");

                    // Filled orders are refetched like updated ones.
                    JSONArray updated = new JSONArray();
                    if (changes.has("orderIDsFilled")) {
                        updated = changes.getJSONArray("orderIDsFilled");
                    }
                    JSONArray opened = new JSONArray();
                    if (changes.has("orderIDsCreated")) {
                        opened = changes.getJSONArray("orderIDsCreated");
                    }
                    JSONArray triggered = new JSONArray();
                    if (changes.has("orderIDsTriggered")) {
                        triggered = changes.getJSONArray("orderIDsTriggered");
                    }
                    JSONArray closed = new JSONArray();
                    if (changes.has("orderIDsCancelled")) {
                        // Cancelled order IDs are reported as closed.
                        closed = changes.getJSONArray("orderIDsCancelled");
                    }

                    // get max order id from the response, use for next request
                    long maxOrderId = json.getLong("lastTransactionID");
                    // The cursor advances even when no order changed.
                    mMaxOrderIds.put(accountId, maxOrderId);
                    // create list
                    if (closed.length() + updated.length() + opened.length() + triggered.length() > 0) {
                        //Create one list w/open + updated
                        List<Long> updatedList = new ArrayList<>(updated.length() + opened.length() + triggered.length());
                        // The closed list is passed to UpdateInfo unchanged alongside the
                        // refetched orders.
                        List<Long> closedList = new ArrayList<>(closed.length());
                        //Add open and updated to same list, then cycle through
                        addToLongList(updatedList, updated);
                        // Created and triggered orders join the filled ones in a single fetch
                        // list.
                        addToLongList(updatedList, opened);
                        addToLongList(updatedList, triggered);
                        addToLongList(closedList, closed);

                        FxClient.CompletionHandler<LongSparseArray<Order>> getOpenOrdersHandler =
                                new FxClient.CompletionHandler<LongSparseArray<Order>>() {
                                    @Override
                                    public void onSuccess(LongSparseArray<Order> orderMap) {
                                        // The result pairs the cancelled IDs with whatever orders
                                        // the follow-up fetch returned.
                                        UpdateInfo<Order> updateInfo = new UpdateInfo<>(closedList, orderMap);
                                        handler.onSuccess(updateInfo);
                                    }

                                    @Override
                                    public void onError(Exception error) {
                                        handler.onError(error);
                                    }
                                };

                        // When only cancellations occurred, updatedList is empty and is passed as
                        // is. When nothing changed at all, no fetch is made and the caller gets no
                        // callback.
                        getOpenOrders(accountId, updatedList, getOpenOrdersHandler);
                    }
                } catch (JSONException e) {
                    handler.onError(e);
                }
            }
        }, mSession.sessionToken(), null);

        request.setRetryPolicy(new DefaultRetryPolicy(
                POLL_TIMEOUT_MS, DEFAULT_RETRIES, 1f));
        requestQueue.add(request);
    }

    /**
     * Appends each array element as a long, in array order. The caller's list must be mutable.
     */
    private void addToLongList(List<Long> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getLong(i));
        }
    }

    @Override
    public void createOrder(NewOrder newOrder, final FxClient.CompletionHandler handler) {

        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        JSONObject options = new JSONObject();
        JSONObject orderOptions = new JSONObject();
        try {
            orderOptions.put("instrument",
                    Utility.convertInstrumentStringLegacyToV20(
                            newOrder.getSymbol()));
            // A side is required here, unlike openTrade. A null side reports an error before any
            // request is queued.
            TradingSide ts = newOrder.getSide();
            if (ts != null) {
                if (ts.equals(TradingSide.BUY)) {
                    orderOptions.put("units", String.valueOf(newOrder.getUnits()));
                    addPriceBound(newOrder.getUpperBound(), orderOptions);
                } else {
                    orderOptions.put("units", String.valueOf(-newOrder.getUnits()));
                    addPriceBound(newOrder.getLowerBound(), orderOptions);
                }
            } else {
                handler.onError(new Exception("trading side null"));
                return;
            }
            // Orders are market-if-touched and good until the given expiry, which is formatted by
            // Utility.dateToRFCString.
            orderOptions.put("type", "MARKET_IF_TOUCHED");
            orderOptions.put("timeInForce", "GTD");
            orderOptions.put("gtdTime", Utility.dateToRFCString(newOrder.getExpiry()));

            addPriceOption(newOrder.getStopLoss(), orderOptions, "stopLossOnFill");
            addPriceOption(newOrder.getTakeProfit(), orderOptions, "takeProfitOnFill");

            // The trigger price is sent as the string form of newOrder.getPrice().
            orderOptions.put("price", String.valueOf(newOrder.getPrice()));

            options.put("order", orderOptions);
        } catch (JSONException e) {
            // Only logged. The request is still sent with the fields built before the failure.
            Log.e(LOG_TAG, "Create Order", e);
        }

        // The account comes from the NewOrder itself.
        String url = mUrlEndpoint + String.format("/v2/accounts/%s/orders", newOrder.getAccountId());

        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.POST, url, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The response body is ignored, and success carries no value.
                        handler.onSuccess(null);
                    }
                }, mSession.sessionToken(), options);

        requestQueue.add(request);
    }

    @Override
    public void deleteOrder(String accountId, long orderId, final FxClient.CompletionHandler handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        // Cancelling is a PUT to the order's cancel path and sends no body.
        String url = mUrlEndpoint + String.format("/v2/accounts/%s/orders/%s/cancel", accountId, orderId);

        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.PUT, url, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            // Nothing is parsed, so only an HTTP failure, through the error
                            // listener, can report an error.
                            handler.onSuccess(null);
                        } catch (Exception e) {
                            handler.onError(e);
                        }
                    }
                }, mSession.sessionToken(), null);
        requestQueue.add(request);
    }

    @Override
    public void modifyOrder(OrderModification orderModification, final FxClient.CompletionHandler handler) {

        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        JSONObject options = new JSONObject();
        JSONObject orderOptions = new JSONObject();

        try {
            orderOptions.put("instrument",
                    Utility.convertInstrumentStringLegacyToV20(
                            orderModification.getOrder().getInstrument()));
            // The side comes from the existing order, which decides the sign of the new units and
            // which bound is sent.
            TradingSide ts = orderModification.getOrder().getSide();
            if (ts != null) {
                if (ts.equals(TradingSide.BUY)) {
                    orderOptions.put("units", String.valueOf(orderModification.getNewUnits()));
                    addPriceBound(orderModification.getNewUpperBound(), orderOptions);
                } else {
                    orderOptions.put("units", String.valueOf(-orderModification.getNewUnits()));
                    addPriceBound(orderModification.getNewLowerBound(), orderOptions);
                }
            } else {
                handler.onError(new Exception("trading side null"));
                return;
            }
            orderOptions.put("type", "MARKET_IF_TOUCHED");

            // An expiry of 0 leaves out timeInForce and gtdTime. Any other value is taken as epoch
            // milliseconds and formatted as an RFC date.
            if (orderModification.getNewExpiry() != 0) {
                orderOptions.put("timeInForce", "GTD");
                orderOptions.put("gtdTime", Utility.dateToRFCString(new Date(orderModification.getNewExpiry())));
            }

            addPriceOption(orderModification.getNewStopLoss(), orderOptions, "stopLossOnFill");
            addPriceOption(orderModification.getNewTakeProfit(), orderOptions, "takeProfitOnFill");

            // The new quote becomes the order's trigger price, in its String.valueOf form.
            String quoteString = String.valueOf(orderModification.getNewQuote());
            orderOptions.put("price", quoteString);

            options.put("order", orderOptions);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Modify Order", e);
        }


        // The order's getTradeId value forms the order segment of the URL.
        String url = mUrlEndpoint + String.format("/v2/accounts/%s/orders/%s",
                orderModification.getAccountId(), orderModification.getOrder().getTradeId());

        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.PUT, url, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // Success carries no value, and the updated order is not parsed.
                        handler.onSuccess(null);
                    }
                }, mSession.sessionToken(), options);

        requestQueue.add(request);
    }

    @Override
    public void getAccountList(final FxClient.CompletionHandler<List<FxAccount>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        // Lists only the accounts; details for each come from getAccountDetails.
        String url = mUrlEndpoint + "/v2/accounts";

        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.GET, url, handler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            List<FxAccount> accounts = new ArrayList<>();

                            JSONArray list = json.getJSONArray("accounts");

                            int len = list.length();

                            // Each array entry is read as a string and used as the account ID, and
                            // every account is tagged V20.
                            for (int i = 0; i < len; i++) {
                                FxAccount account = new FxAccount.Builder()
                                        .id(list.getString(i)).
                                                version(FxAccount.Version.V20).build();
                                accounts.add(account);
                            }

                            handler.onSuccess(accounts);
                        } catch (JSONException e) {
                            handler.onError(e);
                        }
                    }
                }, mSession.sessionToken(), null);
        requestQueue.add(request);
    }

    @Override
    public void getAccountDetails(String id, final FxClient.CompletionHandler<FxAccount> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        String url = mUrlEndpoint + "/v2/accounts/" + id;

        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.GET, url, handler,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // Optional margin fields default to "0", and the alias defaults to null. The
                    // remaining fields are required, and a missing one fails the parse.
                    JSONObject account = json.getJSONObject("account");
                    FxAccount.Builder builder = new FxAccount.Builder()
                            .id(account.getString("id"))
                            .name(account.optString("alias", null))
                            .accountCurrency(account.getString("currency"))
                            .balance(new BigDecimal(account.getString("balance")))
                            .realizedPl(new BigDecimal(account.getString("pl")))
                            .unrealizedPl(new BigDecimal(account.getString("unrealizedPL")))
                            .marginRate(new BigDecimal(account.optString("marginRate", "0")))
                            .marginUsed(new BigDecimal(account.optString("marginUsed", "0")))
                            .marginAvailable(new BigDecimal(account.optString("marginAvailable", "0")))
                            .openTrades(account.getInt("openTradeCount"))
                            .openOrders(account.getInt("pendingOrderCount"))
                            .version(FxAccount.Version.V20)
                            .hedgingEnabled(account.optBoolean("hedgingEnabled", false));

                    handler.onSuccess(builder.build());
                } catch (JSONException e) {
                    handler.onError(e);
                }
            }
        }, mSession.sessionToken(), null);
        requestQueue.add(request);
    }

    /**
     * Converts one transaction JSON object into a Transaction, reading shared fields with defaults
     * so that types lacking units, price or P/L still parse.
     */
    Transaction parseTransaction(JSONObject transactionObject) throws JSONException {

        // parse shared fields
        long id = Long.valueOf(transactionObject.optString("id",
                null));
        String type = transactionObject.optString("type",
                null);
        String fillReason = transactionObject.optString("fillReason", null);

        // The type and fill reason are mapped to SDK enums, and unrecognised types come back as
        // UNKNOWN.
        TransactionType transactionType = V20TransactionTypeReason.getTransactionType(type);
        ExecuteReason executeReason = V20TransactionTypeReason.getExecuteReason(fillReason);

        // For an unknown transaction type, keep the raw type and reason strings.
        Transaction.Builder trans;
        // Unknown types keep the raw type and reason strings, so nothing the server sent is lost.
        if (transactionType != TransactionType.UNKNOWN) {
            trans = new Transaction.Builder(id, transactionType, executeReason);
        } else {
            trans = new Transaction.Builder(id, type, fillReason);
        }

        trans.symbol(Utility.convertInstrumentStringV20ToLegacy(
                transactionObject.optString("instrument",
                        null)));
        // Missing units count as 0. Zero leaves the side unset, otherwise the sign picks BUY or
        // SELL, and the stored units are the magnitude.
        int units = Integer.parseInt(
                transactionObject.optString("units", "0"));
        if (units != 0) {
            trans.side(units > 0 ? TradingSide.BUY : TradingSide.SELL);
        }
        trans.units(Math.abs(units));

        trans.time(Utility.stringToParsedDate(
                transactionObject.optString("time", null)));
        // Each of these monetary fields is null when absent, through getBigDecimal.
        trans.price(getBigDecimal(transactionObject, "price"));
        trans.balance(getBigDecimal(transactionObject, "accountBalance"));
        trans.interest(getBigDecimal(transactionObject, "financing"));
        trans.profitLoss(getBigDecimal(transactionObject, "pl"));
        // A missing orderID gives an order link of 0.
        trans.orderLink(Integer.parseInt(
                transactionObject.optString("orderID", "0")));
        return trans.build();
    }

    /**
     * Returns null for a missing key instead of throwing. A present but non-numeric value makes
     * the BigDecimal constructor throw.
     */
    BigDecimal getBigDecimal(JSONObject json, String key) throws JSONException {
        return json.has(key) ? new BigDecimal(json.getString(key)) : null;
    }

    @Override
    public void getTransactionHistory(String accountId, final FxClient.CompletionHandler<LongSparseArray<Transaction>> completionHandler) {

        // Starts from ID 0 for the full history. It also resets the poll cursor to the highest ID
        // returned.
        fetchTransactionHistory(completionHandler, accountId, 0);

    }

    @Override
    public void pollTransactionHistory(String accountId, final FxClient.CompletionHandler<LongSparseArray<Transaction>> completionHandler) {

        // Resumes from the highest ID seen so far, or 0 before any fetch.
        fetchTransactionHistory(completionHandler, accountId,
                mMaxTransactionIds.containsKey(accountId) ? mMaxTransactionIds.get(accountId) : 0);
    }

    void fetchTransactionHistory(final FxClient.CompletionHandler<LongSparseArray<Transaction>> completionHandler,
                                 final String accountId,
                                 long minTransaction) {

        if (checkInvalidSession()) {
            completionHandler.onError(new NullPointerException(INVALID_SESSION));
            return;
        }

        // The starting ID is sent as the "id" query parameter of the sinceid endpoint.
        Map<String, Object> params = new HashMap<String, Object>() {{
            put("id", minTransaction);
        }};

        String url = mUrlEndpoint +
                String.format("/v2/accounts/%s/transactions/sinceid?", accountId) +
                Utility.encodeParameters(params);

        JsonObjectRequest request = new V20JsonObjectRequest(Request.Method.GET, url, completionHandler,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            LongSparseArray<Transaction> transactions = new LongSparseArray<>();

                            // Starting at the requested ID keeps the cursor from moving backwards
                            // when the response is empty or holds only lower IDs.
                            long maxTransaction = minTransaction;

                            JSONArray list = json.getJSONArray("transactions");
                            final int length = list.length();
                            for (int i = 0; i < length; i++) {
                                final Transaction trans = parseTransaction(list.getJSONObject(i));
                                // Keyed by transaction ID, so a repeated ID keeps the later entry.
                                transactions.put(trans.id(), trans);

                                maxTransaction = Math.max(maxTransaction, trans.id());
                            }

                            // The highest ID seen becomes the start of the next
                            // pollTransactionHistory. An empty response keeps the starting ID, so
                            // the next poll asks from the same point.
                            mMaxTransactionIds.put(accountId, maxTransaction);
                            completionHandler.onSuccess(transactions);
                        } catch (JSONException e) {
                            // Parse failures are logged and passed on, and the cursor is not
                            // updated.
                            Log.e(LOG_TAG, "getTransactionHistory", e);
                            completionHandler.onError(e);
                        }
                    }
                }, mSession.sessionToken(), null);

        requestQueue.add(request);
    }

    /**
     * Does nothing and never calls the handler.
     */
    @Override
    public void getImage(String imageUrl,
                         FxClient.CompletionHandler<Bitmap> completionHandler) {
        // unsupported API
        return;
    }

    /**
     * Does nothing. Volley's cache is untouched, although V20 requests already skip it.
     */
    @Override
    public void clearCache() {
        // unsupported API
        return;
    }

    /**
     * True for no session, a null token, or an empty token. Each guarded method checks it before
     * reading mSession.sessionToken().
     */
    private boolean checkInvalidSession() {
        if (mSession == null || mSession.sessionToken() == null || mSession.sessionToken().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Request type behind every V20 call. It sends an optional JSON body, adds the bearer token
     * header, bypasses the cache and passes errors through unchanged.
     */
    class V20JsonObjectRequest extends JsonObjectRequest {
        private Priority mPriority = Priority.NORMAL;
        private String mToken;
        private JSONObject mJSONObject;

        public V20JsonObjectRequest(int method, String url,
                                    final FxClient.CompletionHandler handler,
                                    Response.Listener<JSONObject> listener,
                                    String token,
                                    JSONObject JSONObject) {
            // The handler receives the VolleyError itself, which is why the poll error handlers
            // can read networkResponse from it.
            super(method, url, JSONObject, listener, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError volleyError) {
                    handler.onError(volleyError);
                }
            });
            // Kept so getJSONObject can return the body this request was built with.
            mJSONObject = JSONObject;
            mToken = token;
            // With caching off, a repeated GET such as a poll is never answered from a stored
            // response.
            setShouldCache(false);
            // Same 10 second, no-retry policy as the legacy request. Price and poll requests
            // replace it after construction.
            setRetryPolicy(new DefaultRetryPolicy(NON_POLLED_TIMEOUT_MS, DEFAULT_RETRIES, 1f));
        }

        @Override
        public Priority getPriority() {
            // Always NORMAL, because nothing here changes mPriority.
            return mPriority;
        }

        /**
         * Adds the bearer token to the headers returned by the superclass.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // The token is added each time Volley asks for headers, on top of whatever the
            // superclass supplies.
            return addSsoTokenToHeaders(super.getHeaders(), mToken);
        }

        private Map<String, String> addSsoTokenToHeaders(Map<String, String> headers, String token) {
            // Volley's base getHeaders returns an immutable empty map, so an empty or null map is
            // replaced with a HashMap before put is called.
            if (headers == null || headers.isEmpty()) {
                headers = new HashMap<>();
            }
            if (token != null) {
                // A null token sends no Authorization header at all.
                headers.put("Authorization", "Bearer " + token);
            }

            return headers;
        }

        /**
         * Returns the JSON body passed at construction, which is null for GET requests.
         */
        public JSONObject getJSONObject() {
            return mJSONObject;
        }
    }
}
