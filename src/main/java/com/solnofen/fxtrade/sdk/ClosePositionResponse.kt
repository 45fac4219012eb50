/*
 * Immutable holder for a trade count, a unit amount as Double and a BigDecimal price.
 */
package com.solnofen.fxtrade.sdk

import java.math.BigDecimal

data class ClosePositionResponse(val numTrades: Int,
                                     val units: Double,
                                     val price: BigDecimal)
