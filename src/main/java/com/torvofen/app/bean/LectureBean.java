/*
 * Read-only lecture data: its order, its title, its length held as a long, and the ids of the
 * course and lecture to continue.
 */
package com.torvofen.app.bean;

/**
 * 计划中要继续学习的一节课
 */
public class LectureBean {

    private int lectureOrder;
    private String lectureTitle;
    private long lectureLength;
    private int courseId;
    private int lectureId;

    public int getLectureOrder() {
        return lectureOrder;
    }

    public String getLectureTitle() {
        return lectureTitle;
    }

    public long getLectureLength() {
        return lectureLength;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getLectureId() {
        return lectureId;
    }
}
