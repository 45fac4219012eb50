package com.solnofen.fxtrade.sdk;

/**
 * Whether guaranteed stop loss orders are disabled, allowed or required (for an account or an
 * instrument).
 */
public enum GslMode {
    DISABLED,
    ALLOWED,
    REQUIRED
}
