/*
 * Holds two ORMLite tables as static nested classes; the outer class is not a table itself. Both
 * have a generated id, so one row per user and lecture, or per user and chapter, is kept only by
 * how rows are written.
 */
package com.evdanix.video.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * What a user has finished: per lecture and per chapter (LectureRecordDao). isSeeFinish 1 means
 * finished.
 */
public class PlayState {

    @DatabaseTable(tableName = "PlayStateLectureByUser")
    public static class PlayStateLectureByUser {
        @DatabaseField(generatedId = true)
        public int id;
        @DatabaseField
        public int userId;
        @DatabaseField
        public int lectureId;
        @DatabaseField
        public int chapterId;
        /**
         * progress is stored as an int here, unlike UploadBean, which keeps progress as text.
         */
        @DatabaseField
        public int progress;
        @DatabaseField
        public int isSeeFinish;

        public PlayStateLectureByUser() {
        }
    }

    @DatabaseTable(tableName = "PlayStateChapterByUser")
    public static class PlayStateChapterByUser {
        @DatabaseField(generatedId = true)
        public int id;
        @DatabaseField
        public int userId;
        @DatabaseField
        public int chapterId;
        @DatabaseField
        public int isSeeFinish;

        public PlayStateChapterByUser() {
        }

        public int getIsSeeFinish() {
            return isSeeFinish;
        }
    }
}
