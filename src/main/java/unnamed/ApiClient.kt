/*
 * Holds the shared state of an abstract trading API client and turns Volley failures into
 * FxClientError values. The constructor builds a Volley request queue, drops trailing slashes from
 * three base URLs and composes a user-agent string, while the remaining maps start empty. The
 * companion keeps two default symbol lists, a table from integer codes to ErrorCode, and the
 * static toFxClientError converter. That converter classifies an error by its kind, then its HTTP
 * status, then its JSON body, and falls back to UNKNOWN when anything inside throws.
 */
package unnamed

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import com.android.volley.AuthFailureError
import com.android.volley.NoConnectionError
import com.android.volley.RequestQueue
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.solnofen.fxtrade.sdk.FxClientError
import com.solnofen.fxtrade.sdk.Instrument
import com.solnofen.fxtrade.sdk.session.SessionManager
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject

internal abstract class ApiClient(
    context: Context,
    val sessionManager: SessionManager,
    val instance: Int,
    baseUrl: String,
    priceSignal: String,
    orderBookUrl: String,
    appVersionName: String,
    isTablet: Boolean,
    httpStack: NetworkStack?
) : ApiService {
    val requestQueue: RequestQueue
    /**
     * Starts at Long.MAX_VALUE rather than zero, so it compares larger than any real timestamp
     * until something assigns it.
     */
    var lastFetchTime: Long = Long.MAX_VALUE
    val lastUpdateTimes = HashMap<String, Long>()
    /**
     * For a version name of 1.2 on a tablet this yields "androidfx/1.2 (Android; Tablet)"; when
     * isTablet is false the suffix reads Phone.
     */
    val userAgent = "androidfx/" + appVersionName +
        " (Android; " + (if (isTablet) "Tablet" else "Phone") + ")"
    val headersByKey = HashMap<String, HashMap<String, String>>()
    val expiryTimes = HashMap<String, Long>()
    val sequenceNumbers = HashMap<String, Long>()
    /**
     * These two are ConcurrentHashMaps, so they can be read and written from several threads
     * without outside locking and reject null keys and values; the HashMap fields above have no
     * such guarantee.
     */
    val instrumentsByAccount = ConcurrentHashMap<String, Map<String, Instrument>>()
    val instrumentLists = ConcurrentHashMap<String, List<Instrument>>()

    val apiUrl: String
    val priceSignalUrl: String
    val orderBookUrl: String

    init {

        // Volley.newRequestQueue returns a queue that is already started, so requests can be added
        // as soon as construction ends.
        requestQueue = Volley.newRequestQueue(context, httpStack)

        // remove trailing slashes from the various urls
        this.apiUrl = baseUrl.trimEnd('/')
        // trimEnd removes every trailing slash, not just one, so for example "api/v1//" becomes
        // "api/v1".
        this.priceSignalUrl = priceSignal.trimEnd('/')
        this.orderBookUrl = orderBookUrl.trimEnd('/')
    }

    companion object {

        /**
         * Ten currency pairs here and eight other instruments below, all as slash-separated symbol
         * strings.
         */
        val defaultCurrencyPairs = arrayOf(
            "AUD/JPY", "AUD/USD", "EUR/JPY", "EUR/USD", "GBP/JPY", "GBP/USD", "NZD/USD",
            "USD/CAD", "USD/CHF", "USD/JPY"
        )

        val defaultOtherInstruments = arrayOf(
            "JP225/JPY", "US30/USD", "SPX500/USD", "NAS100/USD", "WTICO/USD", "XAU/USD",
            "XAG/USD", "BTC/USD"
        )

        /**
         * Lookup from integer code to ErrorCode, filled once in the companion init;
         * SparseArray.get returns null for a key that was never put, unless a default is passed.
         */
        val errorCodes: SparseArray<FxClientError.ErrorCode>

        init {
            // Keys 2 through 69 and 104 are mapped, and many of them share UNKNOWN or
            // INVALID_ARGUMENT.
            val tmp = SparseArray<FxClientError.ErrorCode>()
            tmp.put(2, FxClientError.ErrorCode.ACCOUNT_BUSY)
            tmp.put(3, FxClientError.ErrorCode.ACCOUNT_LOCKED)
            tmp.put(4, FxClientError.ErrorCode.ACCOUNT_NOT_TRADABLE)
            tmp.put(5, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(6, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(7, FxClientError.ErrorCode.INSUFFICIENT_FUNDS)
            tmp.put(8, FxClientError.ErrorCode.INSUFFICIENT_MARGIN)
            tmp.put(9, FxClientError.ErrorCode.INTERNAL_SERVER_ERROR)
            tmp.put(10, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(11, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(12, FxClientError.ErrorCode.INVALID_ARGUMENT)
            tmp.put(13, FxClientError.ErrorCode.INVALID_CURRENCY)
            tmp.put(14, FxClientError.ErrorCode.INVALID_ARGUMENT)
            tmp.put(15, FxClientError.ErrorCode.INVALID_ARGUMENT)
            tmp.put(16, FxClientError.ErrorCode.INVALID_ARGUMENT)
            tmp.put(17, FxClientError.ErrorCode.INVALID_ARGUMENT)
            tmp.put(18, FxClientError.ErrorCode.INVALID_ARGUMENT)
            tmp.put(19, FxClientError.ErrorCode.INVALID_STOPLOSS)
            tmp.put(20, FxClientError.ErrorCode.INVALID_CURRENCY)
            tmp.put(21, FxClientError.ErrorCode.INVALID_TAKEPROFIT)
            tmp.put(22, FxClientError.ErrorCode.INVALID_ARGUMENT)
            tmp.put(23, FxClientError.ErrorCode.INVALID_ARGUMENT)
            tmp.put(24, FxClientError.ErrorCode.INVALID_ARGUMENT)
            tmp.put(25, FxClientError.ErrorCode.INVALID_ARGUMENT)
            tmp.put(26, FxClientError.ErrorCode.INVALID_ARGUMENT)
            tmp.put(27, FxClientError.ErrorCode.INVALID_ARGUMENT)
            tmp.put(28, FxClientError.ErrorCode.INVALID_ARGUMENT)
            tmp.put(29, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(30, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(31, FxClientError.ErrorCode.MAX_OPEN_TRADES)
            tmp.put(32, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(33, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(34, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(35, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(36, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(37, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(38, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(39, FxClientError.ErrorCode.RATE_LIMIT)
            tmp.put(40, FxClientError.ErrorCode.SERVICE_UNAVAILABLE)
            tmp.put(41, FxClientError.ErrorCode.INSTRUMENT_HALTED)
            tmp.put(42, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(43, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(44, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(45, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(46, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(47, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(48, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(49, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(50, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(51, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(52, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(53, FxClientError.ErrorCode.FIFO)
            tmp.put(54, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(55, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(56, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(57, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(58, FxClientError.ErrorCode.MAX_POSITION_CLOSE)
            tmp.put(59, FxClientError.ErrorCode.ACCOUNT_IN_MARGIN_CALL)
            tmp.put(60, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(61, FxClientError.ErrorCode.INSUFFICIENT_LIQUIDITY)
            tmp.put(62, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(63, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(64, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(65, FxClientError.ErrorCode.INVALID_PRECISION)
            tmp.put(66, FxClientError.ErrorCode.FLAGGED_FOR_MARGIN_CLOSE)
            tmp.put(67, FxClientError.ErrorCode.UNKNOWN)
            tmp.put(68, FxClientError.ErrorCode.MAX_OPEN_TRADES)
            tmp.put(69, FxClientError.ErrorCode.MAX_OPEN_ORDERS)
            tmp.put(104, FxClientError.ErrorCode.UNKNOWN)

            errorCodes = tmp
        }

        /**
         * Builds the result in one pass: the when picks the first matching case and sets code and
         * message, then a missing message is filled from the chosen code. If no case matches, code
         * and message both stay null and the FxClientError receives null for each.
         */
        @JvmStatic
        fun toFxClientError(volleyError: VolleyError): FxClientError {
            var errorMessage: String? = null
            var errorStringCode: String? = null
            var errorCode: FxClientError.ErrorCode? = null
            try {
                when {
                    // This branch is checked first, so an auth failure yields INVALID_ACCESS_TOKEN
                    // even when a response body exists. A null response or a non-JSON body keeps
                    // INVALID_ACCESS_TOKEN with the code's own message.
                    volleyError is AuthFailureError -> {
                        errorCode = FxClientError.ErrorCode.INVALID_ACCESS_TOKEN
                        val body = try {
                            JSONObject(String(volleyError.networkResponse.data))
                        } catch (e: Exception) {
                            null
                        }
                        errorMessage = body?.optString("errorMessage", errorCode.message)
                    }

                    // Reached only by non-auth errors that carry a response, so a timeout that has
                    // a response lands here rather than in the network branch below.
                    volleyError.networkResponse != null -> {
                        var json: JSONObject? = null
                        try {
                            val response = String(volleyError.networkResponse.data)
                            if (!TextUtils.isEmpty(response)) {
                                // Status 429 is classified before any parsing, so its body is
                                // ignored: a 429 with any non-empty body gives TOO_MANY_REQUESTS,
                                // and later that code's own message.
                                if (volleyError.networkResponse.statusCode != 429) {
                                    json = JSONObject(response)
                                    // A missing errorCode becomes an empty string passed to the
                                    // mapper. A missing errorMessage stays null, so the code's
                                    // message can fill it afterwards.
                                    errorStringCode = json.optString("errorCode", "")
                                    errorMessage = json.optString("errorMessage", null)
                                    errorCode = ErrorCodeMapper.fromCode(errorStringCode)
                                } else {
                                    errorCode = FxClientError.ErrorCode.TOO_MANY_REQUESTS
                                }
                            } else {
                                // An empty body falls back to mapping the HTTP status alone.
                                errorCode = FxClientError.getErrorCodeForStatus(
                                    volleyError.networkResponse.statusCode)
                            }
                        } catch (e: JSONException) {
                            // On malformed JSON the parser's message becomes the error message and
                            // the raw body is logged. Failures while logging are swallowed, so a
                            // result is still returned.
                            errorCode = FxClientError.ErrorCode.UNKNOWN
                            errorMessage = e.message
                            Logger.error(e, "Error parsing errorCode")
                            try {
                                Logger.log(
                                    "Network response: %s",
                                    String(volleyError.networkResponse.data)
                                )
                            } catch (ex: Exception) {
                            }
                        } catch (e: Exception) {
                            // Other failures land here. If parsing had already succeeded, json is
                            // set and its form indented by four spaces is logged as well.
                            errorCode = FxClientError.ErrorCode.UNKNOWN
                            Logger.error(e, "Error finding errorCode: $errorStringCode")
                            if (json != null) {
                                try {
                                    Logger.log("JSON response:\n" + json.toString(4))
                                } catch (ex: Exception) {
                                    Logger.error(ex, "Caught exception dumping JSON response")
                                }

                            }
                        }

                    }

                    // Only reached when networkResponse is null, because the branch above takes
                    // every non-auth error that has a response.
                    volleyError is TimeoutError || volleyError is NoConnectionError -> {
                        errorCode = FxClientError.ErrorCode.NO_NETWORK_CONNECTION
                        errorMessage = "networkResponse was null"
                    }
                }

                // A null code skips this step, so an unmatched error keeps a null message.
                if (errorMessage == null && errorCode != null) {
                    errorMessage = errorCode.message
                }

            } catch (ex: Exception) {
                // errorMessage keeps whatever value was set before the exception.
                errorCode = FxClientError.ErrorCode.UNKNOWN
                Logger.error(ex, "JSON Exception Error: {" + ex.message + "}")
            }

            return FxClientError(errorCode, errorMessage, volleyError)
        }
    }
}
