package com.solnofen.fxtrade.gcm.data

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The Trigger Orders and Margin Alerts objects.
 */
data class ExecutionAlert(
    @JsonProperty("type") var type: String?,
    @JsonProperty("id") var transactionId: String?,
    @JsonProperty("price") var price: String?,
    @JsonProperty("symbol") var symbol: String?,
    @JsonProperty("alertLevel") var alertLevel: String?,
    @JsonProperty("accountData") var accountData: AccountData?
)
