/*
 * Talks to several HTTP services through one Volley queue: a news feed, an economic calendar, a
 * funding service for card deposits and push registration, and a trading server for price alerts.
 * Each public call builds a request subclass and queues it. The JSON reply is later parsed into
 * model objects and handed to a callback's onSuccess, or a Volley or JSON error is passed to
 * onError. Every request starts with no caching, one attempt and a 10-second timeout. Requests
 * built on the funding base URL throw FundingApiUnavailable at construction when no funding URL
 * was given, and query and array requests fall back to the client's mutable shared token when
 * their own token is null.
 */
package com.solnofen.fxtrade.proprietary;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solnofen.fxtrade.core.network.model.CardProfile;
import com.solnofen.fxtrade.sdk.FxClient;
import com.solnofen.fxtrade.sdk.PriceAlert;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FormatUtils;
import unnamed.HashUtil;
import unnamed.Logger;
import unnamed.NetworkStack;
import unnamed.NewsArticle;
import unnamed.NewsItem;
import unnamed.TradeFacade;

public class ProprietaryClient {
    /**
     * GET request that expects a JSON array; params are encoded into the query string after a '?'.
     */
    public class AuthArrayRequest extends JsonArrayRequest {
        public final Response.Listener listener;
        public final String authToken;

        public AuthArrayRequest(String url, Map<String, Object> params, Response.ErrorListener errorListener, Response.Listener<JSONArray> listener, String authToken) {
            super(url + "?" + FormatUtils.encodeQuery(params), listener, errorListener);
            this.listener = listener;
            this.authToken = authToken;

            ProprietaryClient.configureRequest(this);
        }

        /**
         * Uses this request's token, or the client's shared token when it is null, read when
         * Volley asks for headers so a token set after queueing still applies. No Authorization
         * header is added when both are null. An empty map from the base class is replaced with a
         * new HashMap so that put can run.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            String authTokenForRequest = this.authToken == null ? ProprietaryClient.tokenOf(ProprietaryClient.this) : this.authToken;
            Map<String, String> headers = super.getHeaders();
            if(headers == null || headers.isEmpty()) {
                headers = new HashMap<>();
            }

            if(authTokenForRequest != null) {
                headers.put("Authorization", "Bearer " + authTokenForRequest);
            }

            return headers;
        }
    }

    /**
     * JSON object request whose failures go to handleError, which logs them and forwards them to
     * the callback. It starts at NORMAL priority, and its body comes from the body map rather than
     * from a JSONObject.
     */
    public static class BaseRequest extends JsonObjectRequest {
        public Map<String, Object> body;
        public Response.Listener listener;
        public Priority priority;

        public BaseRequest(int method, String url, TradeFacade.Callback callback, Response.Listener<JSONObject> listener) {
            // Passing null as the JSON body leaves the overridden getBody as the only source of
            // request bytes.
            super(method, url, null, listener, error -> handleError(callback, error));
            this.priority = Priority.NORMAL;

            this.listener = listener;
            ProprietaryClient.configureRequest(this);
        }

        @Override
        public Priority getPriority() {
            return this.priority;
        }

        public static void handleError(TradeFacade.Callback callback, VolleyError error) {
            Logger.e(error, "onErrorResponse: %s", error.getMessage());
            callback.onError(error);
        }

        /**
         * Encodes the body map through FormatUtils.encodeBody. With no map, or when encoding fails
         * and is logged, null is returned and no body bytes are sent.
         */
        @Override
        public byte[] getBody() {
            try {
                return this.body != null ? FormatUtils.encodeBody(this.body) : null;
            }
            catch(UnsupportedEncodingException exception) {
                Logger.e(exception, "Caught exception encoding body");
            }

            return null;
        }
    }

    /**
     * Thrown by ensureFundingAvailable when the client was built without a funding URL. It is
     * unchecked, so it escapes request constructors and public methods straight to the caller.
     */
    public static class FundingApiUnavailable extends RuntimeException {
        public FundingApiUnavailable() {
            super("Funding API is not available.");
        }
    }

    /**
     * Request to the funding service: the path is appended to the funding base URL, so
     * /funding/api/v1/user becomes fundingURL followed by that path.
     */
    public class AuthJsonRequest extends JsonObjectRequest {
        public Response.ErrorListener errorListener;
        public Response.Listener listener;
        public String authToken;

        public AuthJsonRequest(int method, String path, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String authToken) {
            super(method, ProprietaryClient.this.fundingURL + path, body, listener, errorListener);

            // Java requires the super call first, so the URL is built before this check. When the
            // funding URL is null the constructor throws here and the request is never queued.
            ProprietaryClient.this.ensureFundingAvailable();
            this.authToken = authToken;
            this.listener = listener;
            this.errorListener = errorListener;
            ProprietaryClient.configureRequest(this);
        }

        /**
         * Always sets Authorization from this request's own token; unlike AuthArrayRequest and
         * QueryRequest, it does not fall back to the client's shared token.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = super.getHeaders();
            if(headers == null || headers.isEmpty()) {
                headers = new HashMap<>();
            }

            headers.put("Authorization", "Bearer " + this.authToken);
            return headers;
        }
    }

    /**
     * Takes a full URL rather than a funding path, so it skips the funding check done in
     * AuthJsonRequest; getClientToken runs that check itself before building one.
     */
    public class ClientTokenRequest extends JsonObjectRequest {
        public String authToken;

        public ClientTokenRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String authToken) {
            // A GET, with an empty JSONObject passed as the body.
            super(Request.Method.GET, url, new JSONObject(), listener, errorListener);

            this.authToken = authToken;
            ProprietaryClient.configureRequest(this);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = super.getHeaders();
            if(headers == null || headers.isEmpty()) {
                headers = new HashMap<>();
            }

            headers.put("Authorization", "Bearer " + this.authToken);
            return headers;
        }
    }

    /**
     * Limits for one deposit method. As set by parseDepositMethods, maximumAmount is zero when the
     * reply gives no value and Double.MAX_VALUE when the reply gives JSON null.
     */
    public static class DepositMethod {
        public final String kountMerchantId;
        public final BigDecimal maximumAmount;
        public final boolean requires3ds;

        public DepositMethod(String kountMerchantId, BigDecimal maximumAmount, boolean requires3ds) {
            super();
            this.kountMerchantId = kountMerchantId;
            this.maximumAmount = maximumAmount;
            this.requires3ds = requires3ds;
        }

        public BigDecimal getMaximumAmount() {
            return this.maximumAmount;
        }
    }

    public final String environment;
    public final String feedURL;
    public final String fundingURL;
    public final String hashedKey;
    public final String calendarURL;
    public final String platform;
    public final RequestQueue queue;
    /**
     * Shared bearer token, starting as an empty string. AuthArrayRequest and QueryRequest read it
     * when they were given no token of their own, and the calendar retry clears it.
     */
    public String token;
    /**
     * Sent by QueryRequest as the SOLNOFEN-Agent header; appVersion 5.1 on a phone gives
     * androidfx/5.1 (Android; Phone).
     */
    public final String userAgent;

    public ProprietaryClient(Context context, String fundingURL, String key, String feedURL, String calendarURL, String environment, String platform, String appVersion, boolean isTablet, NetworkStack networkStack) {
        super();
        this.token = "";
        this.fundingURL = fundingURL;
        // Only the hashed form of the key is kept.
        this.hashedKey = HashUtil.hash(key);
        this.feedURL = feedURL;
        this.calendarURL = calendarURL;
        this.environment = environment;
        this.platform = platform;
        this.userAgent = "androidfx/" + appVersion + " (Android; " + (isTablet ? "Tablet" : "Phone") + ")";
        // Every request in this class is added to this one queue.
        this.queue = Volley.newRequestQueue(context, networkStack);
    }

    // Newest items first
    public static int compareNewest(NewsItem first, NewsItem second) {
        // The arguments are swapped in Long.compare, so an item at 200 ms sorts before one at 100
        // ms.
        return Long.compare(second.getTimestampMillis(), first.getTimestampMillis());
    }

    /**
     * Static accessor that lets lambdas and inner classes read the current token at call time.
     */
    public static String tokenOf(ProprietaryClient client) {
        return client.token;
    }

    /**
     * Builds a map from method name to DepositMethod out of deposit_methods.braintree, with one
     * entry per key in that object. When can_deposit is false or missing, or either nested object
     * is absent, the callback still gets onSuccess with an empty map.
     */
    public static void parseDepositMethods(TradeFacade.Callback callback, JSONObject response) {
        Map methods = new HashMap();
        if(response.optBoolean("can_deposit", false)) {
            JSONObject depositMethods = response.optJSONObject("deposit_methods");
            JSONObject braintree = depositMethods == null ? null : depositMethods.optJSONObject("braintree");
            JSONArray names = braintree == null ? null : braintree.names();
            int count = names == null ? 0 : names.length();
            for(int index = 0; index < count; ++index) {
                String name = names.optString(index);
                JSONObject method = braintree.optJSONObject(name);
                BigDecimal maximumAmount = BigDecimal.ZERO;
                // optString yields an empty string for a missing key, which leaves the maximum at
                // zero. A JSON null reads back as the text null and is treated as no limit.
                String maximum = method.optString("maximum_amount");
                if(maximum != null && !maximum.isEmpty() && !maximum.equals("null")) {
                    maximumAmount = new BigDecimal(maximum);
                }
                else if(maximum.equals("null")) {
                    // Double.MAX_VALUE, converted through BigDecimal.valueOf, serves as the
                    // no-limit maximum.
                    maximumAmount = BigDecimal.valueOf(1.79769313486231570E+308);
                }

                String kountMerchantId = method.optString("kount_merchant_id");
                if("".equals(kountMerchantId)) {
                    kountMerchantId = "";
                }

                // require_3ds defaults to false when it is absent.
                methods.put(name, new DepositMethod(kountMerchantId, maximumAmount, method.optBoolean("require_3ds", false)));
            }
        }

        callback.onSuccess(methods);
    }

    /**
     * Every Article field is read with a required getter, so one missing field sends a
     * JSONException to onError instead of producing a partial article.
     */
    public static void parseNewsArticle(TradeFacade.Callback callback, JSONObject response) {
        try {
            JSONObject article = response.getJSONObject("Article");
            callback.onSuccess(new NewsArticle(article.getLong("Uid"), article.getString("Headline"), article.getString("Preview"), article.getString("Source"), article.getLong("Time"), article.getString("Body"), article.getString("Language")));
        }
        catch(JSONException exception) {
            callback.onError(exception);
        }
    }

    /**
     * List entries carry no body or language, so both are null. Unlike parseNewsItems, one
     * malformed entry fails the whole list.
     */
    public static void parseNewsList(TradeFacade.Callback callback, JSONObject response) {
        try {
            List articles = new ArrayList();
            JSONArray newsList = response.getJSONArray("NewsList");
            int length = newsList.length();
            for(int index = 0; index < length; index++) {
                JSONObject item = newsList.getJSONObject(index);
                NewsArticle article = new NewsArticle(item.getLong("Uid"), item.getString("Headline"), item.getString("Preview"), item.getString("Source"), item.getLong("Time"), null, null);
                articles.add(article);
            }

            callback.onSuccess(articles);
        }
        catch(JSONException exception) {
            callback.onError(exception);
        }
    }

    /**
     * Static form used by the retry callback in getEconomicCalendar.
     */
    public static void clearTokenOf(ProprietaryClient client) {
        client.clearToken();
    }

    public final void clearToken() {
        this.setToken("");
    }

    /**
     * Parses the feed array, dropping malformed entries, then sorts it newest first; a reply
     * without a feed array goes to onError.
     */
    public final void handleFeed(TradeFacade.Callback callback, JSONObject response) {
        try {
            List<NewsItem> items = this.parseNewsItems(response.getJSONArray("feed"));
            Collections.sort(items, (first, second) -> compareNewest(first, second));
            callback.onSuccess(items);
        }
        catch(JSONException exception) {
            callback.onError(exception);
        }
    }

    /**
     * Returns null when the item's unit field is empty or missing, whichever key is asked for, or
     * when the key's value is not numeric, since optDouble then gives NaN. Otherwise valueOf goes
     * through the double's shortest text, so 2.5 becomes exactly 2.5.
     */
    public final BigDecimal parseDecimal(String key, JSONObject item) {
        return item.optString("unit").isEmpty() || Double.isNaN(item.optDouble(key)) ? null : BigDecimal.valueOf(item.optDouble(key));
    }

    /**
     * Returns null instead of throwing when any of the seven fields is missing or has the wrong
     * type, so callers can skip the entry.
     */
    public final NewsItem parseNewsItem(JSONObject item) {
        try {
            return new NewsItem(item.getLong("id"), item.getString("content"), item.getString("source"), item.getString("instrument"), item.getLong("timestamp"), item.getString("imageURL"), item.getString("language"));
        }
        catch(JSONException exception) {
            Logger.e(exception, "Found a malformed object and skipping it");
            return null;
        }
    }

    /**
     * Every request constructor in this class calls this, so each request starts with the
     * 10-second single-attempt policy; callers that need longer replace it afterwards.
     */
    public static void configureRequest(Request request) {
        ProprietaryClient.applyDefaultPolicy(request);
    }

    /**
     * Wraps requestCalendar with retries. Each failure is logged, and while retries is above zero
     * the shared token is cleared and the call repeats with one fewer retry, so retries 2 allows
     * at most three attempts before onError reaches the caller. The same authToken is passed on
     * every attempt, so clearing the shared token only changes requests whose authToken is null.
     */
    public void getEconomicCalendar(String authToken, long period, TradeFacade.Callback<List<CalendarItem>> callback, int retries) {
        this.requestCalendar(authToken, period, new TradeFacade.Callback<List<CalendarItem>>() {
            @Override
            public void onSuccess(List<CalendarItem> items) {
                callback.onSuccess(items);
            }

            @Override
            public void onError(Exception exception) {
                Logger.e(exception, "getEconomicCalendarInformation failed");
                if(retries > 0) {
                    Logger.e(exception, "Retrying with new token:  retries %s", retries);
                    ProprietaryClient.clearTokenOf(ProprietaryClient.this);
                    ProprietaryClient.this.getEconomicCalendar(authToken, period, callback, retries - 1);
                    return;
                }

                callback.onError(exception);
            }
        });
    }

    /**
     * Any entry that is not a JSON object or lacks a field is logged and left out, so the result
     * may be shorter than the array, or empty.
     */
    public final List<NewsItem> parseNewsItems(JSONArray feed) {
        List<NewsItem> items = new ArrayList<>();
        for(int index = 0; index < feed.length(); index++) {
            try {
                NewsItem item = this.parseNewsItem(feed.getJSONObject(index));
                if(item != null) {
                    items.add(item);
                }
            }
            catch(JSONException exception) {
                Logger.e(exception, "Found a malformed object and skipping it");
            }
        }

        return items;
    }

    /**
     * POSTs the profile's JSON to the funding card-profiles path and hands the raw reply to
     * onSuccess. When there is no funding URL, the AuthJsonRequest constructor throws
     * FundingApiUnavailable here, before anything is queued.
     */
    @SuppressLint(value={"NewApi"}) public void createCardProfile(TradeFacade.Callback<JSONObject> callback, CardProfile profile, String authToken) {
        JSONObject body = profile.asJson();
        AuthJsonRequest request = new AuthJsonRequest(Request.Method.POST, "/funding/api/v1/card-profiles", body, callback::onSuccess, error -> callback.onError(error), authToken);

        this.queue.add(request);
    }

    /**
     * Handler for getFeedItem: scans the whole feed for one id and skips entries whose id cannot
     * be read. A reply without a feed array goes to onError.
     */
    public final void handleFeedItem(long id, TradeFacade.Callback callback, JSONObject response) {
        try {
            JSONArray feed = response.getJSONArray("feed");
            for(int index = 0; index < feed.length(); index++) {
                try {
                    JSONObject item = feed.getJSONObject(index);
                    // Only the first entry with this id is used. If that entry fails to parse, or
                    // no entry matches at all, onError is called.
                    if(item.getLong("id") == id) {
                        NewsItem newsItem = this.parseNewsItem(item);
                        if(newsItem != null) {
                            callback.onSuccess(newsItem);
                        }
                        else {
                            callback.onError(new JSONException("Malformed feed item " + id));
                        }

                        return;
                    }
                }
                catch(JSONException exception) {
                    Logger.e(exception, "Found a malformed object and skipping it");
                }
            }

            callback.onError(new JSONException("Feed item not found: " + id));
        }
        catch(JSONException exception) {
            callback.onError(exception);
        }
    }

    /**
     * The session token goes both into the query string as session_token and into the
     * Authorization header.
     */
    public void getNewsArticle(TradeFacade.Callback<NewsArticle> callback, long id, String sessionToken) {
        try {
            if(false) {
                throw (UnsupportedEncodingException) null;
            }

            HashMap params = new HashMap<String, Object>() {
                {
                    put("session_token", sessionToken);
                }
            };
            QueryRequest request = new QueryRequest(this.feedURL, "/v1/news/" + id, params, callback, response -> parseNewsArticle(callback, response), sessionToken);
            this.queue.add(request);
        }
        catch(UnsupportedEncodingException exception) {
            Logger.e(exception, "Caught exception encoding parameters");
            callback.onError(exception);
        }
    }

    /**
     * Requests up to 200 articles in one language from the news endpoint and delivers them through
     * parseNewsList.
     */
    public void getNews(TradeFacade.Callback<List<NewsArticle>> callback, String language, String authToken) {
        try {
            if(false) {
                throw (UnsupportedEncodingException) null;
            }

            HashMap params = new HashMap<String, Object>() {
                {
                    put("OTNewsQueryRequestTypeKey", 1);
                    put("language", language);
                    put("max_count", 200);
                }
            };
            QueryRequest request = new QueryRequest(this.feedURL, "/v1/news", params, callback, response -> parseNewsList(callback, response), authToken);

            this.queue.add(request);
        }
        catch(UnsupportedEncodingException exception) {
            Logger.e(exception, "Caught exception encoding parameters or auth failure");
            callback.onError(exception);
        }
    }

    /**
     * True exactly when ensureFundingAvailable would not throw.
     */
    public Boolean isAvailable() {
        return this.fundingURL != null;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Posts a card deposit to the funding service with a 30-second timeout. The destination
     * account key depends on accountType: CRYPTO uses account_login, and any other value uses
     * ng_account_id.
     */
    public void createBraintreeDeposit(String authToken, String nonce, String accountId, String accountType, String currency, double amount, String deviceData, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject destination = new JSONObject();
        String accountKey = accountType.equals("CRYPTO") ? "account_login" : "ng_account_id";
        try {
            destination.put(accountKey, accountId);
        }
        catch(JSONException exception) {
            exception.printStackTrace();
        }

        JSONObject body = new JSONObject();
        try {
            // The amount is sent as Double.toString text, so 50 becomes 50.0 and ten million
            // becomes 1.0E7.
            body.put("amount", Double.toString(amount));
            body.put("currency", currency);
            body.put("destination_account", destination);
            body.put("kount_device_data", deviceData);
            body.put("nonce", nonce);
        }
        catch(JSONException exception) {
            exception.printStackTrace();
        }

        AuthJsonRequest request = new AuthJsonRequest(Request.Method.POST, "/funding/api/v1/braintree/deposits", body, listener, errorListener, authToken);
        // Runs after the constructor's default policy, so the 30-second timeout wins; there is
        // still a single attempt and no caching.
        ProprietaryClient.applyRetryPolicy(request, 30000);
        this.queue.add(request);
    }

    /**
     * Hashes the value, a pipe, 1 or 0 for enabled and a fixed suffix as one string. For value abc
     * with enabled true, the hashed text is abc|1 followed by that suffix.
     */
    public String createHash(String value, boolean enabled) {
        return HashUtil.hash(value + "|" + (enabled ? 1 : 0) + "SALT_PLACEHOLDER");
    }

    /**
     * Fetches the v3 feed with no query parameters; handleFeed parses and sorts it, and the
     * request is logged after it is queued.
     */
    public void getFeed(TradeFacade.Callback<List<NewsItem>> callback, String authToken) {
        HashMap params = new HashMap();
        try {
            if(false) {
                throw (UnsupportedEncodingException) null;
            }

            Request request = new QueryRequest(this.feedURL, "/v3/feed", params, callback, response -> this.handleFeed(callback, response), authToken);

            this.queue.add(request);
            Logger.debug(">> Request: %s", request.toString());
        }
        catch(UnsupportedEncodingException exception) {
            Logger.e(exception, "Caught exception encoding parameters or auth failure");
            callback.onError(exception);
        }
    }

    /**
     * The funding check runs first, so a missing funding URL throws before the URL is built. The
     * currency is a path segment, so USD ends the URL in client-token/USD.
     */
    public void getClientToken(String authToken, String currency, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this.ensureFundingAvailable();
        new HashMap<>().put("currency", currency);
        String url = this.fundingURL + "/funding/api/v1/braintree/client-token/" + currency;
        this.queue.add(new ClientTokenRequest(url, listener, errorListener, authToken));
    }

    /**
     * Loads the funding user record and reduces it to deposit methods. The timeout is raised to 30
     * seconds, and errors reach onError without being logged.
     */
    public void getDepositMethods(TradeFacade.Callback<Map<String, DepositMethod>> callback, String authToken) {
        AuthJsonRequest request = new AuthJsonRequest(Request.Method.GET, "/funding/api/v1/user", null, response -> parseDepositMethods(callback, response), callback::onError, authToken);
        ProprietaryClient.applyRetryPolicy(request, 30000);
        this.queue.add(request);
    }

    /**
     * Downloads the whole feed and lets handleFeedItem pick out the entry with this id.
     */
    public void getFeedItem(TradeFacade.Callback<NewsItem> callback, long id, String authToken) {
        try {
            if(false) {
                throw (UnsupportedEncodingException) null;
            }

            QueryRequest request = new QueryRequest(this.feedURL, "/v3/feed", new HashMap<>(), callback, response -> this.handleFeedItem(id, callback, response), authToken);

            this.queue.add(request);
        }
        catch(UnsupportedEncodingException exception) {
            Logger.e(exception, "Caught exception encoding parameters or auth failure");
            callback.onError(exception);
        }
    }

    public void ensureFundingAvailable() {
        if(this.fundingURL == null) {
            throw new FundingApiUnavailable();
        }
    }

    public static void applyDefaultPolicy(Request request) {
        ProprietaryClient.applyRetryPolicy(request, 10000);  // 10 secs
    }

    /**
     * Turns off the response cache and sets Volley's DefaultRetryPolicy with the given timeout,
     * zero retries and a backoff of 1, so each request gets exactly one attempt.
     */
    public static void applyRetryPolicy(Request request, int timeoutMs) {
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
    }

    /**
     * GETs calendarURL/v1/calendar with period as the only query parameter; errors go straight to
     * the callback and array replies go to handleCalendar.
     */
    public final void requestCalendar(String authToken, long period, TradeFacade.Callback<List<CalendarItem>> callback) {
        try {
            if(false) {
                throw (UnsupportedEncodingException) null;
            }

            String url = this.calendarURL + "/v1/calendar";
            Map params = new HashMap();
            params.put("period", period);
            Response.ErrorListener errorListener = callback::onError;
            AuthArrayRequest request = new AuthArrayRequest(url, params, errorListener, array -> this.handleCalendar(callback, array), authToken);
            this.queue.add(request);
        }
        catch(UnsupportedEncodingException exception) {
            Logger.e(exception, "Caught exception encoding parameters");
            callback.onError(exception);
        }
    }

    /**
     * Builds one CalendarItem per array element, with missing text defaulting to empty strings and
     * a missing impact to zero. Seconds are scaled to milliseconds, so timestamp 60 becomes 60000.
     * An element that is not an object sends its JSONException to onError and drops the whole
     * list.
     */
    public final void handleCalendar(TradeFacade.Callback callback, JSONArray response) {
        try {
            int length = response.length();
            List items = new ArrayList(length);
            for(int index = 0; index < length; index++) {
                JSONObject item = response.getJSONObject(index);
                // Timestamps arrive in seconds
                items.add(new CalendarItem.Builder().withTitle(item.optString("title", ""))
                        .withTimestamp(item.optLong("timestamp", 0L) * 1000L).withUnit(item.optString("unit", ""))
                        .withCurrency(item.optString("currency", "")).withForecast(this.parseDecimal("forecast", item))
                        .withPrevious(this.parseDecimal("previous", item)).withActual(this.parseDecimal("actual", item))
                        .withMarket(this.parseDecimal("market", item)).withImpact(item.optInt("impact")).build());
            }

            callback.onSuccess(items);
        }
        catch(JSONException exception) {
            callback.onError(exception);
        }
    }

    /**
     * GET request built on BaseRequest, so failures go through handleError and the callback;
     * params are encoded into the query string.
     */
    public class QueryRequest extends BaseRequest {
        public final String authToken;

        public QueryRequest(String baseUrl, String path, Map<String, Object> params, TradeFacade.Callback callback, Response.Listener<JSONObject> listener, String authToken) {
            super(Request.Method.GET, baseUrl + path + "?" + FormatUtils.encodeQuery(params), callback, listener);
            this.authToken = authToken;
        }

        public final Map<String, String> addUserAgent(Map<String, String> headers) {
            Map<String, String> result = this.ensureMap(headers);
            result.put("SOLNOFEN-Agent", ProprietaryClient.this.userAgent);
            return result;
        }

        public final Map<String, String> addAuthorization(Map<String, String> headers, String authToken) {
            Map<String, String> result = this.ensureMap(headers);
            if(authToken != null) {
                result.put("Authorization", "Bearer " + authToken);
            }

            return result;
        }

        /**
         * Empty base headers are replaced with a new HashMap so the later puts have a map they can
         * change.
         */
        public final Map<String, String> ensureMap(Map<String, String> headers) {
            return headers == null || headers.isEmpty() ? new HashMap<>() : headers;
        }

        /**
         * Adds Authorization first, from this request's token or else the shared client token, and
         * skips it when both are null. The SOLNOFEN-Agent header is then added to the same map.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            String authTokenForRequest = this.authToken == null ? ProprietaryClient.tokenOf(ProprietaryClient.this) : this.authToken;
            return this.addUserAgent(this.addAuthorization(super.getHeaders(), authTokenForRequest));
        }
    }

    // The older API that TradeApplication and its push handler call: the same requests under
    // their names and forms; price alerts on the trading server's URL.
    public String tradeURL;
    /**
     * Set from the debit_card_only flag each time getFundableCurrencies gets a reply; false until
     * then.
     */
    public boolean debitCardOnly;

    /**
     * Maps the older arguments onto the main constructor. openApiKey becomes the hashed key,
     * apiURL serves as both the feed and the calendar base, tradeURL fills environment and
     * platform and is kept as the alert base, and the user agent reports a phone.
     */
    public ProprietaryClient(Context context, String tradeURL, String fundingURL, String apiURL, String openApiKey) {
        this(context, fundingURL, openApiKey, apiURL, apiURL, tradeURL, tradeURL, "", false, new NetworkStack());
        this.tradeURL = tradeURL;
    }

    /**
     * Sends the same request as getNews. Each article is converted by toNewsItem before the
     * handler sees the list, and errors pass through unchanged.
     */
    public void getNewsList(FxClient.CompletionHandler<List<com.solnofen.fxtrade.proprietary.NewsItem>> handler, String language, String authToken) {
        getNews(new TradeFacade.Callback<List<NewsArticle>>() {
            @Override
            public void onSuccess(List<NewsArticle> articles) {
                List<com.solnofen.fxtrade.proprietary.NewsItem> items = new ArrayList<>();
                for (NewsArticle article : articles) items.add(toNewsItem(article));
                handler.onSuccess(items);
            }

            @Override
            public void onError(Exception exception) {
                handler.onError(exception);
            }
        }, language, authToken);
    }

    /**
     * Single-article form of getNewsList, converted the same way.
     */
    public void getNewsArticle(FxClient.CompletionHandler<com.solnofen.fxtrade.proprietary.NewsItem> handler, long id, String sessionToken) {
        getNewsArticle(new TradeFacade.Callback<NewsArticle>() {
            @Override
            public void onSuccess(NewsArticle article) {
                handler.onSuccess(toNewsItem(article));
            }

            @Override
            public void onError(Exception exception) {
                handler.onError(exception);
            }
        }, id, sessionToken);
    }

    /**
     * Time is divided by 1000 in integer arithmetic, so 1500 becomes 1; a null body becomes an
     * empty string.
     */
    static com.solnofen.fxtrade.proprietary.NewsItem toNewsItem(NewsArticle article) {
        return new com.solnofen.fxtrade.proprietary.NewsItem.Builder(article.getId()).headline(article.getHeadline())
                .preview(article.getPreview()).source(article.getSource()).language(article.getLanguage())
                .time(article.getTimestampMillis() / 1000).body(article.getBody() == null ? "" : article.getBody()).build();
    }

    /**
     * Keeps only the token field of the client-token reply; optString yields an empty string when
     * it is missing.
     */
    public void getBrainTreeToken(String authToken, String currency, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        getClientToken(authToken, currency, response -> listener.onResponse(response.optString("token")), errorListener);
    }

    /** The funding user's card deposits: the most each currency takes, and whether only debit cards are taken. */
    public void getFundableCurrencies(FxClient.CompletionHandler<Map<String, BigDecimal>> handler, String authToken) {
        // debit_card_only is stored before the methods are parsed, so isDebitCardOnly reflects
        // this reply by the time the handler runs; a missing flag stores false. Each method name
        // is then mapped to its maximum amount.
        queue.add(new AuthJsonRequest(Request.Method.GET, "/funding/api/v1/user", null, response -> {
            debitCardOnly = response.optBoolean("debit_card_only");
            parseDepositMethods(new TradeFacade.Callback<Map<String, DepositMethod>>() {
                @Override
                public void onSuccess(Map<String, DepositMethod> methods) {
                    Map<String, BigDecimal> maximums = new HashMap<>();
                    for (Map.Entry<String, DepositMethod> method : methods.entrySet()) maximums.put(method.getKey(), method.getValue().getMaximumAmount());
                    handler.onSuccess(maximums);
                }

                @Override
                public void onError(Exception exception) {
                    handler.onError(exception);
                }
            }, response);
        }, handler::onError, authToken));
    }

    public boolean isDebitCardOnly() {
        return debitCardOnly;
    }

    /**
     * Lists open alerts from the open_pricealerts array. If one alert is malformed, the reader
     * throws and alertRequest reports onError instead of a partial list.
     */
    public void getPriceAlerts(FxClient.CompletionHandler<ArrayList<PriceAlert>> handler, String accountId, String sessionToken) {
        alertRequest("list", new HashMap<>(), accountId, sessionToken, handler, response -> {
            ArrayList<PriceAlert> alerts = new ArrayList<>();
            JSONArray open = response.getJSONArray("open_pricealerts");
            for (int index = 0; index < open.length(); index++) alerts.add(parseAlert(open.getJSONObject(index)));
            return alerts;
        });
    }

    /**
     * Sends the price type as its enum name in lower case and the price as plain text, so 1.2E+3
     * goes out as 1200. The expiry is sent in seconds, so 90500 ms becomes 90.
     */
    public void createPriceAlert(FxClient.CompletionHandler<PriceAlert> handler, String symbol, PriceAlert.PriceType priceType, BigDecimal price, long userExpiresAt, String accountId, String sessionToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("symbol", symbol);
        params.put("price_type", priceType.name().toLowerCase());
        params.put("price", price.toPlainString());
        params.put("expiry", userExpiresAt / 1000);
        alertRequest("create", params, accountId, sessionToken, handler, ProprietaryClient::parseAlert);
    }

    /**
     * Converts price and expiry the same way as createPriceAlert, and parses the reply as the
     * updated alert.
     */
    public void changePriceAlert(FxClient.CompletionHandler handler, long id, BigDecimal newPrice, long newExpiresAt, String accountId, String sessionToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("alert_id", id);
        params.put("price", newPrice.toPlainString());
        params.put("expiry", newExpiresAt / 1000);
        alertRequest("change", params, accountId, sessionToken, handler, ProprietaryClient::parseAlert);
    }

    /**
     * On success the handler gets the reply's id as a Long.
     */
    public void deletePriceAlert(FxClient.CompletionHandler handler, long id, String accountId, String sessionToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("alert_id", id);
        alertRequest("delete", params, accountId, sessionToken, handler, response -> response.getLong("id"));
    }

    /**
     * Turns an alert reply into the handler's value; it may throw JSONException, which
     * alertRequest catches.
     */
    interface AlertReader<T> {
        T read(JSONObject response) throws JSONException;
    }

    <T> void alertRequest(String action, Map<String, Object> params, String accountId, String sessionToken, TradeFacade.Callback<T> callback, AlertReader<T> reader) {
        // Adds account_id and session_token to the caller's params map in place, then GETs
        // tradeURL/v1/alert/<action>.json with those params in the query string and the session
        // token as bearer. A JSONException from the reader becomes onError, and transport failures
        // go through BaseRequest.handleError.
        params.put("account_id", accountId);
        params.put("session_token", sessionToken);
        queue.add(new QueryRequest(tradeURL, "/v1/alert/" + action + ".json", params, callback, response -> {
            try {
                callback.onSuccess(reader.read(response));
            } catch (JSONException exception) {
                callback.onError(exception);
            }
        }, sessionToken));
    }

    /**
     * The price is parsed from its string form so its decimals stay exact. The expiry arrives in
     * seconds and is scaled to milliseconds, so 90 becomes 90000.
     */
    static PriceAlert parseAlert(JSONObject alert) throws JSONException {
        return new PriceAlert(alert.getLong("id"), alert.getString("symbol"), alert.getString("price_type"),
                new BigDecimal(alert.getString("price")), alert.getLong("expiry") * 1000L);
    }

    public void registerForPushNotifications(FxClient.CompletionHandler<Void> handler, String sessionToken, String username, String registrationId) {
        pushRequest("subscribe", sessionToken, registrationId, handler);
    }

    /**
     * Sends the same subscribe request as registerForPushNotifications.
     */
    public void registerForV20PushNotifications(FxClient.CompletionHandler<Void> handler, String normalURL, String sessionToken, String registrationId) {
        pushRequest("subscribe", sessionToken, registrationId, handler);
    }

    public void deregisterForPushNotifications(FxClient.CompletionHandler<Void> handler, String sessionToken, String username, String registrationId) {
        pushRequest("unsubscribe", sessionToken, registrationId, handler);
    }

    /** The push service's registration of this device's id for the signed-in user. */
    void pushRequest(String action, String sessionToken, String registrationId, FxClient.CompletionHandler<Void> handler) {
        // The body carries the device registration id as token, plus a fixed app type and
        // platform. Because AuthJsonRequest is used, the path is joined to the funding base URL,
        // and a missing funding URL throws before anything is queued. Success reports null to the
        // handler.
        Map<String, Object> body = new HashMap<>();
        body.put("token", registrationId);
        body.put("appType", "SOLNOFEN");
        body.put("platform", "ANDROID");
        queue.add(new AuthJsonRequest(Request.Method.POST, "/pushnotify/v1/" + action, new JSONObject(body), response -> handler.onSuccess(null), handler::onError, sessionToken));
    }
}
