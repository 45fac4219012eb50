/*
 * Jackson-bound push payload: an optional price signal or execution part plus localization keys
 * and arguments, which default to an empty array.
 */
package com.solnofen.fxtrade.gcm.data

import com.fasterxml.jackson.annotation.JsonProperty

data class FxAlert(
    @JsonProperty("pricesignal") var pricesignal: PriceSignalAlert?,
    @JsonProperty("execution") var execution: ExecutionAlert?,
    @JsonProperty("loc-args") var locArgs: Array<String> = arrayOf(),
    @JsonProperty("loc-key") var locKey: String?,
    @JsonProperty("title-loc-key") var titleLocKey: String?)
