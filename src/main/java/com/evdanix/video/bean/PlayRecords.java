/*
 * ORMLite row keyed by lectureId, so a lecture has at most one record and saving again overwrites
 * its position. position and updateTime are longs whose units are set by the code that writes
 * them.
 */
package com.evdanix.video.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The last watched position of a lecture, one row per lecture (WatchRecordDao).
 */
@DatabaseTable(tableName = "PlayRecords")
public class PlayRecords {
    @DatabaseField(id = true)
    public int lectureId;
    @DatabaseField
    public String lectureName;
    @DatabaseField
    public int courseId;
    @DatabaseField
    public int chapterId;
    @DatabaseField
    public String dicCodeName;
    @DatabaseField
    public long position;
    @DatabaseField
    public long updateTime;

    public PlayRecords() {
    }
}
