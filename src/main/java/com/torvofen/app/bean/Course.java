/*
 * Read-only course data for list display: id, title, cover url, student count and progress.
 */
package com.torvofen.app.bean;

/**
 * 课程列表中的课程
 */
public class Course {

    private int id;
    private String title;
    private String coverUrl;
    private int courseStuNum;
    private int progress;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getCourseStuNum() {
        return courseStuNum;
    }

    public int getProgress() {
        return progress;
    }
}
