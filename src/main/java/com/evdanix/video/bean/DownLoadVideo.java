/*
 * ORMLite row describing one lecture's download: the course and chapter it belongs to, where its
 * files are and how far the download has got. Rows are built with the no-argument constructor and
 * filled through the setters. ORMLite persists the annotated fields themselves, so every column is
 * written whether or not it has a getter. downloadState, videoSize and videoLength are text rather
 * than numbers, so any comparison on them is a string comparison.
 */
package com.evdanix.video.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A downloaded or downloading lecture video, keyed for lookups by duiaId (the lecture id).
 * downloadState is "false" while downloading, "true" when done and "1" when the file is missing.
 */
@DatabaseTable(tableName = "DownLoadVideo")
public class DownLoadVideo {
    /**
     * Generated on insert. Lookups go by duiaId instead, and that column carries no unique
     * constraint here.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int duiaId;
    @DatabaseField
    private String title;
    /**
     * skuId, diccodeId and courseId place the video in its course, the same scopes that
     * DownLoadCourse uses to group downloads.
     */
    @DatabaseField
    private int skuId;
    @DatabaseField
    private int diccodeId;
    @DatabaseField
    private String diccodeName;
    @DatabaseField
    private int courseId;
    @DatabaseField
    private String videoSize;
    @DatabaseField
    private String videoPath;
    @DatabaseField
    private String lecturePath;
    @DatabaseField
    private int userId;
    @DatabaseField
    private boolean isSavedSD;
    @DatabaseField
    private String filePath;
    @DatabaseField
    private String uu;
    @DatabaseField
    private String vu;
    /**
     * Text rather than a boolean so it can hold a third value. Compare it with equals, since
     * "true" and "false" are strings here.
     */
    @DatabaseField
    private String downloadState;
    @DatabaseField
    private int chapterId;
    /**
     * Each video keeps its own cover path, separate from the picpath held in DownLoadCourse.
     */
    @DatabaseField
    private String coursePicPath;
    @DatabaseField
    private int myChapterId;
    @DatabaseField
    private String chapterName;
    @DatabaseField
    private String videoLength;
    @DatabaseField
    private int studyNum;

    public DownLoadVideo() {
    }

    public int getDuiaId() {
        return duiaId;
    }

    public void setDuiaId(int duiaId) {
        this.duiaId = duiaId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public int getDiccodeId() {
        return diccodeId;
    }

    public void setDiccodeId(int diccodeId) {
        this.diccodeId = diccodeId;
    }

    public String getDiccodeName() {
        return diccodeName;
    }

    public void setDiccodeName(String diccodeName) {
        this.diccodeName = diccodeName;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getLecturePath() {
        return lecturePath;
    }

    public void setLecturePath(String lecturePath) {
        this.lecturePath = lecturePath;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setIsSavedSD(boolean isSavedSD) {
        this.isSavedSD = isSavedSD;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUu() {
        return uu;
    }

    public void setUu(String uu) {
        this.uu = uu;
    }

    public String getVu() {
        return vu;
    }

    public void setVu(String vu) {
        this.vu = vu;
    }

    public String getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getCoursePicPath() {
        return coursePicPath;
    }

    public void setCoursePicPath(String coursePicPath) {
        this.coursePicPath = coursePicPath;
    }

    public void setMyChapterId(int myChapterId) {
        this.myChapterId = myChapterId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public void setStudyNum(int studyNum) {
        this.studyNum = studyNum;
    }
}
