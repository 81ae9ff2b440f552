/*
 * Formats a timestamp that falls on today's date as a relative phrase from string resources, and
 * any other timestamp with a date pattern.
 */
package com.torvofen.app.util;

import android.content.Context;

import com.torvofen.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {
    public static String formatDefaultTime(Context context, long time) {
        // The quoted T is a literal separator between the date and the time.
        String formate = "yyyy-MM-dd'T'HH:mm";
        return formatRelativeTime(context, time, formate);
    }

    public static String formatRelativeTime(Context context, long time, String pattern) {
        String tName = null;
        Date nowTime = new Date(System.currentTimeMillis());
        Date otherTime = new Date(time);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(nowTime);
        Calendar otherCalendar = Calendar.getInstance();
        otherCalendar.setTime(otherTime);
        // Same day means equal year, month and day of month in the default time zone.
        if (!(nowCalendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR)
                && nowCalendar.get(Calendar.DAY_OF_MONTH) == otherCalendar.get(Calendar.DAY_OF_MONTH)
                && nowCalendar.get(Calendar.MONTH) == otherCalendar.get(Calendar.MONTH))) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            tName = format.format(otherTime);
        } else {
            // For example, 8710 seconds ago gives hour 2, minute 25 and second 10, and only the
            // hour phrase is shown.
            long dTime = (nowTime.getTime() - otherTime.getTime()) / 1000;
            int hour = (int) (dTime / 60 / 60);
            int minute = (int) (dTime - hour * 60 * 60) / 60;
            int second = (int) (dTime - hour * 60 * 60 - minute * 60);
            if (hour > 0) {
                String hourFoamte = context.getString(R.string.hour_before);
                tName = String.format(hourFoamte, hour);
            } else if (minute > 0) {
                String minuteFoamte = context.getString(R.string.minute_before);
                tName = String.format(minuteFoamte, minute);
            } else if (second > 0) {
                String secondFoamte = context.getString(R.string.second_before);
                tName = String.format(secondFoamte, second);
            } else {
                // A zero difference, or a negative one for a time later today, leaves every part
                // at or below zero and gives the current phrase.
                tName = context.getString(R.string.current);
            }
        }
        return tName;
    }
}
