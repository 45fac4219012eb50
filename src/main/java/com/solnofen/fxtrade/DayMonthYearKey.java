/*
 * Reduces a Calendar or Date to its day of month, month and year, so two moments on the same
 * calendar day compare and hash alike whatever their time of day; getTime turns a key back into
 * milliseconds.
 */
package com.solnofen.fxtrade;

import java.util.Calendar;
import java.util.Date;

/**
 * Key identifying a calendar day by its day of month, month and year.
 */
class DayMonthYearKey {

    int mDay;
    int mMonth;
    int mYear;

    DayMonthYearKey(final Calendar cal) {
        setWithCalendar(cal);
    }

    /**
     * Calendar.getInstance uses the default time zone, so the same Date can give a different day
     * on devices in different zones.
     */
    DayMonthYearKey(final Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        setWithCalendar(cal);
    }

    private void setWithCalendar(final Calendar cal) {
        mDay = cal.get(Calendar.DAY_OF_MONTH);
        mMonth = cal.get(Calendar.MONTH);
        mYear = cal.get(Calendar.YEAR);
    }

    @Override
    public boolean equals(final Object o) {
        boolean same = true;
        if (! (o instanceof DayMonthYearKey)) {
            same = false;
        } else if (o != this) {
            DayMonthYearKey other = (DayMonthYearKey) o;
            same = ((other.mDay == mDay) && (other.mMonth == mMonth) && (other.mYear == mYear));
        }
        return same;
    }

    @Override
    public int hashCode() {
        // Equal keys have equal fields, so they always produce equal hashes, as equals requires.
        return (mDay * 17 * mMonth * mYear);
    }

    /**
     * Only the date fields are set; hour, minute and second keep their values from the moment of
     * the call, so two calls for one key can return different times.
     */
    public long getTime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, mDay);
        cal.set(Calendar.MONTH, mMonth);
        cal.set(Calendar.YEAR, mYear);

        return cal.getTimeInMillis();
    }

}
