/*
 * Holds the video module's per-user settings as one ORMLite row, the record that screens such as
 * NewHasCacheActivity load, point at a course and save back. Plain int and boolean fields map
 * straight to columns. The four text flags hold the strings "true" or "false" and are converted in
 * each accessor, so callers only see booleans. Nothing here enforces the single-row rule; the
 * caller sets id to 1 before saving.
 */
package com.evdanix.video.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The video module's user record: a single row with id 1. The four flags that upgrades add as
 * TEXT columns ('true'/'false') are kept as that text and read through boolean accessors.
 */
@DatabaseTable(tableName = "UserVideoInfo")
public class UserVideoInfo {
    /**
     * Primary key. The record is kept at the value 1, and a different id names a different row of
     * this table.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int userId;
    @DatabaseField
    private int skuId;
    @DatabaseField
    private int dicCodeId;
    @DatabaseField
    private int courseId;
    @DatabaseField
    private String broadCastAction;
    @DatabaseField
    public int isToListActivity;
    @DatabaseField
    private boolean vipUser;
    @DatabaseField
    private boolean showChapterName;
    @DatabaseField
    private boolean loginOfDownload;
    @DatabaseField
    private boolean allowDownload;
    @DatabaseField
    private int isVipCourse;
    @DatabaseField
    private String checkvip = "false";
    @DatabaseField
    private String deleteBaoban = "false";
    @DatabaseField
    private String deleteXiaoNeng = "false";
    /**
     * Unlike the other three flags, deleteShare starts as "true", so a new record reports
     * isDeleteShare() as true until it is set otherwise.
     */
    @DatabaseField
    private String deleteShare = "true";

    public UserVideoInfo() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsToListActivity() {
        return isToListActivity;
    }

    public void setIsToListActivity(int isToListActivity) {
        this.isToListActivity = isToListActivity;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public int getDicCodeId() {
        return dicCodeId;
    }

    public void setDicCodeId(int dicCodeId) {
        this.dicCodeId = dicCodeId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getBroadCastAction() {
        return broadCastAction;
    }

    public void setBroadCastAction(String broadCastAction) {
        this.broadCastAction = broadCastAction;
    }

    public boolean isVipUser() {
        return vipUser;
    }

    public void setVipUser(boolean vipUser) {
        this.vipUser = vipUser;
    }

    public boolean isShowChapterName() {
        return showChapterName;
    }

    public void setShowChapterName(boolean showChapterName) {
        this.showChapterName = showChapterName;
    }

    public boolean isLoginOfDownload() {
        return loginOfDownload;
    }

    public void setLoginOfDownload(boolean loginOfDownload) {
        this.loginOfDownload = loginOfDownload;
    }

    public boolean isAllowDownload() {
        return allowDownload;
    }

    /**
     * Writes the column that isAllowDownload reads. The setter's name carries an "Is" that the
     * getter lacks.
     */
    public void setIsAllowDownload(boolean allowDownload) {
        this.allowDownload = allowDownload;
    }

    public boolean isCheckvip() {
        // Only the exact lowercase text "true" reads as true; null, "TRUE" or any other text reads
        // as false.
        return "true".equals(checkvip);
    }

    public void setCheckvip(boolean checkvip) {
        // String.valueOf writes "true" or "false", the same text the getters test for, so a value
        // set here reads back unchanged.
        this.checkvip = String.valueOf(checkvip);
    }

    public boolean isDeleteBaoban() {
        return "true".equals(deleteBaoban);
    }

    public void setDeleteBaoban(boolean deleteBaoban) {
        this.deleteBaoban = String.valueOf(deleteBaoban);
    }

    public boolean isDeleteXiaoNeng() {
        return "true".equals(deleteXiaoNeng);
    }

    public void setDeleteXiaoNeng(boolean deleteXiaoNeng) {
        this.deleteXiaoNeng = String.valueOf(deleteXiaoNeng);
    }

    public boolean isDeleteShare() {
        return "true".equals(deleteShare);
    }

    public void setDeleteShare(boolean deleteShare) {
        this.deleteShare = String.valueOf(deleteShare);
    }

    public int getIsVipCourse() {
        return isVipCourse;
    }

    public void setIsVipCourse(int isVipCourse) {
        this.isVipCourse = isVipCourse;
    }
}
