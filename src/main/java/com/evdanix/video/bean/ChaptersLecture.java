/*
 * ORMLite row whose only persisted column is its id. ORMLite uses the no-argument constructor to
 * build instances when it reads rows.
 */
package com.evdanix.video.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A lecture of the study-course PPT list (getStudyCoursePpt), keyed by its id.
 */
@DatabaseTable(tableName = "ChaptersLecture")
public class ChaptersLecture {
    @DatabaseField(id = true)
    private int id;

    public ChaptersLecture() {
    }
}
