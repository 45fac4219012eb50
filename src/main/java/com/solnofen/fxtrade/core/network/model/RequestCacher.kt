/*
 * Caches a response string in SharedPreferences and stores its expiry, in epoch milliseconds,
 * under a sibling key. Callers pair cacheResponse with setExpireDate. getCachedResponse serves the
 * value until expiry, then deletes both entries.
 */
package com.solnofen.fxtrade.core.network.model

import android.content.SharedPreferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import unnamed.Logger
import unnamed.toKeyPart

data class RequestCacher(
    private val requestType: String,
    private val requestUniqueKey: String,
    private val sharedPreferences: SharedPreferences
) {
    companion object {
        private const val CACHE_EXPIRY_KEY_SUFFIX = "_expires_at"
    }
    private val requestKey = requestType + "_" + requestUniqueKey.toKeyPart()
    private fun getRequestExpiryKey() = "${requestKey}$CACHE_EXPIRY_KEY_SUFFIX"
    private fun isExpired(): Boolean {
        // A missing expiry reads as 0, so a response saved without setExpireDate counts as expired
        // and is deleted on the next read.
        val expiresAt = sharedPreferences.getLong(getRequestExpiryKey(), 0)
        val currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis
        // The comparison is strictly greater, so at exactly expiresAt the entry is still served.
        return currentTime > expiresAt
    }
    fun cacheResponse(responseValue: String?) {
        responseValue?.let {
            Logger.log("Caching response $responseValue")
            sharedPreferences.edit().putString(requestKey, responseValue).apply()
        }
    }
    fun getCachedResponse(): String? {
        return if (isExpired()) {
            Logger.log("Key: $requestKey, Removing outdated response")
            sharedPreferences.edit().remove(requestKey).remove(getRequestExpiryKey()).apply()
            null
        } else {
            val response = sharedPreferences.getString(requestKey, null)
            Logger.log("Key: $requestKey, cached response: ${response}")
            response
        }
    }
    fun setExpireDate(fromDate: String, expireAfter: Long) {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
        format.timeZone = TimeZone.getTimeZone("UTC")
        // Pattern letter S means milliseconds, so the regex first trims the fraction to three
        // digits. For example, .123456 becomes .123 and is read as 123 ms, not 123456 ms. Input
        // that doesn't match the pattern throws ParseException.
        val expireOn  = format.parse(fromDate.replace(Regex("(\\.\\d{3})\\d+"), "\$1")).time + expireAfter
        sharedPreferences.edit().putLong(getRequestExpiryKey(), expireOn).apply()
    }
}
