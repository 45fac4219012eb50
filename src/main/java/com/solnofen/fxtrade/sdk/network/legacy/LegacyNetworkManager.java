/*
 * Implements the SDK's trading network interface by sending JSON HTTP calls through a Volley
 * request queue to versioned paths under one base URL chosen at construction. Logging in stores a
 * Session, and most later calls first check that its token is usable and then send it as
 * session_token. Each call builds a form-encoded query or body, queues a request, parses the JSON
 * reply into SDK objects and reports through the caller's CompletionHandler, while HTTP failures
 * pass through parseError to become FxClientError codes. Account-list replies fill in the division
 * and markup group that several calls wait on, and per-account high-water ids let trade, order and
 * transaction polls ask only for what changed.
 */
package com.solnofen.fxtrade.sdk.network.legacy;

import static com.solnofen.fxtrade.sdk.FxClientError.ErrorCode.INVALID_ACCESS_TOKEN;
import static com.solnofen.fxtrade.sdk.FxClientError.ErrorCode.INVALID_CREDENTIALS;
import static com.solnofen.fxtrade.sdk.FxClientError.ErrorCode.NEED_OTP;
import static com.solnofen.fxtrade.sdk.FxClientError.ErrorCode.NEED_OTP_VERIFICATION;
import static com.solnofen.fxtrade.sdk.FxClientError.ErrorCode.NO_NETWORK_CONNECTION;
import static com.solnofen.fxtrade.sdk.FxClientError.ErrorCode.REDIRECT_TO_URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Request.Priority;
import com.android.volley.RequestQueue;
import com.android.volley.RequestQueue.RequestFilter;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solnofen.fxtrade.sdk.Candle;
import com.solnofen.fxtrade.sdk.CandlePrice;
import com.solnofen.fxtrade.sdk.StopLoss;
import com.solnofen.fxtrade.sdk.TrailingStop;
import com.solnofen.fxtrade.sdk.Granularity;
import com.solnofen.fxtrade.sdk.ClosePositionResponse;
import com.solnofen.fxtrade.sdk.CloseTradeResponse;
import com.solnofen.fxtrade.sdk.FxAccount;
import com.solnofen.fxtrade.sdk.FxAccount.Version;
import com.solnofen.fxtrade.sdk.FxClient.CompletionHandler;
import com.solnofen.fxtrade.sdk.FxClientError;
import com.solnofen.fxtrade.sdk.FxClientError.ErrorCode;
import com.solnofen.fxtrade.sdk.Instrument;
import com.solnofen.fxtrade.sdk.NewOrder;
import com.solnofen.fxtrade.sdk.NewTrade;
import com.solnofen.fxtrade.sdk.OpenTradeResponse;
import com.solnofen.fxtrade.sdk.Order;
import com.solnofen.fxtrade.sdk.OrderModification;
import com.solnofen.fxtrade.sdk.Position;
import com.solnofen.fxtrade.sdk.Price;
import com.solnofen.fxtrade.sdk.PriceAlert;
import com.solnofen.fxtrade.sdk.Session;
import com.solnofen.fxtrade.sdk.Trade;
import com.solnofen.fxtrade.sdk.TradeModification;
import com.solnofen.fxtrade.sdk.TradingSide;
import com.solnofen.fxtrade.sdk.TradingType;
import com.solnofen.fxtrade.sdk.Transaction;
import com.solnofen.fxtrade.sdk.Utility;
import com.solnofen.fxtrade.sdk.network.FxNetworkManager;
import com.solnofen.fxtrade.sdk.network.UpdateInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds mutable state that request callbacks read and write: the session, division,
 * markup group, per-account max ids and the default instrument cache. There is a single mSession
 * field, so an instance serves one login at a time.
 */
public final class LegacyNetworkManager implements FxNetworkManager {

    private static final String LOG_TAG = "LegacyNetworkManager";
    /**
     * Timeout every LegacyJsonObjectRequest sets in its constructor; calls that set no policy of
     * their own, such as order and trade actions and account lists, keep these 10 seconds.
     */
    private static final int NON_POLLED_TIMEOUT_MS = 10000;
    /**
     * Timeout for positions, price alerts, trailing amounts and the trade and order polls.
     */
    private static final int POLL_TIMEOUT_MS = 5000;
    /**
     * Timeout for the login and OTP requests, which may take longer than ordinary calls.
     */
    private static final int LOGIN_TIMEOUT_MS = 15000;
    /**
     * Timeout for quotes and candle history, 2.5 seconds despite the name.
     */
    private static final int ONE_SEC_POLL_TIMEOUT_MS = 2500;
    /**
     * With DefaultRetryPolicy, zero retries means each request is sent once; a timeout arrives as
     * a VolleyError with no network response, which parseError maps to NO_NETWORK_CONNECTION.
     */
    private static final int DEFAULT_RETRIES = 0;

    /**
     * Message of the NullPointerException given to a handler when checkInvalidSession finds no
     * usable token; no request is queued in that case.
     */
    private static final String INVALID_SESSION = "Invalid Session";
    /**
     * Base URL with no trailing slash. Package-private so the inner GetRequest and PutRequest can
     * prefix their paths; empty under the package-private constructor, which leaves every URL a
     * bare path.
     */
    final String mUrlEndpoint;
    /**
     * Queue shared by every request; logout cancels everything on it.
     */
    private final RequestQueue requestQueue;
    /**
     * Sent as api_key with both the password and the OTP login.
     */
    private final String apiKey;
    /**
     * Copied into each Session created here; the public constructor also used it to choose the
     * practice or trade endpoint.
     */
    private final int mInstance;
    /**
     * Division id from the last account-list reply, -1 until one arrives. getSupportEmail,
     * isFifoRequired and getInstruments fetch the account list first while it is still -1.
     */
    int mDivision = -1;

    /**
     * Maps raw transaction type strings to the side stored on a parsed Transaction; a type not
     * listed leaves the side unset. CloseTradeB maps to SELL and CloseTradeS to BUY.
     */
    private static final Map<String, TradingSide> sides =
        new HashMap<String, TradingSide>() {
        {
            put("BuyMarket", TradingSide.BUY);
            put("SellMarket", TradingSide.SELL);
            put("BuyStop", TradingSide.BUY);
            put("SellStop", TradingSide.SELL);
            put("BuyEntry", TradingSide.BUY);
            put("SellEntry", TradingSide.SELL);
            put("BuyLimit", TradingSide.BUY);
            put("SellLimit", TradingSide.SELL);
            put("CloseTradeB", TradingSide.SELL);
            put("CloseTradeS", TradingSide.BUY);
        }
    };

    /**
     * Markup group id from the account list, -1 until known. getPrices with an account id fetches
     * the list while it is -1; the list handler sets 1 when the reply has no markup_group_id.
     */
    private int mMarkup = -1;

    /**
     * Time source for the candle count estimate; a different Clock can be passed through the
     * package-private constructor.
     */
    private Clock mClock;

    /**
     * Builds its own queue from the context and the given HTTP stack, which is null when reached
     * through the three-argument constructor, then reads the endpoint properties. Instance 0
     * selects the practice property and any other value, negative ones included, the trade
     * property.
     */
    public LegacyNetworkManager(Context context, String apiKey, int instance, HttpStack stack) {
        this.requestQueue = Volley.newRequestQueue(context, stack);
        this.apiKey = apiKey;
        mInstance = instance;
        Properties prop = LegacyEndpoints.getEndpoints(context);
        String endpoint;
        switch (instance) {
        case 0:
            endpoint = prop.getProperty("practice");
            break;
        default:
            endpoint = prop.getProperty("trade");
        }

        /* If the value ends in /, then we trim the / */
        if (endpoint.endsWith("/")) {
            // Every path appended later starts with '/', so trimming keeps URLs free of a doubled
            // slash; only one trailing slash is removed.
            endpoint = endpoint.substring(0,  endpoint.length() -1);
        }
        mUrlEndpoint = endpoint;
        mClock = new Clock();
    }

    /**
     * Package-private constructor for a ready queue and clock. Instance is 0 and the base URL
     * empty, so requests go to bare paths such as /v1/user/login.json, and no endpoint properties
     * are read.
     */
    LegacyNetworkManager(RequestQueue rq, String apiKey, Clock c) {
        this.requestQueue = rq;
        this.apiKey = apiKey;
        mInstance = 0;
        mUrlEndpoint = ""; 
        mClock = c;
    }

    /**
     * Uses no custom HTTP stack, passing null to Volley.newRequestQueue.
     */
    public LegacyNetworkManager(Context context, String apiKey, int instance) {
        this(context, apiKey, instance, null);
    }

    /**
     * Public form for a supplied queue, paired with the system clock.
     */
    public LegacyNetworkManager(RequestQueue rq, String apiKey) {
        this(rq, apiKey, new Clock());
    }


    /**
     * Shorthand that always logs the failure.
     */
    FxClientError parseError(VolleyError error) {
        return parseError(error, /* log */ true);
    }
    
    /**
     * Turns a Volley failure into an FxClientError. With no network response the status becomes
     * NO_NETWORK_CONNECTION's code and the server code 0. Otherwise the body is read as "code:
     * message": a body of "46: some text" splits into 46 and "some text", giving NEED_OTP with
     * that message. A body without ": " gives an empty message and tries to parse the whole body
     * as the code.
     */
    FxClientError parseError(VolleyError error, boolean log) {
        String data;
        int status_code;
        String errorMsg;
        int solnofenErrorCode;
        if (error.networkResponse == null) {
            data = "networkResponse was null";
            status_code = NO_NETWORK_CONNECTION.getCode();
            errorMsg = data;
            solnofenErrorCode = 0;
        }
        else {
            data = new String(error.networkResponse.data);
            status_code = error.networkResponse.statusCode;
            // The limit of 2 keeps any further ": " inside the message instead of splitting it
            // again.
            String[] parts = data.split(": ", 2);
            if (parts.length >= 2) {
                errorMsg = parts[1];
            }
            else {
                errorMsg = "";
            }
            try {
                // A prefix that is not an integer falls back to code 0, which matches none of the
                // special cases below.
                solnofenErrorCode = Integer.parseInt(parts[0]);
            }
            catch (NumberFormatException e) {
                solnofenErrorCode = 0;
                Log.e(LOG_TAG, "Error parsing errorCode: \"" + parts[0] +"\"", e);
            }
        }
        if (log) {
            Log.e(LOG_TAG, "statusCode: " + status_code + " data: " + data, error);
        }
        ErrorCode errorCode;
        // Server codes are tested before the status, so 1, 46, 49 and 104 win over it. Code 1
        // splits on HTTP status: 401 gives INVALID_CREDENTIALS and any other status
        // INVALID_ACCESS_TOKEN.
        if (solnofenErrorCode == 1) {
            if (status_code  == 401) {
                errorCode = INVALID_CREDENTIALS;
            }
            else {
                errorCode = INVALID_ACCESS_TOKEN;
            }
        }
        else if (solnofenErrorCode == 46) {
            errorCode = NEED_OTP;
        }
        else if (solnofenErrorCode == 49) {
            errorCode = NEED_OTP_VERIFICATION;
        }
        else if (solnofenErrorCode == 104) {
            errorCode = REDIRECT_TO_URL;
        }
        else if (status_code == NO_NETWORK_CONNECTION.getCode()) {
            errorCode = NO_NETWORK_CONNECTION;
        }
        else {
            // Remaining codes go through errorMap, and any code it lacks becomes UNKNOWN.
            errorCode = errorMap.get(solnofenErrorCode, FxClientError.ErrorCode.UNKNOWN);
        }
        return new FxClientError(errorCode, errorMsg);
    }

    /**
     * Sparse table from server error codes to ErrorCodes, built per instance by ErrorMap and read
     * only by parseError.
     */
    SparseArray<ErrorCode> errorMap = ErrorMap.initializeErrorMap();


    /**
     * Login with a one-time password: sends the username, the given session token, the api key and
     * the OTP hash to the same login endpoint as password login.
     */
    @Override
    public void loginOTP(final String username, String sessionToken, String otpHash,
        final CompletionHandler<Session> handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username",username);
        params.put("session_token", sessionToken);
        params.put("api_key", apiKey);
        params.put("one_time_password", otpHash);
        commonLogin(username, handler, params);
    }

    /**
     * Shared by both logins: POSTs the form params at IMMEDIATE priority with the 15-second
     * timeout. A reply with session_token becomes the stored Session that all later session checks
     * read; a reply without it reports the JSONException and leaves any earlier session in place.
     * HTTP failures reach the handler through parseError.
     */
    private void commonLogin(final String username,
            final CompletionHandler<Session> handler, Map<String, Object> params) {
        String url = mUrlEndpoint + "/v1/user/login.json";
        JsonObjectRequest request = new LegacyJsonObjectRequest(
                Priority.IMMEDIATE, Method.POST, url, params, handler, new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Overwrites any earlier session, so a second login switches every later
                    // request to the new token.
                    mSession = new Session(response.getString("session_token"), mInstance,
                        username);
                    handler.onSuccess(mSession);
                }
                catch (JSONException ex) {
                    handler.onError(ex);
                }
            }
        });

        // Replaces the 10-second policy the request set in its constructor, and is set before the
        // request is queued.
        request.setRetryPolicy(new DefaultRetryPolicy(LOGIN_TIMEOUT_MS,
            DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Password login through commonLogin; failures arrive as FxClientError codes from parseError,
     * such as INVALID_CREDENTIALS or NEED_OTP.
     */
    @Override
    public void login(final String username, String password, final CompletionHandler<Session> handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username",username);
        params.put("password", password);
        params.put("api_key", apiKey);
        commonLogin(username, handler, params);
    }

    /**
     * Restores a session from a known token without any request: the token is not checked with the
     * server, and the handler is called before this method returns.
     */
    @Override
    public void loginWithSessionToken(String token, String username, CompletionHandler<Session> handler) {
        mSession = new Session(token, mInstance, username);
        handler.onSuccess(mSession);
    }

    /**
     * Without a session the handler fails at once. Otherwise every queued request is cancelled
     * first, then the logout is posted with the current token.
     */
    @Override
    public void logout(final CompletionHandler<Void> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            // A filter returning true matches every request on the queue, whatever call queued it;
            // Volley does not deliver responses to cancelled requests, so their handlers are never
            // called.
            requestQueue.cancelAll(new RequestFilter() {

                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("session_token", mSession.sessionToken());
            String url = mUrlEndpoint + "/v1/user/logout.json";
            JsonObjectRequest request = new LegacyJsonObjectRequest(Method.POST, url, params,
                    handler, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The session is cleared only on a successful reply, so a failed logout leaves
                    // it in place and usable.
                    mSession = null;
                    handler.onSuccess(null);
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Asks the server to send a one-time password. It needs no stored session, since the token is
     * passed in. A status of 1 succeeds with the expiry turned from seconds to milliseconds, e.g.
     * 300 gives 300000; any other reply fails with an Exception carrying the reply's JSON text.
     */
    @Override
    public void requestOTP(String username, String sessionToken,
        final CompletionHandler<Long> handler) {
        Map<String, Object> params = new HashMap<String,Object>();
        params.put("username",username);
        params.put("session_token", sessionToken);
        String url = mUrlEndpoint + "/v1/user/send_otp.json?" +
            Utility.encodeParameters(params);
        JsonObjectRequest request = new LegacyJsonObjectRequest(
                Priority.IMMEDIATE, Method.GET, url, null, handler, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Integer.valueOf(1).equals matches only an Integer 1, so a status of another
                    // type or value goes to onError, and a missing key makes get throw into the
                    // catch below.
                    if (Integer.valueOf(1).equals(response.get("status"))) {
                        // The cast throws ClassCastException when the expiry is not an Integer;
                        // the catch logs the reply and reports the exception.
                        Integer timeout = (Integer)response.get("otpExpiryTime");
                        handler.onSuccess(timeout.intValue() * 1000L);
                    }
                    else {
                        handler.onError(new Exception(response.toString()));
                    }
                }
                catch (Exception e) {
                    Log.e(LOG_TAG,
                            "requestOTP:  caught exception parsing response:  " + response.toString(),
                            e);
                    handler.onError(e);
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(LOGIN_TIMEOUT_MS,
            DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


    /**
     * Current login, set by both logins and loginWithSessionToken and cleared by a successful
     * logout; request methods read its token only after checkInvalidSession passes.
     */
    private Session mSession;
    /**
     * Fetches the account list only for its side effect: that reply's handler sets mMarkup, which
     * is then passed on. The list itself is ignored, and list errors, including a missing session,
     * reach the handler.
     */
    private void _getMarkup(final CompletionHandler<Integer> handler) {
        getAccountList(new CompletionHandler<List<FxAccount>>() {

            @Override
            public void onSuccess(List<FxAccount> request) {
                handler.onSuccess(mMarkup);
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }

        });
    }
    
    /**
     * Same as _getMarkup but returns mDivision, which the account-list reply sets before parsing
     * the accounts.
     */
    private void _getDivision(final CompletionHandler<Integer> handler) {
        getAccountList(new CompletionHandler<List<FxAccount>>() {

            @Override
            public void onSuccess(List<FxAccount> request) {
                handler.onSuccess(Integer.valueOf(mDivision));
            }

            @Override
            public void onError(Exception e) {
                handler.onError(e);
            }

        });
    }


    /**
     * Uses the cached division when it is known; otherwise it waits for one account-list fetch.
     * When the division is cached the handler is called before this method returns.
     */
    @Override
    public void getSupportEmail(final CompletionHandler<String> handler) {
        if (mDivision == -1) {
            _getDivision(new CompletionHandler<Integer>() {

                @Override
                public void onSuccess(Integer division) {
                    handler.onSuccess(_getSupportEmail(division));
                }

                @Override
                public void onError(Exception e) {
                    handler.onError(e);
                }
            });
        }
        else {
            handler.onSuccess(_getSupportEmail(Integer.valueOf(mDivision)));
        }
    }
    
    
    /**
     * Divisions 9 and 10 get one address and every other division the default one, -1 included.
     */
    String _getSupportEmail(int division) {
      switch(division) {
        case 9:
        case 10:
        return "support@fxdesk-jp.example";
        
        default:
        return "frontdesk@fxdesk.example";
      }
    }

    /**
     * Same flow as getSupportEmail, answering from the division.
     */
    @Override
    public void isFifoRequired(final CompletionHandler<Boolean> handler) {
        if (mDivision == -1) {
            _getDivision(new CompletionHandler<Integer>() {

                @Override
                public void onSuccess(Integer division) {
                    handler.onSuccess(_isFifoRequired(division));
                }

                @Override
                public void onError(Exception e) {
                    handler.onError(e);
                }
            });
        }
        else {
            handler.onSuccess(_isFifoRequired(Integer.valueOf(mDivision)));
        }
    }
    
    /**
     * Only division 1 requires FIFO; every other value, -1 included, gives false.
     */
    boolean _isFifoRequired(int division) {
        return division == 1;
    }

    /**
     * Keys the lookup on the account's currency, which may be null.
     */
    @Override
    public void getInstruments(FxAccount account,
            final CompletionHandler<Map<String, Instrument>> handler) {
        final String homeCurrency = account.accountCurrency();
        getInstruments(homeCurrency, handler);
    }
    
    /**
     * Checks the session first, then makes sure the division is known, because the symbol list
     * request sends division_id.
     */
    private void getInstruments(final String homeCurrency,
            final CompletionHandler<Map<String, Instrument>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else if (mDivision == -1) {
            _getDivision(new CompletionHandler<Integer>() {

                @Override
                public void onSuccess(final Integer division) {
                    getInstruments(homeCurrency, division.intValue(), handler);
                }

                @Override
                public void onError(Exception e) {
                    handler.onError(e);
                }
            });
        }
        else {
            getInstruments(homeCurrency, mDivision, handler);
        }
    }

    /**
     * Requests the symbol list for one currency and division. Each entry becomes an Instrument
     * keyed by its name; entries flagged default_symbol are also kept in reply order and cached
     * for the currency before the handler runs. Any missing field throws JSONException and fails
     * the whole list, with nothing cached.
     */
    private void getInstruments(final String homeCurrency, int division,
            final CompletionHandler<Map<String,Instrument>> handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        addOption(params, "session_token", mSession.sessionToken());
        // addOption drops a null currency, so the query then has no home_currency; the int
        // overload would likewise drop a division of -1.
        addOption(params, "home_currency", homeCurrency);
        addOption(params, "division_id", division);
        String url = mUrlEndpoint + "/v2/rate/list_symbols.json?" +
            Utility.encodeParameters(params);
        JsonObjectRequest request = new LegacyJsonObjectRequest(Method.GET, url, null, handler,
                new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Map<String, Instrument> instrumentMap = new HashMap<String, Instrument>();
                    List<Instrument> defaultInstruments = new ArrayList<Instrument>();
                    JSONArray instruments = response.getJSONArray("symbols");
                    int numInstruments = instruments.length();
                    for (int i = 0; i < numInstruments; ++i) {
                        JSONObject instrument = instruments.getJSONObject(i);
                        int precision = instrument.getInt("precision");
                        // scaleByPowerOfTen keeps an exact decimal, e.g. precision 5 gives
                        // 0.00001.
                        BigDecimal bdPrecision = BigDecimal.ONE.scaleByPowerOfTen(-precision);
                        // piploc is read as a double and cast to int, truncating toward zero, then
                        // used as a power of ten, e.g. -4 gives a pip of 0.0001.
                        final Instrument fxInstrument = new Instrument.Builder(
                            instrument.getString("symbol")).setDisplayPrecision(bdPrecision)
                            .setPip(BigDecimal.ONE.scaleByPowerOfTen((int) instrument.getDouble("piploc")))
                            .setMaxTradeUnits(instrument.getInt("max_trade_units"))
                            .setMarginRate(BigDecimal.valueOf(instrument.getDouble("margin_rate")))
                            .setDisplayName(instrument.getString("display_name"))
                            .setType(instrument.getString("type")).build();
                        instrumentMap.put(fxInstrument.getName(), fxInstrument);
                        // getBoolean throws when default_symbol is absent, which fails the whole
                        // list.
                        if (instrument.getBoolean("default_symbol")) {
                            defaultInstruments.add(fxInstrument);
                        }
                    }
                    // Stored before onSuccess, so a handler that calls getDefaultInstruments finds
                    // the cache already filled.
                    storeInstrumentList(homeCurrency, defaultInstruments);
                    handler.onSuccess(instrumentMap);
                }
                catch (JSONException ex) {
                    handler.onError(ex);
                }
            }
        });
        requestQueue.add(request);
    }

    /**
     * Stores the specified default instrument list for use with the specified home currency
     */
    private void storeInstrumentList(String homeCurrency, List<Instrument> instruments) {
        // ConcurrentHashMap rejects null keys, so a null currency is stored under the empty
        // string.
        if (homeCurrency == null) {
            homeCurrency = "";
        }
        mDefaultInstrumentMap.put(homeCurrency, instruments);
    }

    /**
     * Default instruments per home currency, filled by every successful symbol list request; an
     * entry is replaced on each new reply and never removed.
     */
    private Map<String, List<Instrument>> mDefaultInstrumentMap =
        new ConcurrentHashMap<String, List<Instrument>>();

    /**
     * Serves cached defaults when present. A null currency never reads the cache here, so it
     * always fetches the symbol list and then reads the entry stored under the empty string.
     */
    @Override
    public void getDefaultInstruments(FxAccount account,
            final CompletionHandler<List<Instrument>> handler) {
        final String homeCurrency = account.accountCurrency();
        List<Instrument> defaultList = null;
        if (homeCurrency != null) {
            defaultList = mDefaultInstrumentMap.get(homeCurrency);
        }
        if (defaultList != null) {
            handler.onSuccess(defaultList);
        }
        else {
            getInstruments(homeCurrency, new CompletionHandler<Map<String,Instrument>>() {

                @Override
                public void onSuccess(Map<String, Instrument> instruments) {
                    List<Instrument> defaultList = mDefaultInstrumentMap.get(
                            homeCurrency != null ? homeCurrency : "");
                    handler.onSuccess(defaultList);
                }

                @Override
                public void onError(Exception ex) {
                    handler.onError(ex);
                }
            });
        }
    }

    /**
     * accountId is not used. Resolves the markup group first when it is unknown, then delegates to
     * the overload that takes the markup id.
     */
    @Override
    public void getPrices(final List<String> instruments, final String accountId,
            final CompletionHandler<List<Price>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else if (mMarkup == -1) {
            _getMarkup(new CompletionHandler<Integer>() {

                @Override
                public void onSuccess(Integer markup) {
                    getPrices(instruments, markup.intValue(), handler);
                }

                @Override
                public void onError(Exception e) {
                    handler.onError(e);
                }
            });
        }
        else {
            getPrices(instruments, mMarkup, handler);
        }
    }

    /**
     * Public overload with an explicit markup group. Sends the symbols joined by
     * Utility.collectionToString and the markup id, on the 2.5-second timeout. Each quote's time
     * is passed to the builder as received, unlike candle and trade times, which are scaled from
     * seconds.
     */
    public void getPrices(final List<String> instruments, int markupId,
        final CompletionHandler<List<Price>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("session_token", mSession.sessionToken());
            String symbols = Utility.collectionToString(instruments);
            params.put("symbols", symbols);
            params.put("markup_group_id", markupId);
            String url = mUrlEndpoint + "/v1/rate/quote.json?" + Utility.encodeParameters(params);
            JsonObjectRequest request = new LegacyJsonObjectRequest(Method.GET, url, null,
                handler, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray quotes = response.getJSONArray("prices");
                        // getJSONArray throws rather than returning null, so a missing prices key
                        // fails through the catch and only an empty array reaches this branch.
                        if (quotes == null || quotes.length() == 0) {
                            handler.onSuccess(new ArrayList<Price>());
                            return;
                        }
                        List<Price> prices = new ArrayList<Price>();
                        for (int i = 0; i < quotes.length(); ++i) {
                            JSONObject quote = quotes.getJSONObject(i);
                            final Price.Builder priceBuilder = new Price.Builder(
                                quote.getString("symbol"), quote.getLong("time"), 
                                BigDecimal.valueOf(quote.getDouble("bid")), 
                                BigDecimal.valueOf(quote.getDouble("ask")));
                            prices.add(priceBuilder.build());
                        }
                        handler.onSuccess(prices);
                    }
                    catch (JSONException ex) {
                        handler.onError(ex);
                    }
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(ONE_SEC_POLL_TIMEOUT_MS,
                DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
    }

    /**
     * Smallest gap seen between the clock and the newest candle time parsed; Long.MAX_VALUE until
     * getCandles has parsed one, and it only ever shrinks.
     */
    private long mMillisAheadOfLatestCandle = Long.MAX_VALUE;

    /**
     * Estimates how many candles have formed since a time and fetches that many. Example: gap
     * 30,000 ms, since was 3,630,000 ms ago, 1-minute candles: (3,630,000 − 30,000) / 60,000 = 60
     * candles. Before any candle has been parsed the gap is Long.MAX_VALUE, the difference goes
     * far negative and the minimum of 2 applies.
     */
    @Override
    public void getCandlesSince(String instrument, Granularity granularity, long since,
            CompletionHandler<List<Candle>> handler) {
        // Elapsed time, less how far the clock has been seen ahead of the latest candle; at least 2 candles
        long diff = mClock.currentTimeMillis() - since;
        diff -= mMillisAheadOfLatestCandle;
        // Division rounds down, e.g. 119,999 ms with 1-minute candles gives 1, which the minimum
        // lifts to 2.
        long candlesSince = Math.max((diff/(granularity.seconds() * 1000L)), 2);
        getCandles(instrument, granularity, (int)candlesSince, handler);
    }

    /**
     * Fetches quantity candles at LOW priority, so higher-priority requests on the queue are taken
     * first. Times arrive in seconds and are stored in milliseconds. An empty point list is
     * reported as an IllegalStateException rather than an empty success.
     */
    @Override
    public void getCandles(String instrument, Granularity granularity, int quantity,
            final CompletionHandler<List<Candle>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("session_token", mSession.sessionToken());
            params.put("symbol", instrument);
            params.put("granularity", granularity.seconds());
            params.put("points", quantity);
            String url = mUrlEndpoint + "/v1/rate/history.json?"
                    + Utility.encodeParameters(params);
            JsonObjectRequest request = new LegacyJsonObjectRequest(Priority.LOW, Method.GET, url,
                    null, handler, new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray points = response.getJSONArray("price_points");
                        if (points == null || points.length() == 0) {
                            handler.onError(new IllegalStateException("no price points returned"));
                            return;
                        }
                        List<Candle> candles = new ArrayList<Candle>();
                        for (int i = 0, length=points.length(); i < length; i++) {
                            JSONObject point = points.getJSONObject(i);
                            // Each candle needs all eight bid and ask fields; a missing one throws
                            // JSONException and fails the whole reply.
                            CandlePrice bid = new CandlePrice(point.getDouble("open_bid"), point.getDouble("max_bid"), point.getDouble("min_bid"), point.getDouble("close_bid"));
                            CandlePrice ask = new CandlePrice(point.getDouble("open_ask"), point.getDouble("max_ask"), point.getDouble("min_ask"), point.getDouble("close_ask"));
                            // Each mid field is the mean of bid and ask, e.g. bid open 1.1000 and
                            // ask open 1.1002 give about 1.1001 in double arithmetic.
                            CandlePrice mid = new CandlePrice((bid.getOpen() + ask.getOpen()) / 2, (bid.getHigh() + ask.getHigh()) / 2, (bid.getLow() + ask.getLow()) / 2, (bid.getClose() + ask.getClose()) / 2);
                            // volume defaults to 0 and a missing unstable flag counts as false, so
                            // the last argument is true unless the point is marked unstable.
                            Candle candle = new Candle(point.getLong("time") * 1000L, bid, ask, mid, point.optLong("volume", 0L), !point.optBoolean("unstable", false));
                            candles.add(candle);
                            // Only the last point updates the gap, and Math.min keeps the smallest
                            // gap across all calls.
                            if (i == length - 1) {
                                mMillisAheadOfLatestCandle = Math.min(mMillisAheadOfLatestCandle,
                                    mClock.currentTimeMillis() - candle.getTimestamp());
                            }
                        }
                        handler.onSuccess(candles);
                    }
                    catch (JSONException ex) {
                        handler.onError(ex);
                    }
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(ONE_SEC_POLL_TIMEOUT_MS,
                DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
    }

    /**
     * Lists open positions keyed by symbol; a repeated symbol keeps the later entry. dir "l" gives
     * BUY and anything else SELL; a missing avg_price becomes 0.0, while symbol and units are
     * required.
     */
    @Override
    public void getPositions(String accountId, final CompletionHandler<Map<String, Position>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("session_token", mSession.sessionToken());
            params.put("account_id", accountId);
            String url = mUrlEndpoint + "/v1/position/list.json?" +
                    Utility.encodeParameters(params);
            JsonObjectRequest request = new LegacyJsonObjectRequest(Priority.NORMAL, Method.GET,
                    url, null, handler, new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Map<String, Position> positionMap = new HashMap<String, Position>();
                        JSONArray positions = response.getJSONArray("open_positions");
                        for (int i = 0; i < positions.length(); ++i) {
                            JSONObject map = positions.getJSONObject(i);
                            Position position = new Position.Builder(
                                        getTradingSide(map, "dir"))
                                        .symbol(map.getString("symbol"))
                                        .units(map.getInt("units"))
                                        .avgPrice(BigDecimal.valueOf(map.optDouble("avg_price", 0.0)))
                                        .build();
                            positionMap.put(position.symbol(), position);
                        }
                        handler.onSuccess(positionMap);
                    }
                    catch (JSONException ex) {
                        handler.onError(ex);
                    }
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(POLL_TIMEOUT_MS,
                DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }
    }

    /**
     * Closes the whole position for its symbol at IMMEDIATE priority with the default 10-second
     * timeout; only the symbol is read from the position.
     */
    @Override
    public void closePosition(Position position, String accountId,
        final CompletionHandler<ClosePositionResponse> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("session_token", mSession.sessionToken());
            params.put("account_id", accountId);
            params.put("symbol", position.symbol());
            String url = mUrlEndpoint + "/v1/position/close.json";
            JsonObjectRequest request = new LegacyJsonObjectRequest(Priority.IMMEDIATE, Method.POST,
                    url, params, handler, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The count passed on is half the ids array length, rounded down, e.g. 6
                        // ids give 3 and 5 give 2. Any failure here, a missing key included, goes
                        // to onError.
                        ClosePositionResponse pr = new ClosePositionResponse(response.getJSONArray("ids").length() / 2,
                            response.getInt("total_units"), BigDecimal.valueOf(response.getDouble("price")));
                        handler.onSuccess(pr);
                    }
                    catch (Exception ex) {
                        handler.onError(ex);
                    }
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Full list: null ids means no trade_ids filter, which also lets the reply raise the account's
     * stored max trade id.
     */
    @Override
    public void getOpenTrades(String accountId, final CompletionHandler<LongSparseArray<Trade>> handler) {
        getOpenTrades(accountId, null, handler);
    }

    /**
     * Lists open price alerts for the account at NORMAL priority on the 5-second timeout. Alerts
     * go into a HashSet, so alerts that PriceAlert's equals treats as equal collapse into one.
     */
    @Override
    public void getPriceAlerts(final String accountId,final CompletionHandler<HashSet<PriceAlert>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            final HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("session_token", mSession.sessionToken());
            params.put("account_id", accountId);

            String url = mUrlEndpoint + "/v1/alert/list.json?" +
                Utility.encodeParameters(params);

            JsonObjectRequest request = new LegacyJsonObjectRequest(Priority.NORMAL, Method.GET,
                    url, null, handler, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        HashSet<PriceAlert> priceAlerts = new HashSet<PriceAlert>();
                        JSONArray openPriceAlerts = response.getJSONArray("open_pricealerts");
                        for(int i =0; i < openPriceAlerts.length();i++) {
                        	// Each alert needs id, symbol, price_type, price and expiry; expiry is
                        	// scaled from seconds to milliseconds, and a missing field fails the
                        	// whole list.
                        	PriceAlert priceAlert = new PriceAlert(openPriceAlerts.getJSONObject(i).getLong("id"), openPriceAlerts.getJSONObject(i).getString("symbol"), openPriceAlerts.getJSONObject(i).getString("price_type"), BigDecimal.valueOf(openPriceAlerts.getJSONObject(i).getDouble("price")), openPriceAlerts.getJSONObject(i).getLong("expiry")*1000L);
                        	priceAlerts.add(priceAlert);
                        }
                        handler.onSuccess(priceAlerts);
                        Log.i("LegacyNetWorkManager", "getPriceAlerts: Success");
                    }
                    catch (JSONException ex) {
                        handler.onError(ex);
                        Log.e("LegacyNetWorkManager", "getPriceAlerts: Error");

                    }
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(POLL_TIMEOUT_MS,
                DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(request);
        }


    }

    /**
     * With tradeIds, only those trades are requested as one joined list; with null, all open
     * trades. Times are scaled from seconds to milliseconds, and stop_loss, take_profit and
     * trailing_stop are required, becoming a StopLoss and a TrailingStop distance in pips.
     */
    @Override
    public void getOpenTrades(String accountId, List<Long> tradeIds,
            final CompletionHandler<LongSparseArray<Trade>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            final HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("session_token", mSession.sessionToken());
            params.put("account_id", accountId);
            if (tradeIds != null) {
                params.put("trade_ids", Utility.collectionToString(tradeIds));
            }

            String url = mUrlEndpoint + "/v1/trade/list.json?" +
                Utility.encodeParameters(params);

            JsonObjectRequest request = new LegacyJsonObjectRequest(Method.GET, url, null, handler,
                    new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LongSparseArray<Trade> tradeMap = new LongSparseArray<Trade>();
                        // Starts from the stored max, so a full list can raise the account's max
                        // trade id but never lower it.
                        long newMaxTradeId = mMaxTradeIds.containsKey(accountId)
                            ? mMaxTradeIds.get(accountId).longValue() : 0L;
                        JSONArray trades = response.getJSONArray("open_trades");
                        for (int i = 0; i < trades.length(); ++i) {
                            JSONObject map = trades.getJSONObject(i);
                            Trade trade = new Trade(map.getLong("id"),
                                map.getInt("units"),
                                getTradingSide(map, "dir"),
                                map.getString("symbol"),
                                map.getLong("time") * 1000L,
                                BigDecimal.valueOf(map.getDouble("price")),
                                BigDecimal.valueOf(map.getDouble("take_profit")),
                                new StopLoss(BigDecimal.valueOf(map.getDouble("stop_loss")), null, false),
                                new TrailingStop.Builder().withDistancePips(BigDecimal.valueOf(map.getDouble("trailing_stop"))).build(),
                                null, null);

                            tradeMap.put(trade.getTradeId(), trade);
                            newMaxTradeId = Math.max(newMaxTradeId, trade.getTradeId());
                        }
                        // A filtered reply covers only some trades, so only a full list stores its
                        // max.
                        if (tradeIds == null) {
                            mMaxTradeIds.put(accountId, Long.valueOf(newMaxTradeId));
                        }
                        handler.onSuccess(tradeMap);
                    }
                    catch (JSONException ex) {
                        handler.onError(ex);
                    }
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Gets the current trailing amount of each trade on the given symbols, keyed by trade id; each
     * entry needs id and ta.
     */
    @Override
    public void getTrailingStopPrices(final String accountId, Set<String> uniqueSymbols,
            final CompletionHandler<LongSparseArray<BigDecimal>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else
            try {
                // The surrounding try catches failures while building the request, such as in
                // parameter encoding, and reports them to the handler instead of throwing to the
                // caller.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("session_token", mSession.sessionToken());
                params.put("account_id", accountId);
                params.put("symbols", Utility.collectionToString(uniqueSymbols));
        
                String url = mUrlEndpoint + "/v1/trade/trailing_amount.json?" +
                        Utility.encodeParameters(params);
                JsonObjectRequest request = new LegacyJsonObjectRequest(Method.GET, url, null,
                        handler, new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray responseArray = response.getJSONArray("trailing_amounts");
                            LongSparseArray<BigDecimal> trailingStopPrices =
                                new LongSparseArray<BigDecimal>();
                            for (int i = 0, len = responseArray.length(); i < len; i++) {
                                JSONObject amount = responseArray.getJSONObject(i);
                                BigDecimal trailingStop = BigDecimal.valueOf(amount.getDouble("ta"));
                                trailingStopPrices.put(amount.getLong("id"), trailingStop);
                            }
                            handler.onSuccess(trailingStopPrices);
                        }
                        catch (Exception ex) {
                            handler.onError(ex);
                        }
                    }
                });
                request.setRetryPolicy(new DefaultRetryPolicy(POLL_TIMEOUT_MS,
                        DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
            }
            catch (Exception ex) {
                handler.onError(ex);
            }
    }

    /**
     * Posts a new trade. The side is sent lowercased when set, and the optional price, bounds,
     * stop loss, take profit and trailing stop only when not null. The reply's last id becomes the
     * new trade id and its time is scaled from seconds to milliseconds.
     */
    @Override
    public void openTrade(NewTrade params, final CompletionHandler handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            Map<String, Object> options = new HashMap<String, Object>();
            options.put("session_token", mSession.sessionToken());
            options.put("symbol", params.getSymbol());
            options.put("units", params.getUnits());
            options.put("account_id", params.getAccountId());
            TradingSide ts = params.getSide();
            if (ts != null) {
                options.put("type", ts.toString().toLowerCase(Locale.US));
            }
            addOption(options, "price", params.getPrice());
            addOption(options, "low_price", params.getLowerBound());
            addOption(options, "high_price", params.getUpperBound());
            addOption(options, "stop_loss", params.getStopLoss());
            addOption(options, "take_profit", params.getTakeProfit());
            addOption(options, "trailing_stop", params.getTrailingStop());
            String url = mUrlEndpoint + "/v1/trade/open.json";
            JsonObjectRequest request = new LegacyJsonObjectRequest(Method.POST, url, options,
                    handler, new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray ids = response.getJSONArray("ids");
                        final OpenTradeResponse tradeResponse = new OpenTradeResponse(ids.getLong(ids.length() - 1),
                            BigDecimal.valueOf(response.getDouble("price")),
                            response.getString("symbol"),
                            getTradingSide(response, "dir"),
                            new Date(response.getLong("time") * 1000L),
                            response.getInt("units"),
                            BigDecimal.valueOf(response.getDouble("margin_used")), null, true);
                        handler.onSuccess(tradeResponse);
                    }
                    catch (Exception ex) {
                        handler.onError(ex);
                    }
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Closes one trade at IMMEDIATE priority with the default timeout; units default to 0.0 when
     * missing, while every other reply field is required.
     */
    @Override
    public void closeTrade(long id, String accountId, final CompletionHandler handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            Map<String, Object> options = new HashMap<String, Object>();
            options.put("session_token", mSession.sessionToken());
            options.put("account_id", accountId);
            options.put("trade_id", id);
            String url = mUrlEndpoint + "/v1/trade/close.json";
            JsonObjectRequest request = new LegacyJsonObjectRequest(Priority.IMMEDIATE,
                    Method.POST, url, options, handler, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        final CloseTradeResponse tradeResponse = new CloseTradeResponse(response.getLong("id"),
                            BigDecimal.valueOf(response.getDouble("price")),
                            BigDecimal.valueOf(response.getDouble("profit")),
                            response.getString("symbol"),
                            getTradingSide(response, "dir"),
                            response.optDouble("units", 0.0),
                            new Date(response.getLong("time") * 1000L));
                        handler.onSuccess(tradeResponse);
                    }
                    catch (Exception ex) {
                        handler.onError(ex);
                    }
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Sends only the fields being changed; a null new value leaves that field out. Success carries
     * no data.
     */
    @Override
    public void modifyTrade(TradeModification modifyTrade, final CompletionHandler handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            Map<String, Object> options = new HashMap<String, Object>();
            options.put("session_token", mSession.sessionToken());
            options.put("account_id", modifyTrade.getAccountId());
            options.put("trade_id", modifyTrade.getTrade().getTradeId());
            BigDecimal newValue = modifyTrade.getNewStopLoss();
            if (newValue != null) {
                options.put("stop_loss", newValue);
            }

            newValue = modifyTrade.getNewTakeProfit();
            if (newValue != null) {
                options.put("take_profit", newValue);
            }
            newValue = modifyTrade.getNewTrailingStop();
            if (newValue != null) {
                // compareTo ignores scale, so 0, 0.0 and 0.00 all send the string "0"; other
                // values go in as BigDecimal.
                if (newValue.compareTo(BigDecimal.ZERO) == 0) {
                    options.put("trailing_stop", "0");
                }
                else {
                    options.put("trailing_stop", newValue);
                }
            }
            String url = mUrlEndpoint + "/v1/trade/change.json";
            JsonObjectRequest request = new LegacyJsonObjectRequest(Method.POST, url, options,
                    handler, new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    handler.onSuccess(null);
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Appends every element of the JSON array to the list as a Long; getLong throws for an element
     * that is not a number.
     */
    private void addToLongList(List<Long> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); ++i) {
            list.add(Long.valueOf(array.getLong(i)));
        }
    }

    /**
     * Second step of a trade poll: refetches the updated and opened trades by id and wraps them
     * with the closed ids; errors from the fetch go to the poll's handler.
     */
    void doGetOpenTrades(final List<Long> closedList, final List<Long> updatedList,
            final String id, final CompletionHandler<UpdateInfo<Trade>> handler) {
        getOpenTrades(id, updatedList, new CompletionHandler<LongSparseArray<Trade>>() {

            @Override
            public void onSuccess(LongSparseArray<Trade> response) {
                final UpdateInfo<Trade> tradeUpdateInfo =
                    new UpdateInfo<Trade>(closedList, response);
                handler.onSuccess(tradeUpdateInfo);
            }

            @Override
            public void onError(Exception ex) {
                handler.onError(ex);
            }
        });
    }

    /**
     * Per-account high-water ids keyed by account id. Transactions store the highest id seen and
     * the next poll asks from one above it; trades and orders store the server's max id, sent with
     * the next poll.
     */
    private Map<String, Long> mMaxTransactionIds = new HashMap<String, Long>();
    private Map<String, Long> mMaxTradeIds = new HashMap<String, Long>();
    private Map<String, Long> mMaxOrderIds = new HashMap<String, Long>();
    private Map<String, Long> mMaxPriceAlertIds = new HashMap<String, Long>();

    /**
     * Asks for trades changed since the stored max trade id. The server's max_trade_id is stored
     * on every reply; when any trade was updated, opened or closed, the updated and opened ids are
     * fetched through doGetOpenTrades and the closed ids passed along. When nothing changed, the
     * handler is not called.
     */
    @Override
    public void pollTrades(String id, final CompletionHandler<UpdateInfo<Trade>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            // 0 when the account has never been polled or fully listed.
            final long lastTradeId = mMaxTradeIds.containsKey(id) ? mMaxTradeIds.get(id).longValue() : 0;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("session_token", mSession.sessionToken());
            params.put("account_id", id);
            params.put("max_trade_id", lastTradeId);
            String url = mUrlEndpoint + "/v1/trade/poll.json?" +
                    Utility.encodeParameters(params);
            JsonObjectRequest request  = new LegacyJsonObjectRequest(Priority.NORMAL, Method.GET, url,
                    null, handler, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray updated = response.getJSONArray("updated");
                        JSONArray opened = response.getJSONArray("opened");
                        JSONArray closed = response.getJSONArray("closed");
                        long maxTradeId = response.getLong("max_trade_id");
                        // Stored before the change check, so the next poll starts from this id
                        // even when nothing changed.
                        mMaxTradeIds.put(id, Long.valueOf(maxTradeId));
                        // The sum of the three lengths decides, e.g. 0 updated, 2 opened and 1
                        // closed give 3, so the follow-up fetch runs.
                        if ((closed.length() + updated.length() + opened.length()) > 0) {
                            List<Long> updatedList = new ArrayList<Long>(updated.length() + opened.length());
                            List<Long> closedList = new ArrayList<Long>(closed.length());
                            addToLongList(updatedList, updated);
                            addToLongList(updatedList, opened);
                            // Opened ids are appended after updated ones, and both go into one ids
                            // filter for the follow-up list.
                            addToLongList(closedList, closed);
                            doGetOpenTrades(closedList, updatedList, id, handler);
                        }
                    }
                    catch (JSONException ex) {
                        handler.onError(ex);
                    }
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(POLL_TIMEOUT_MS,
                DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        }
    }

    /**
     * Order counterpart of doGetOpenTrades: refetches the changed orders by id and wraps them with
     * the deleted ids.
     */
    void doGetOpenOrders(final List<Long> closedList,
            final List<Long> updatedList, final String id, final CompletionHandler<UpdateInfo<Order>> handler) {
        getOpenOrders(id, updatedList, new CompletionHandler<LongSparseArray<Order>>() {

            @Override
            public void onSuccess(LongSparseArray<Order> response) {
                final UpdateInfo<Order> updateInfo = new UpdateInfo<Order>(closedList, response);
                handler.onSuccess(updateInfo);
            }

            @Override
            public void onError(Exception ex) {
                handler.onError(ex);
            }
        });
    }

    /**
     * Same flow as pollTrades, using the order endpoints and the stored max order id.
     */
    @Override
    public void pollOrders(String id, final CompletionHandler<UpdateInfo<Order>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            final long lastOrderId = mMaxOrderIds.containsKey(id) ? mMaxOrderIds.get(id).longValue() : 0;
            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("session_token", mSession.sessionToken());
            params.put("account_id", id);
            params.put("max_order_id", lastOrderId);
            String url = mUrlEndpoint + "/v1/order/poll.json?" +
                    Utility.encodeParameters(params);
            JsonObjectRequest request = new LegacyJsonObjectRequest(Priority.NORMAL, Method.GET, url,
                    null, handler, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray updated = response.getJSONArray("updated");
                        // created takes the role of opened and deleted that of closed.
                        JSONArray opened = response.getJSONArray("created");
                        JSONArray closed = response.getJSONArray("deleted");
                        final long lastid = response.getLong("max_order_id");
                        // Stored before the change check, as in pollTrades.
                        mMaxOrderIds.put(id, Long.valueOf(lastid));
                        if ((closed.length() + updated.length() + opened.length()) > 0) {
                            List<Long> updatedList = new ArrayList<Long>(updated.length() + opened.length());
                            List<Long> closedList = new ArrayList<Long>(closed.length());
                            addToLongList(updatedList, updated);
                            addToLongList(updatedList, opened);
                            addToLongList(closedList, closed);
                            doGetOpenOrders(closedList, updatedList, id, handler);
                        }
                    }
                    catch (JSONException ex) {

                        handler.onError(ex);
                    }
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(POLL_TIMEOUT_MS,
                DEFAULT_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            requestQueue.add(request);
        }
    }

    /**
     * Full order list, with no order_ids filter.
     */
    @Override
    public void getOpenOrders(String id, final CompletionHandler<LongSparseArray<Order>> handler) {
        getOpenOrders(id, null, handler);
    }

    /**
     * Lists open orders, optionally only the given ids, from the v2 list endpoint. Only four type
     * strings are kept: BuyEntry and BuyStop give BUY, SellEntry and SellLimit give SELL, and any
     * other type is skipped. Each kept order is typed MARKET_IF_TOUCHED, and its time and expiry
     * are scaled from seconds to milliseconds.
     */
    @Override
    public void getOpenOrders(String id, List<Long> orderIds,
            final CompletionHandler<LongSparseArray<Order>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("session_token", mSession.sessionToken());
            params.put("account_id", id);
            if (orderIds != null) {
                params.put("order_ids", Utility.collectionToString(orderIds));
            }
            String url = mUrlEndpoint + "/v2/order/list.json?" +
                Utility.encodeParameters(params);
            JsonObjectRequest request = new LegacyJsonObjectRequest(Method.GET, url, null, handler,
                    new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LongSparseArray<Order> map = new LongSparseArray<Order>();
                        JSONArray orders = response.getJSONArray("open_orders");
                        for (int i = 0; i < orders.length(); ++i) {
                            JSONObject orderJson = orders.getJSONObject(i);
                            String type = orderJson.getString("type");
                            TradingSide ts = null;
                            if ("BuyEntry".equals(type)) {
                                ts = TradingSide.BUY;
                            }
                            else if ("SellEntry".equals(type)) {
                                ts = TradingSide.SELL;
                            }
                            else if ("BuyStop".equals(type)) {
                                ts = TradingSide.BUY;
                            }
                            else if ("SellLimit".equals(type)) {
                                ts = TradingSide.SELL;
                            }
                            if (ts != null) {
                                Order order = new Order.Builder().setId(orderJson.getLong("id"))
                                    .setInstrument(orderJson.getString("symbol"))
                                    .setUnits(orderJson.getInt("units"))
                                    .setSide(ts)
                                    .setType(TradingType.MARKET_IF_TOUCHED)
                                    .setTime(new Date(orderJson.getLong("time") * 1000L))
                                    .setTakeProfitPrice(BigDecimal.valueOf(orderJson.getDouble("take_profit")))
                                    .setStopLossPrice(BigDecimal.valueOf(orderJson.getDouble("stop_loss")))
                                    .setExpiry(new Date(orderJson.getLong("expiry") * 1000L))
                                    .setUpperBound(BigDecimal.valueOf(orderJson.getDouble("high_limit")))
                                    .setLowerBound(BigDecimal.valueOf(orderJson.getDouble("low_limit")))
                                    .setPrice(BigDecimal.valueOf(orderJson.getDouble("price")))
                                    .setTrailingStop(new TrailingStop.Builder().withDistancePips(BigDecimal.valueOf(orderJson.getDouble("trailing_stop"))).build())
                                    .build();
                                // Keyed by the id set in the builder, read back through
                                // getTradeId.
                                map.put(order.getTradeId(), order);
                            }
                        }
                        handler.onSuccess(map);
                    }
                    catch (JSONException ex) {
                        handler.onError(ex);
                    }
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Adds only non-null values, so unset optional fields are left out of the request.
     */
    private void addOption(Map<String, Object> options, String key, Object value) {
        if (value != null) {
            options.put(key, value);
        }
    }

    /**
     * -1 marks an unset int; any other value, 0 included, is sent.
     */
    private void addOption(Map<String, Object> options, String key, int value) {
        if (value != -1) {
            options.put(key, value);
        }
    }

    /**
     * Same rule for longs: only -1 is left out.
     */
    private void addOption(Map<String, Object> options, String key, long value) {
        if (value != -1L) {
            options.put(key, value);
        }
    }

    /**
     * Posts a new order. Expiry must be set: it is sent in whole seconds, e.g. 90,500 ms becomes
     * 90. Price is always sent; bounds, stop loss, take profit and trailing stop only when not
     * null. Success carries no data.
     */
    @Override
    public void createOrder(NewOrder params, final CompletionHandler handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            Map<String, Object> options = new HashMap<String, Object>();
            options.put("session_token", mSession.sessionToken());
            options.put("account_id", params.getAccountId());
            options.put("symbol", params.getSymbol());
            options.put("units", params.getUnits());
            options.put("price", params.getPrice());
            long expiry = params.getExpiry().getTime() / 1000L;
            options.put("expiry", expiry);
            TradingSide ts = params.getSide();
            if (ts != null) {
                options.put("type", ts.toString().toLowerCase(Locale.US));
            }
            addOption(options, "low_price", params.getLowerBound());
            addOption(options, "high_price", params.getUpperBound());
            addOption(options, "stop_loss", params.getStopLoss());
            addOption(options, "take_profit", params.getTakeProfit());
            addOption(options, "trailing_stop", params.getTrailingStop());
            String url = mUrlEndpoint + "/v1/order/create.json";
            JsonObjectRequest request = new LegacyJsonObjectRequest(Method.POST, url, options,
                    handler, new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    handler.onSuccess(null);
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Deletes one order by id; success carries no data.
     */
    @Override
    public void deleteOrder(String accountId, long id, final CompletionHandler handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            Map<String, Object> options = new HashMap<String, Object>();
            options.put("session_token", mSession.sessionToken());
            options.put("account_id", accountId);
            options.put("order_id", id);
            String url = mUrlEndpoint + "/v1/order/delete.json";
            JsonObjectRequest request = new LegacyJsonObjectRequest(Method.POST, url, options,
                    handler, new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    handler.onSuccess(null);
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * First fills every field from the current Order, then lets new values overwrite: put replaces
     * a key, so each addOption below changes a field only when a new value is given, meaning not
     * -1 for units and expiry and not null for the rest.
     */
    @Override
    public void modifyOrder(OrderModification modifyOrder, final CompletionHandler handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            Map<String, Object> options = new HashMap<String, Object>();
            options.put("session_token", mSession.sessionToken());
            options.put("account_id", modifyOrder.getAccountId());
            options.put("order_id", modifyOrder.getOrder().getTradeId());
            options.put("symbol", modifyOrder.getOrder().getInstrument());
            options.put("type", modifyOrder.getOrder().getSide().toString().toLowerCase(Locale.US));
            options.put("units", (long) modifyOrder.getOrder().getPrice());
            options.put("price", modifyOrder.getOrder().getAmount());
            options.put("expiry", modifyOrder.getOrder().getExpiryDate().getTime() / 1000L);
            int units = modifyOrder.getNewUnits();
            BigDecimal quote = modifyOrder.getNewQuote();
            long expiry = modifyOrder.getNewExpiry() / 1000L;
            BigDecimal stopLoss = modifyOrder.getNewStopLoss();
            BigDecimal takeProfit = modifyOrder.getNewTakeProfit();
            BigDecimal trailingStop = modifyOrder.getNewTrailingStop();
            BigDecimal upperBound = modifyOrder.getNewUpperBound();
            BigDecimal lowerBound = modifyOrder.getNewLowerBound();
            addOption(options, "units", units);
            addOption(options, "price", quote);
            addOption(options, "expiry", expiry);
            addOption(options, "stop_loss", stopLoss);
            addOption(options, "take_profit", takeProfit);
            // A zero trailing stop of any scale is sent as the string "0"; null stays out through
            // addOption.
            if (trailingStop != null && trailingStop.compareTo(BigDecimal.ZERO) == 0) {
                addOption(options, "trailing_stop", "0");
            }
            else {
                addOption(options, "trailing_stop", trailingStop);
            }
            addOption(options, "high_price", upperBound);
            addOption(options, "low_price", lowerBound);
            String url = mUrlEndpoint + "/v1/order/change.json";
            JsonObjectRequest request = new LegacyJsonObjectRequest(Method.POST, url, options,
                    handler, new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    handler.onSuccess(null);
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Lists the user's accounts and, as a side effect, stores the division and markup group that
     * other calls wait on. division_id is required; each account needs id, name, margin_rate,
     * homecurr and property names.
     */
    @Override
    public void getAccountList(final CompletionHandler<List<FxAccount>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("session_token", mSession.sessionToken());
            params.put("username", mSession.username());
            String url = mUrlEndpoint + "/v1/account/list.json?" +
                Utility.encodeParameters(params);
            JsonObjectRequest request = new LegacyJsonObjectRequest(Method.GET, url, null, handler,
                    new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        final List<FxAccount> accounts = new ArrayList<FxAccount>();
                        // Set before the accounts are parsed, so these values stay even if a later
                        // field fails the reply.
                        mDivision = response.getInt("division_id");
                        // Defaults to 1 when absent, so mMarkup is no longer -1 after any reply
                        // that got this far.
                        mMarkup = response.optInt("markup_group_id", 1);
                        JSONArray arrayAccounts = response.getJSONArray("account_list");
                        int length = arrayAccounts.length();
                        for (int i = 0; i < length; ++i) {
                            JSONObject map = arrayAccounts.getJSONObject(i);
                            final FxAccount fxAccount;
                            // Each property entry is turned into text with toString, so non-string
                            // entries keep their JSON text.
                            JSONArray jsonProperties = map.getJSONArray("account_property_name");
                            String[] properties = new String[jsonProperties.length()];
                            for (int propIdx = 0, jlen = jsonProperties.length(); 
                                 propIdx < jlen; propIdx++) {
                                properties[propIdx] = jsonProperties.get(propIdx).toString();
                            }
                            // The numeric id becomes its decimal string, e.g. 12345 gives "12345".
                            fxAccount = new FxAccount.Builder(String.valueOf(map.getLong("id")),
                                    map.getString("name"))
                                .marginRate(map.getDouble("margin_rate"))
                                .accountCurrency(map.getString("homecurr"))
                                .properties(properties)
                                .version(Version.Legacy)
                                .build();
                            accounts.add(fxAccount);
                        }
                        handler.onSuccess(accounts);
                    }
                    catch (JSONException ex) {
                        handler.onError(ex);
                    }
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Reads one account's balance, profit and loss, margin figures and counts; every field is
     * required, so a missing one fails the call with a JSONException.
     */
    @Override
    public void getAccountDetails(String accountId,
            final CompletionHandler<FxAccount> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("session_token", mSession.sessionToken());
            params.put("account_id", accountId);
            String url = mUrlEndpoint + "/v1/account/status.json?" +
                Utility.encodeParameters(params);
            JsonObjectRequest request = new LegacyJsonObjectRequest(Method.GET, url, null, handler,
                    new Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        FxAccount.Builder accountBuilder =
                            new FxAccount.Builder(String.valueOf(response.getLong("account_id")),
                                response.getString("account_name"))
                            .balance(response.getDouble("balance"))
                            .unrealizedPl(response.getDouble("unrealized_pl"))
                            .realizedPl(response.getDouble("realized_pl"))
                            .marginUsed(response.getDouble("margin_used"))
                            .marginAvailable(response.getDouble("margin_avail"))
                            .marginRate(response.getDouble("margin_rate"))
                            .openTrades(response.getInt("open_trades"))
                            .openOrders(response.getInt("open_orders"))
                            .accountCurrency(response.getString("homecurr"))
                            .version(Version.Legacy);
                        final FxAccount fxAccount = accountBuilder.build();
                        handler.onSuccess(fxAccount);
                    }
                    catch (JSONException ex) {
                        handler.onError(ex);
                    }
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Maps one transaction object to a Transaction. Type and completion code are looked up
     * together; when no pair matches, a warning is logged and the raw type and the code as text
     * are kept. Side comes from the sides table on the raw type, a symbol of "na" is dropped,
     * times are scaled from seconds, and every numeric field read here is required.
     */
    Transaction parseTransaction(JSONObject json) throws JSONException {
        long id = json.getLong("id");
        String type = json.getString("type");
        int code = json.getInt("completion_code");
        TransactionTypeReason tr = TransactionTypeReason.getTransactionTypeReason(type, code);
        final Transaction.Builder trans;
        if (tr == null) {
            if (type == null) {
                type = "Unknown";
            }
            Log.w(LOG_TAG, "Error parsing transaction. Invalid type (" + type + ") or code (" +
                code +")");
            trans = new Transaction.Builder(id, type, String.valueOf(code));
        }
        else {
            trans = new Transaction.Builder(id, tr.getType(), tr.getReason());
        }
        // Uses the raw type, after any Unknown substitution; a type missing from the table leaves
        // the side unset.
        TradingSide side = sides.get(type);
        
        trans.accountId(String.valueOf(json.getLong("account_id")));
        if (side != null) {
            trans.side(side);
        }
        if (json.has("symbol")) {
            String symbol = json.getString("symbol");
            if (!"na".equals(symbol)) {
                trans.symbol(symbol);
            }
        }
        trans.units(json.getInt("units"));
        trans.time(json.getLong("time") * 1000L);
        trans.price(getBigDecimal(json, "price"));
        trans.balance(getBigDecimal(json, "balance"));
        trans.interest(getBigDecimal(json, "interest"));
        trans.profitLoss(getBigDecimal(json, "profit_loss"));
        trans.upperBound(getBigDecimal(json, "high_order_limit"));
        trans.lowerBound(getBigDecimal(json, "low_order_limit"));
        trans.amount(getBigDecimal(json, "amount"));
        trans.stopLossPrice(getBigDecimal(json, "stop_loss"));
        trans.takeProfitPrice(getBigDecimal(json, "take_profit"));
        trans.tradeLink(json.getLong("transaction_link"));
        trans.orderLink(json.getLong("order_link"));
        trans.trailingStopLossDistance(getBigDecimal(json, "trailing_stop"));
        return trans.build();
    }
    
    /**
     * Full history: min 0 leaves min_trans_id out, and the reply still raises the stored max id.
     */
    @Override
    public void getTransactionHistory(String accountId,
        final CompletionHandler<LongSparseArray<Transaction>> handler) {
        fetchTransactionHistory(accountId, /* mMinTransactionID */ 0L, handler);
    }

    /**
     * Asks only for transactions after the highest id seen for the account, e.g. a stored 500
     * sends min_trans_id 501; with none stored it sends 1.
     */
    @Override
    public void pollTransactionHistory(String accountId,
        CompletionHandler<LongSparseArray<Transaction>> handler) {
        long minTransactionId;
        if (mMaxTransactionIds.containsKey(accountId)) {
            minTransactionId = mMaxTransactionIds.get(accountId).longValue();
        }
        else {
            minTransactionId = 0L;
        }
        ++minTransactionId; // One more than the last transaction we received
        fetchTransactionHistory(accountId, minTransactionId, handler);
    }

    /**
     * Uses GetRequest, so the params go into the query string. The new max is taken over the
     * stored value and every id in the reply, so it never goes down; a parse error leaves it
     * unchanged and is logged.
     */
    void fetchTransactionHistory(final String accountId, final long min,
        final CompletionHandler<LongSparseArray<Transaction>> handler) {
        if (checkInvalidSession()) {
            handler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            // Anonymous HashMap subclass whose initializer reads mSession, accountId and min;
            // min_trans_id is added only when min is above 0.
            Map<String, Object> params = new HashMap<String, Object>(){{
                put("session_token", mSession.sessionToken());
                put("account_id", accountId);
                if (min > 0) {
                    put("min_trans_id", min);
                }
            }};

            JsonObjectRequest request = new GetRequest("/v1/transaction/list.json", params, handler,
                    new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LongSparseArray<Transaction> map = new LongSparseArray<Transaction>();
                        long maxTransactionId = mMaxTransactionIds.containsKey(accountId)
                            ? mMaxTransactionIds.get(accountId).longValue() : 0L;
                        JSONArray array = response.getJSONArray("transactions");
                        for (int i = 0; i < array.length(); ++i) {
                            Transaction tran = parseTransaction(array.getJSONObject(i));
                            map.put(tran.id(), tran);
                            maxTransactionId = Math.max(maxTransactionId, tran.id());
                        }
                        mMaxTransactionIds.put(accountId, Long.valueOf(maxTransactionId));
                        handler.onSuccess(map);
                    }
                    catch (JSONException ex) {
                        Log.e(LOG_TAG, "getTransactionHistory", ex);
                        handler.onError(ex);
                    }
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * BigDecimal.valueOf uses the double's shortest decimal string, so 1.1 stays 1.1 instead of
     * its full binary expansion; a missing key throws JSONException.
     */
    BigDecimal getBigDecimal(JSONObject json, String key) throws JSONException {
        return BigDecimal.valueOf(json.getDouble(key));
    }

    /**
     * GET request whose URL is mUrlEndpoint, then the endpoint, then '?' and the encoded params.
     */
    class GetRequest extends LegacyJsonObjectRequest {

        public GetRequest(String endpoint, Map<String, Object> params, final CompletionHandler handler,
                Listener<JSONObject> listener) {
            super(Method.GET, mUrlEndpoint + endpoint + '?' +
                Utility.encodeParameters(params), handler, listener);
        }

        @Override
        public byte[] getBody() {
            return mParams != null ? Utility.encodeParametersToBytes(mParams) : null;
        }
    }

    /**
     * PUT request to mUrlEndpoint plus the endpoint, built through the base constructor that takes
     * no parameters.
     */
    class PutRequest extends LegacyJsonObjectRequest {

        Map<String, Object> mParams;

        public PutRequest(String endpoint, Map<String, Object> params, final CompletionHandler handler,
                Listener<JSONObject> listener) {
            super(Method.PUT, mUrlEndpoint + endpoint, handler, listener);
        }

    }

    /**
     * Request type used for the API calls here. It routes failures through parseError to the
     * handler, turns off response caching, starts with a 10-second timeout and no retries, and
     * sends parameters form-encoded in the body instead of as JSON.
     */
    class LegacyJsonObjectRequest extends JsonObjectRequest {

        Map<String, Object> mParams;

        private Priority mPriority = Priority.NORMAL;

        /**
         * Passes null as the JSON body so the superclass builds none; getBody below supplies the
         * form-encoded one.
         */
        public LegacyJsonObjectRequest(int method, String url, final CompletionHandler handler,
                Listener<JSONObject> listener) {
            super(method, url, null, listener, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handler.onError(parseError(error));
                }
            });
            setShouldCache(false);
            setRetryPolicy(new DefaultRetryPolicy(NON_POLLED_TIMEOUT_MS,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        /**
         * The chained constructors set method, URL, params and listeners first, then the priority
         * replaces the NORMAL default.
         */
        public LegacyJsonObjectRequest(Priority priority, int method, String url,
                Map<String, Object> params, final CompletionHandler handler,
                Listener<JSONObject> listener) {
            this(method, url, params, handler, listener);
            mPriority = priority;
        }

        /**
         * Params are held here for getBody; GET calls pass null and put their params in the URL
         * instead.
         */
        public LegacyJsonObjectRequest(int method, String url, Map<String, Object> params,
                final CompletionHandler handler, Listener<JSONObject> listener) {
            this(method, url, handler, listener);
            mParams = params;
        }

        /**
         * Form-encodes the params for requests that send a body; with null params no body is sent.
         */
        @Override
        public byte[] getBody() {
            return mParams != null ? Utility.encodeParametersToBytes(mParams) : null;
        }

        /**
         * Volley's queue takes higher priorities first, e.g. IMMEDIATE for login and closing
         * trades, LOW for candles.
         */
        @Override
        public Priority getPriority() {
            return mPriority;
        }
    }

    /**
     * Loads a bitmap from an absolute URL at its full size, since max width and height are 0, with
     * no decode config given. Only the session's presence is checked, the token is not sent, and
     * Volley errors are passed on raw without parseError.
     */
    @Override
    public void getImage(String url, final CompletionHandler<Bitmap> completionHandler) {
        if (checkInvalidSession()) {
            completionHandler.onError(new NullPointerException(INVALID_SESSION));
        }
        else {
            ImageRequest request = new ImageRequest(url, new Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    completionHandler.onSuccess(response);
                }
            }, 0, 0, null, new ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    completionHandler.onError(error);
                }
            });
            request.setShouldCache(false);
            requestQueue.add(request);
        }
    }

    /**
     * Clears the queue's response cache; the API requests here already bypass it.
     */
    @Override
    public void clearCache() {
        requestQueue.getCache().clear();
    }

    /**
     * Wraps System.currentTimeMillis so a different time source can be supplied.
     */
    static class Clock {
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
        
    }
    
    /**
     * "l" in any case gives BUY; every other value gives SELL, and a missing key throws
     * JSONException.
     */
    private TradingSide getTradingSide(JSONObject json, String key) throws JSONException {
        return "l".equalsIgnoreCase(json.getString(key)) ? TradingSide.BUY : TradingSide.SELL;
    }
    
    /**
     * True when there is no session or its token is null or empty; request methods then report an
     * error and send nothing.
     */
    private boolean checkInvalidSession() {
        return mSession == null || mSession.sessionToken() == null ||
            mSession.sessionToken().equals("");
    }
}
