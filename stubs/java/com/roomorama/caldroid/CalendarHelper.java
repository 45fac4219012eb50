// Stand-in for Caldroid's date helper (see CaldroidListener): conversions between Date and date4j
// DateTime, and the full weeks that cover one month.
package com.roomorama.caldroid;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class CalendarHelper {
    /**
     * Days of the weeks that hold month/year (month 1-based), starting on startDayOfWeek (1 = Sunday);
     * six full weeks when sixWeeks is set.
     */
    public static ArrayList<DateTime> getFullWeeks(int month, int year, int startDayOfWeek, boolean sixWeeks) {
        ArrayList<DateTime> days = new ArrayList<>();
        DateTime first = DateTime.forDateOnly(year, month, 1);
        DateTime last = first.getEndOfMonth().truncate(DateTime.Unit.DAY);
        int back = (first.getWeekDay() - startDayOfWeek + 7) % 7;
        DateTime day = first.minusDays(back);
        int endWeekDay = (startDayOfWeek + 5) % 7 + 1;
        while (day.lteq(last) || day.getWeekDay() != startDayOfWeek || (sixWeeks && days.size() < 42)) {
            days.add(day);
            if (day.gt(last) && day.getWeekDay() == endWeekDay && (!sixWeeks || days.size() >= 42)) {
                break;
            }
            day = day.plusDays(1);
        }
        return days;
    }

    public static DateTime convertDateToDateTime(Date date) {
        return DateTime.forInstant(date.getTime(), TimeZone.getDefault()).truncate(DateTime.Unit.DAY);
    }

    public static Date convertDateTimeToDate(DateTime dateTime) {
        return new Date(dateTime.getMilliseconds(TimeZone.getDefault()));
    }
}
