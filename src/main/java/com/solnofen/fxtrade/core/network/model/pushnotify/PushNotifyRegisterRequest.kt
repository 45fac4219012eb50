package com.solnofen.fxtrade.core.network.model.pushnotify

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue

/**
 * Request payload for registering accounts to receive push notifications.
 */
data class PushNotifyRegisterRequest(
    @get:JsonProperty("appType") val appType: AppType,
    @get:JsonProperty("token") val token: String,
    @get:JsonProperty("platform") val platform: String = "ANDROID",
    @get:JsonProperty("accounts") val accounts: List<PushNotifyAccount>,
) {
    enum class AppType(@field:JsonValue val type: String) {
        SOLNOFEN("SOLNOFEN"),
        CRYPTO("CRYPTO");

        companion object {
            /**
             * Matches type ignoring case, so "crypto" gives CRYPTO. Any unmatched input, including
             * an empty string, falls back to SOLNOFEN, so this never returns null.
             */
            fun byName(input: String): AppType =
                entries.find { it.type.equals(input, ignoreCase = true) } ?: SOLNOFEN
        }
    }
}
