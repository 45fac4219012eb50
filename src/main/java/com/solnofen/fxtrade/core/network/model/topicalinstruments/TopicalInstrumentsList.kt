/*
 * Wraps the list of topical instruments that Jackson reads from the topicalInstruments key.
 */
package com.solnofen.fxtrade.core.network.model.topicalinstruments

import com.fasterxml.jackson.annotation.JsonProperty

data class TopicalInstrumentsList(
    @param:JsonProperty("topicalInstruments")
    val topicalInstruments: List<TopicalInstrument>,
)
