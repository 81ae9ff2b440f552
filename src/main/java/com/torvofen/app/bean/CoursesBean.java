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

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getStageNO() {
        return stageNO;
    }

    public void setStageNO(int stageNO) {
        this.stageNO = stageNO;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getLectureNO() {
        return lectureNO;
    }

    public void setLectureNO(int lectureNO) {
        this.lectureNO = lectureNO;
    }

    public int getStudyDays() {
        return studyDays;
    }

    public void setStudyDays(int studyDays) {
        this.studyDays = studyDays;
    }

    public String getLearningMethod() {
        return learningMethod;
    }

    public void setLearningMethod(String learningMethod) {
        this.learningMethod = learningMethod;
    }
}
