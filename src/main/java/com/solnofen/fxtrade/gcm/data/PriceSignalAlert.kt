package com.solnofen.fxtrade.gcm.data

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The Price Signal object.
 */
data class PriceSignalAlert(
    @JsonProperty("type") var type: String,
    @JsonProperty("id") var id: String,
    @JsonProperty("accountID") var accountID: String?)
