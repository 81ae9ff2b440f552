/*
 * Dates as Long millisecond values, and a day count that is stored rather than computed from the
 * list.
 */
package com.torvofen.app.bean;

import java.util.List;

/**
 * 学习日历：学习过的日期（毫秒）和连续学习天数
 */
public class StudyCalendarBean {

    private List<Long> calendar;
    private int continuityDays;

    public List<Long> getCalendar() {
        return calendar;
    }

    public int getContinuityDays() {
        return continuityDays;
    }
}
