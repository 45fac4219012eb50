package com.solnofen.fxtrade.sdk;

/**
 * Whether a guaranteed stop loss order, once set, may be changed.
 */
public enum GslMutability {
    FIXED,
    REPLACEABLE
}
