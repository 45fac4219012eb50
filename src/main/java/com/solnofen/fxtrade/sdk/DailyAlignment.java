package com.solnofen.fxtrade.sdk;

import java.util.TimeZone;

/**
 * Where daily and longer candles start: 17:00 New York, midnight New York, or local midnight
 * (the chart settings' "new_york_1700", "new_york_0" and "local_time_zone").
 */
public enum DailyAlignment {
    NEW_YORK_17H(17, "America/New_York"),
    NEW_YORK_MIDNIGHT(0, "America/New_York"),
    LOCAL_MIDNIGHT(0, null);

    private final int hour;
    private final String timeZone;

    DailyAlignment(int hour, String timeZone) {
        this.hour = hour;
        this.timeZone = timeZone;
    }

    /** The hour of the day the daily candle starts at, in {@link #getTimeZone()}. */
    public int getHour() {
        return hour;
    }

    /** The time zone id of the alignment; the device's current zone for local midnight. */
    public String getTimeZone() {
        return timeZone != null ? timeZone : TimeZone.getDefault().getID();
    }
}
