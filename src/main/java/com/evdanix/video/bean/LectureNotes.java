/*
 * ORMLite row for a lecture's handout, keyed by an id the caller sets with setId rather than a
 * generated one, so saving the same lecture again targets the same row. The two flag-and-path
 * pairs record independent copies: either, both or neither may be present.
 */
package com.evdanix.video.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The handout (PDF) of a lecture, keyed by the lecture id. cache/cachPath describe a copy in the
 * cache folder, save/savePath one kept with the downloaded video.
 */
@DatabaseTable(tableName = "LectureNotes")
public class LectureNotes {
    /**
     * Not generated by ORMLite, so it must be set before the row is saved.
     */
    @DatabaseField(id = true)
    private int id;
    /**
     * The flag and the path are separate columns, so readers check isCache before trusting
     * getCachPath. The same holds for isSave and getSavePath.
     */
    @DatabaseField
    private boolean cache;
    @DatabaseField
    private String cachPath;
    @DatabaseField
    private boolean save;
    @DatabaseField
    private String savePath;
    /**
     * chapterid and courseId let the table's rows be picked out by chapter or by course.
     */
    @DatabaseField
    private int chapterid;
    @DatabaseField
    private int courseId;
    @DatabaseField
    private String lectureName;

    public LectureNotes() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public String getCachPath() {
        return cachPath;
    }

    public void setCachPath(String cachPath) {
        this.cachPath = cachPath;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setLectureName(String lectureName) {
        this.lectureName = lectureName;
    }
}
