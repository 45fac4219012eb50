package com.solnofen.fxtrade.sdk;

/**
 * Where daily and longer candles start: 17:00 New York, midnight New York, or local midnight
 * (the chart settings' "new_york_1700", "new_york_0" and "local_time_zone").
 */
public enum DailyAlignment {
    NEW_YORK_17H,
    NEW_YORK_MIDNIGHT,
    LOCAL_MIDNIGHT
}
