/*
 * Holds a single query string for a topical instruments request.
 */
package com.solnofen.fxtrade.core.network.model.topicalinstruments

data class TopicalInstrumentsRequest(val query: String)
