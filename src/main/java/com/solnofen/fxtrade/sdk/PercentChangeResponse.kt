/*
 * Wraps an optional candle list, which defaults to null when none is given.
 */
package com.solnofen.fxtrade.sdk

data class PercentChangeResponse(val latestCandles: List<CandlesResponse>? = null)
