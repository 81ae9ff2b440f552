/*
 * Formats a date with a caller-supplied pattern and counts whole days between two millisecond
 * timestamps.
 */
package com.torvofen.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatDate(Date d, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);// 格式化时间
        String dateStr = null;
        try {
            dateStr = f.format(d);
        } catch (Exception e) {
            return dateStr;
        }
        return dateStr;
    }

    public static int daysBetween(long start, long end) {
        // Integer division truncates, so 36 hours and 47 hours both count as 1 day; a zero result
        // is raised to 1.
        int between_days = (int) ((end - start) / (1000 * 3600 * 24));
        //0天调整为1
        return between_days == 0 ? 1 : between_days;
    }
}
