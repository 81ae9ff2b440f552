/*
 * Read-only data for one course in a plan: its id, cover and title, stage and lecture numbers, a
 * percentage, study days and learning method. All fields have getters only.
 */
package com.torvofen.app.bean;

/**
 * 学习计划中的一门课程
 */
public class CoursesBean {

    private int courseId;
    private String coverUrl;
    private int stageNO;
    private String courseTitle;
    private int percentage;
    private int lectureNO;
    private int studyDays;
    private String learningMethod;

    public int getCourseId() {
        return courseId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getStageNO() {
        return stageNO;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public int getPercentage() {
        return percentage;
    }

    public int getLectureNO() {
        return lectureNO;
    }

    public int getStudyDays() {
        return studyDays;
    }

    public String getLearningMethod() {
        return learningMethod;
    }
}
