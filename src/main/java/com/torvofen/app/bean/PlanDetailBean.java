/*
 * Today's time, consecutive days, a lecture and a course list, all getter-only; getCourses returns
 * the held list itself, so changing that list changes the bean.
 */
package com.torvofen.app.bean;

import java.util.ArrayList;

/**
 * 学习计划详情
 */
public class PlanDetailBean {

    private int timeToday;
    private int consecutiveDays;
    private LectureBean lecture;
    private ArrayList<CoursesBean> courses;

    public int getTimeToday() {
        return timeToday;
    }

    public int getConsecutiveDays() {
        return consecutiveDays;
    }

    public LectureBean getLecture() {
        return lecture;
    }

    public ArrayList<CoursesBean> getCourses() {
        return courses;
    }
}
