/*
 * Pairs an old order ID with a new Order value, and equality covers both.
 */
package com.solnofen.fxtrade.sdk

data class OrderModificationResponse(val oldModifiedID: Long, val newOrder: Order)
