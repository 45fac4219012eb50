/*
 * Two platform kinds; allTypes returns both of them in a new array on each call.
 */
package com.solnofen.fxtrade.config;

public enum PlatformType {
    TRADE, PRACTICE;

    public static PlatformType[] allTypes() {
        return new PlatformType[] { TRADE, PRACTICE };
    }

}
