/*
 * ORMLite row of watch progress, with the same fields serialised as the history request body. Both
 * key fields are marked non-null, and the other columns are filled through setters. isUpdate
 * stores an enum ordinal, so reordering UploadStatus would change the meaning of rows already
 * stored.
 */
package com.evdanix.video.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One watch record per (userId, lectureId), the table's composite key, so there is no id field.
 * progress is a percentage and timeProgress the watched time, both as text. isUpdate holds the
 * upload status (UploadManager.UploadStatus ordinal). The field names are also the JSON names of
 * the history endpoints.
 */
@DatabaseTable(tableName = "UploadBean")
public class UploadBean {
    /**
     * With no id field, rows are found by querying on userId and lectureId rather than through
     * ORMLite's id-based calls.
     */
    @DatabaseField(canBeNull = false)
    private int userId;
    /**
     * Stored as text, so an equality query treats "50" and "50.0" as different values.
     */
    @DatabaseField
    private String progress;
    @DatabaseField
    private int appType;
    @DatabaseField
    private String timeProgress;
    @DatabaseField(canBeNull = false)
    private int lectureId;
    @DatabaseField
    private int courseId;
    @DatabaseField
    private long updateTime;
    @DatabaseField
    private int isUpdate;
    @DatabaseField
    private int isFinish;

    public UploadBean() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getLectureId() {
        return lectureId;
    }

    public void setLectureId(int lectureId) {
        this.lectureId = lectureId;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getTimeProgress() {
        return timeProgress;
    }

    public void setTimeProgress(String timeProgress) {
        this.timeProgress = timeProgress;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }
}
