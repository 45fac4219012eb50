/*
 * Top-level response body, where Jackson reads the data key into a TopicalInstrumentsList.
 */
package com.solnofen.fxtrade.core.network.model.topicalinstruments

import com.fasterxml.jackson.annotation.JsonProperty

data class TopicalInstrumentsResponse(
    @param:JsonProperty("data")
    val data: TopicalInstrumentsList,
)
