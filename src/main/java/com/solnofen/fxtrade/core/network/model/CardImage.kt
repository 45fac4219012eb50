/*
 * Pairs a card side name with its encoded image under the JSON keys name and data.
 */
package com.solnofen.fxtrade.core.network.model

import com.fasterxml.jackson.annotation.JsonProperty

data class CardImage(
  @JsonProperty("name") val cardSideName: String,
  @JsonProperty("data") val encodedCardSideImage: String
)
