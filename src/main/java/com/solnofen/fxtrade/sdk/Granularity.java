/*
 * Lists the candle granularities, each paired with its length in seconds; seconds() and
 * getSeconds() both return that stored value. M counts as thirty days, 30 × 86400 = 2592000.
 */
package com.solnofen.fxtrade.sdk;

/**
 * Candle granularities, each with its length in seconds.
 */
public enum Granularity {
    S5(5),
    S10(10),
    S15(15),
    S30(30),
    M1(60),
    M2(120),
    M3(180),
    M5(300),
    M10(600),
    M15(900),
    M30(1800),
    H1(3600),
    H2(7200),
    H3(10800),
    H4(14400),
    H6(21600),
    H8(28800),
    H12(43200),
    D(86400),
    W(604800),
    M(2592000);

    private final int mSeconds;

    Granularity(int seconds) {
        mSeconds = seconds;
    }

    public int seconds() {
        return mSeconds;
    }

    public int getSeconds() {
        return mSeconds;
    }
}
