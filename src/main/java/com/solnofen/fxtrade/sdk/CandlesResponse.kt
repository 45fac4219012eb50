/*
 * Holds candles for one instrument and granularity. lastCandle is null when the list is null or
 * empty.
 */
package com.solnofen.fxtrade.sdk

import java.util.LinkedList

data class CandlesResponse(
        val instrument: String = "",
        val granularity: String = "",
        val candles: LinkedList<Candle>? = null) {
    val lastCandle: Candle?
        get() = candles?.lastOrNull()
}
