/*
 * Builds the date4j day lists a month-grid calendar needs, and converts a java.util.Date to a
 * date-only day.
 */
package com.torvofen.app.customview.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import hirondelle.date4j.DateTime;

/**
 * The cells of a month grid as date4j days (date only, no time).
 */
public class CalendarUtils {

    /**
     * The days of the month (1-12) in whole weeks: from the startDayOfWeek (date4j's weekday
     * numbering, 1 = Sunday) on or before the 1st to the last day of the week holding the month's
     * last day; with sixWeeks the grid is filled up to six weeks (42 cells).
     */
    public static ArrayList<DateTime> getMonthDays(int month, int year, int startDayOfWeek, boolean sixWeeks) {
        ArrayList<DateTime> days = new ArrayList<DateTime>();
        DateTime first = DateTime.forDateOnly(year, month, 1);
        DateTime last = DateTime.forDateOnly(year, month, first.getNumDaysInMonth());
        // How many days of the previous month lead the grid: a month whose 1st is a Wednesday
        // (date4j weekday 4), with a Sunday start, gives (4 - 1 + 7) % 7 = 3.
        int before = (first.getWeekDay() - startDayOfWeek + 7) % 7;
        DateTime day = first.minusDays(before);
        // Keeps adding after the last day until the count is a whole number of weeks: a 30-day
        // month with 3 leading days has 33 cells, padded to 35.
        while (day.lteq(last) || days.size() % 7 != 0) {
            days.add(day);
            day = day.plusDays(1);
        }
        while (sixWeeks && days.size() < 42) {
            days.add(day);
            day = day.plusDays(1);
        }
        return days;
    }

    /**
     * The day of the date in the default time zone.
     */
    public static DateTime toCalendarDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar counts months from 0 and date4j from 1, hence the + 1.
        return DateTime.forDateOnly(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }
}
