/*
 * Read-only source of trading settings: API key, base URL, timeout, and per-division string arrays
 * whose entries may be null. The instruments getter may itself return null.
 */
package unnamed

import com.solnofen.fxtrade.sdk.Division

// Configuration values for trading, partly per division
interface TradingConfig {
    fun getApiKey(): String?

    fun getBaseUrl(): String?

    @kotlin.jvm.JvmSuppressWildcards
    fun getGranularities(division: Division?): Array<String?>

    @kotlin.jvm.JvmSuppressWildcards
    fun getTimeFrames(division: Division?): Array<String?>

    @kotlin.jvm.JvmSuppressWildcards
    fun getPeriods(division: Division?): Array<String?>

    fun getTimeoutSeconds(): Int

    @kotlin.jvm.JvmSuppressWildcards
    fun getInstruments(division: Division?): Array<String?>?
}
