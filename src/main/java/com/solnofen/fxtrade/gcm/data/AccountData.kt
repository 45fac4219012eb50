/*
 * Holds an account's ID and name, bound from JSON by Jackson.
 */
package com.solnofen.fxtrade.gcm.data

import com.fasterxml.jackson.annotation.JsonProperty

data class AccountData(
    @JsonProperty("accountID") var accountID: String?,
    @JsonProperty("accountName") var accountName: String?
)
