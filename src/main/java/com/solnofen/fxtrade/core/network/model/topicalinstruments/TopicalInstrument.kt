/*
 * Models one topical instrument that Jackson builds from JSON, binding each constructor parameter
 * to the key named in its @JsonProperty.
 */
package com.solnofen.fxtrade.core.network.model.topicalinstruments

import com.fasterxml.jackson.annotation.JsonProperty

data class TopicalInstrument(
    @param:JsonProperty("name")
    val name: String,
    @param:JsonProperty("displayName")
    val displayName: String,
    @param:JsonProperty("assetClass")
    val assetClass: String,
    @param:JsonProperty("updatedAt")
    val updatedAt: String,
)
