/*
 * Immutable holder for one trade result: id, symbol, side, time and unit count. Price and profit
 * are BigDecimal for exact decimals, while units is a Double.
 */
package com.solnofen.fxtrade.sdk

import java.math.BigDecimal
import java.util.Date

data class CloseTradeResponse(val id: Long,
                              val price: BigDecimal,
                              val profit: BigDecimal,
                              val symbol: String,
                              val side: TradingSide,
                              val units: Double,
                              val time: Date)
