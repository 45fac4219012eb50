/*
 * Holds one account entry for PushNotify registration, which Jackson writes under the keys origin,
 * serverId and accountId.
 */
package com.solnofen.fxtrade.core.network.model.pushnotify

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue

/**
 * Represents an account entry to be registered with PushNotify.
 */
data class PushNotifyAccount(
    @get:JsonProperty("origin") val accountType: AccountType,
    @get:JsonProperty("serverId") val mt5ServerId: String?,
    @get:JsonProperty("accountId") val accountId: String,
) {
    enum class AccountType(@field:JsonValue val type: String) {
        MT5("MT5"),
        V20("V20");
    }
}
