package com.solnofen.fxtrade.sdk;

/**
 * The kind of a pending order.
 */
public enum TradingType {
    LIMIT,
    STOP,
    MARKET_IF_TOUCHED
}
