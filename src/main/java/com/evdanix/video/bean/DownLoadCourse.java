/*
 * ORMLite row for a course that has downloads. Its id is generated by the database on insert, so
 * callers never set it.
 */
package com.evdanix.video.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A course that has downloads, scoped either by diccodeId or by courseId (-1 when unused).
 * picpath is the cover shown for it. synced is set once its downloads have been matched to the
 * latest chapter data.
 */
@DatabaseTable(tableName = "DownLoadCourse")
public class DownLoadCourse {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int diccodeId;
    /**
     * The Java initializer and the column default agree on -1, so a row built in code and a row
     * defaulted by the database both read as not scoped by course.
     */
    @DatabaseField(defaultValue = "-1")
    private int courseId = -1;
    @DatabaseField
    private String picpath;
    @DatabaseField
    private boolean synced;

    public DownLoadCourse() {
    }

    public String getPicpath() {
        return picpath;
    }
}
