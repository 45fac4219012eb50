/*
 * Plain value record with equality over all fields, where marginUsed and closedTrades may be null
 * and the rest are required.
 */
package com.solnofen.fxtrade.sdk

import java.math.BigDecimal
import java.util.Date

data class OpenTradeResponse(val id: Long, val price: BigDecimal,
							 val symbol: String, val side: TradingSide,
							 val time: Date, val units: Double, val marginUsed: BigDecimal?,
							 val closedTrades: List<Long>?,
							 val isNewTrade: Boolean)
