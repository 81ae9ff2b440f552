/*
 * Models one course both as the course-lectures endpoints return it and as the tables store it. A
 * Video holds a Course header plus lists of chapters and lectures, and each nested class is also
 * an ORMLite table keyed by the server id. Chapters and Lecture carry courseId, and a Lecture also
 * carries its chapterId, so rows from different tables can be joined back into one Video.
 * orderIndex restores the server's order after a query. Video itself has no table and exists only
 * in memory.
 */
package com.evdanix.video.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A course with its chapters and lectures, as the course-lectures endpoints return it (JSON
 * "course", "chapters", "lectures") and as ChapterDao rebuilds it from the tables.
 */
public class Video {
    /**
     * Null until filled; unlike the two lists, it has no default.
     */
    public Course course;
    /**
     * Both lists start empty, so a Video whose lists are never filled still returns empty lists
     * rather than null from its getters.
     */
    public List<Chapters> chapters = new ArrayList<Chapters>();
    public List<Lecture> lectures = new ArrayList<Lecture>();

    public Course getCourse() {
        return course;
    }

    public List<Chapters> getChapters() {
        return chapters;
    }

    public List<Lecture> getLectures() {
        return lectures;
    }

    /**
     * Table "Course". id is the course id; dicCodeId the question-bank code a course can also be
     * looked up by. coverUrl is the local copy of image.
     */
    @DatabaseTable(tableName = "Course")
    public static class Course {
        /**
         * Primary key, and the course id that Chapters.courseId and Lecture.courseId refer to.
         */
        @DatabaseField(id = true)
        public int id;
        @DatabaseField
        public int dicCodeId;
        @DatabaseField
        private String title;
        @DatabaseField
        private String image;
        /**
         * Filled separately through setCoverUrl. The class has no setter for image, so image only
         * holds what was received or read from the row.
         */
        @DatabaseField
        private String coverUrl;
        @DatabaseField
        private boolean allowDownLoad;
        @DatabaseField
        private boolean loginOfDownload;

        public Course() {
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public boolean isAllowDownLoad() {
            return allowDownLoad;
        }

        public boolean isLoginOfDownload() {
            return loginOfDownload;
        }
    }

    /**
     * Table "Chapters". lectures is filled by Gson or by ChapterDao and is not a column.
     * orderIndex keeps the server's order of the chapters within their course.
     */
    @DatabaseTable(tableName = "Chapters")
    public static class Chapters {
        @DatabaseField(id = true)
        public int id;
        @DatabaseField
        public String chapterName;
        @DatabaseField
        public int courseId;
        @DatabaseField
        public int orderIndex;
        /**
         * Each Chapters starts with its own empty list, so lectures can be appended to it while
         * rows are being grouped.
         */
        public List<Lecture> lectures = new ArrayList<Lecture>();

        public Chapters() {
        }

        public String getChapterName() {
            return chapterName;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Table "Lecture", keyed by the lecture id. videoPosition (ms) and progress (percent) are
     * local and kept when the course is saved again; orderIndex keeps the server's order within
     * the course.
     */
    @DatabaseTable(tableName = "Lecture")
    public static class Lecture {
        /**
         * Keyed by lecture id, so the same lecture id always names the same row.
         */
        @DatabaseField(id = true)
        public int id;
        @DatabaseField
        public String lectureName;
        @DatabaseField
        public String lsUuId;
        @DatabaseField
        public String lsVideoId;
        /**
         * setVideoPosition and setProgress are the only setters in this class. The other fields
         * come from the server or from the row.
         */
        @DatabaseField
        public int videoPosition;
        @DatabaseField
        public int progress;
        /**
         * videoLength and videoSize are kept as the text received; no unit or parsing is applied
         * here.
         */
        @DatabaseField
        public String videoLength;
        @DatabaseField
        public String videoUrl;
        @DatabaseField
        public String videoSize;
        @DatabaseField
        public int studyNum;
        @DatabaseField
        private int type;
        @DatabaseField
        public int chapterId;
        @DatabaseField
        public int courseId;
        @DatabaseField
        private String lectureHandoutsUrl;
        /**
         * lectureOrder and orderIndex are separate columns. Only orderIndex is public and writable
         * from outside the class.
         */
        @DatabaseField
        private int lectureOrder;
        @DatabaseField
        public int orderIndex;

        public Lecture() {
        }

        public int getId() {
            return id;
        }

        public String getLsUuId() {
            return lsUuId;
        }

        public String getLsVideoId() {
            return lsVideoId;
        }

        public String getLectureName() {
            return lectureName;
        }

        public int getStudyNum() {
            return studyNum;
        }

        public void setVideoPosition(int videoPosition) {
            this.videoPosition = videoPosition;
        }

        public int getVideoPosition() {
            return videoPosition;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }

        public int getType() {
            return type;
        }

        public int getChapterId() {
            return chapterId;
        }

        public int getCourseId() {
            return courseId;
        }

        public String getLectureHandoutsUrl() {
            return lectureHandoutsUrl;
        }

        public String getVideoLength() {
            return videoLength;
        }

        public String getVideoSize() {
            return videoSize;
        }

        public int getLectureOrder() {
            return lectureOrder;
        }
    }
}
