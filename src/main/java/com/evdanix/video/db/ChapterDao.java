/*
 * Serves a single shared instance that reads and writes course content through the ORMLite DAOs of
 * SQLiteHelperOrm. Reads start from the user record: getCourse picks the stored course, then
 * chapters and lectures are queried by courseId or chapterId and sorted by orderIndex, the
 * position saveVideoData wrote. Many public methods are aliases of one another and give the same
 * result. saveVideoData rewrites a course inside one transaction. updateVideoPosition and
 * updateProgress change single columns of one lecture row, and the next save carries those values
 * over.
 */
package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Stores a course's chapters and lectures (saveVideoData) and reads them back in the server's
 * order. The course of a user record is found by dicCodeId, or by courseId when dicCodeId is -1.
 * SQL errors are printed and give null or an empty result.
 */
public class ChapterDao {
    private static ChapterDao instance;

    /**
     * Lazily creates the one shared instance; synchronized so concurrent first calls cannot build
     * two.
     */
    public static synchronized ChapterDao getInstance() {
        if (instance == null) {
            instance = new ChapterDao();
        }
        return instance;
    }

    /**
     * Looked up from the helper for the given Context on each call; the unchecked cast of getDao
     * is why the warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private Dao<Video.Chapters, Integer> chapterDao(Context context) throws SQLException {
        return SQLiteHelperOrm.getInstance(context).getDao(Video.Chapters.class);
    }

    @SuppressWarnings("unchecked")
    private Dao<Video.Lecture, Integer> lectureDao(Context context) throws SQLException {
        return SQLiteHelperOrm.getInstance(context).getDao(Video.Lecture.class);
    }

    @SuppressWarnings("unchecked")
    private Dao<Video.Course, Integer> courseDao(Context context) throws SQLException {
        return SQLiteHelperOrm.getInstance(context).getDao(Video.Course.class);
    }

    /**
     * The user's course with all its chapters (each with its lectures) and all its lectures.
     * Never null: with no user record or no stored course the lists are empty.
     */
    public Video getVideo(Context context, UserVideoInfo userVideoInfo) {
        Video video = new Video();
        if (userVideoInfo == null) {
            return video;
        }
        // A dicCodeId of -1 makes the course lookup fall back to courseId.
        video.course = getCourse(context, userVideoInfo.getDicCodeId(), userVideoInfo.getCourseId());
        if (video.course == null) {
            return video;
        }
        try {
            // Chapters come back in the order saveVideoData received them, since orderIndex holds
            // their list position.
            video.chapters = chapterDao(context).queryBuilder().orderBy("orderIndex", true)
                    .where().eq("courseId", video.course.id).query();
            for (Video.Chapters chapter : video.chapters) {
                // One extra query per chapter fills its lecture list, so a course with 10 chapters
                // costs 10 lecture queries here.
                chapter.lectures = getLectures(context, chapter.id);
            }
            // All lectures of the course, in the single running order saveVideoData numbered:
            // chapter lectures first, then top-level ones.
            video.lectures = lectureDao(context).queryBuilder().orderBy("orderIndex", true)
                    .where().eq("courseId", video.course.id).query();
        } catch (SQLException e) {
            // A failure part-way returns the video with only the fields that were set before the
            // failing query.
            e.printStackTrace();
        }
        return video;
    }

    public Video getVideoData(Context context, UserVideoInfo userVideoInfo) {
        return getVideo(context, userVideoInfo);
    }

    public Video getChapterInfo(Context context, UserVideoInfo userVideoInfo) {
        return getVideo(context, userVideoInfo);
    }

    public Video getLectureInfo(Context context, UserVideoInfo userVideoInfo) {
        return getVideo(context, userVideoInfo);
    }

    /**
     * The chapter with this id, with its lectures, as a list of one (empty when unknown).
     */
    public List<Video.Chapters> getChapters(Context context, int chapterId) {
        List<Video.Chapters> chapters = new ArrayList<Video.Chapters>();
        try {
            Video.Chapters chapter = chapterDao(context).queryForId(chapterId);
            if (chapter != null) {
                chapter.lectures = getLectures(context, chapter.id);
                chapters.add(chapter);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return chapters;
    }

    public List<Video.Chapters> getChapterList(Context context, int chapterId) {
        return getChapters(context, chapterId);
    }

    /**
     * The current chapter of the user's course: its first chapter, or null when it has none.
     */
    public Video.Chapters getChapters(Context context, UserVideoInfo userVideoInfo) {
        // Builds the whole Video, lectures included, just to pick chapter 0, so it costs the same
        // queries as getVideo.
        List<Video.Chapters> chapters = getVideo(context, userVideoInfo).getChapters();
        return chapters != null && chapters.size() > 0 ? chapters.get(0) : null;
    }

    public Video.Chapters getCurrentChapter(Context context, UserVideoInfo userVideoInfo) {
        return getChapters(context, userVideoInfo);
    }

    /**
     * Lectures of one chapter by chapterId, ordered by orderIndex; a query failure gives an empty
     * list rather than null.
     */
    public List<Video.Lecture> getLectures(Context context, int chapterId) {
        try {
            return lectureDao(context).queryBuilder().orderBy("orderIndex", true)
                    .where().eq("chapterId", chapterId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<Video.Lecture>();
    }

    public List<Video.Lecture> getLecturesByChapter(Context context, int chapterId) {
        return getLectures(context, chapterId);
    }

    /**
     * Primary-key lookup; null both for an unknown id and for a query failure.
     */
    public Video.Lecture getLecture(Context context, int lectureId) {
        try {
            return lectureDao(context).queryForId(lectureId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * By dic code when dicCodeId is not -1, otherwise by course id.
     */
    public Video.Course getCourse(Context context, int dicCodeId, int courseId) {
        // -1 is the marker for no dic code; any other value, including 0, is looked up by dic
        // code.
        if (dicCodeId != -1) {
            return CourseDao.getInstance().getCourseByDicCode(context, dicCodeId);
        }
        return CourseDao.getInstance().getCourseById(context, courseId);
    }

    /**
     * The chapter holding the lecture (without its lectures), or null when the lecture or its
     * chapter is not stored.
     */
    public Video.Chapters getChapterByLecture(Context context, int lectureId) {
        Video.Lecture lecture = getLecture(context, lectureId);
        if (lecture == null) {
            return null;
        }
        try {
            // The lecture's chapterId is used as the chapter's primary key.
            return chapterDao(context).queryForId(lecture.chapterId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Video.Chapters getChapterByLectureId(Context context, int lectureId) {
        return getChapterByLecture(context, lectureId);
    }

    /**
     * The 1-based place of the lecture's chapter in its course, 0 when unknown.
     */
    public int getChapterRank(int lectureId, Context context) {
        Video.Chapters chapter = getChapterByLecture(context, lectureId);
        // orderIndex is 0-based, so the chapter saved at list position 2 reports rank 3; a missing
        // lecture or chapter gives 0.
        return chapter == null ? 0 : chapter.orderIndex + 1;
    }

    /**
     * Returns the 1-based chapter rank of the lecture through getChapterRank; lecture must be
     * non-null, since its id is read directly.
     */
    public int getMyChapterId(Video.Lecture lecture, Context context) {
        return getChapterRank(lecture.id, context);
    }

    /**
     * Replaces the stored chapters and lectures of the video's course with the given ones, in the
     * given order. Chapter lectures come first, then top-level lectures not seen in a chapter.
     * The local videoPosition and progress of lectures that stay are kept.
     */
    public void saveVideoData(final Context context, final Video video) {
        // Without a course there is no id to key the rows by, so nothing is written.
        final Video.Course course = video.getCourse();
        if (course == null) {
            return;
        }
        try {
            // The transaction makes the delete and re-insert all-or-nothing: an exception inside
            // call() rolls back and leaves the previous chapters and lectures in place.
            TransactionManager.callInTransaction(SQLiteHelperOrm.getInstance(context).getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            // Stored lectures are read before they are deleted, so their local
                            // videoPosition and progress can be copied onto incoming lectures with
                            // the same id.
                            Map<Integer, Video.Lecture> old = new HashMap<Integer, Video.Lecture>();
                            for (Video.Lecture lecture : lectureDao(context).queryForEq("courseId", course.id)) {
                                old.put(lecture.id, lecture);
                            }
                            courseDao(context).createOrUpdate(course);
                            // Old chapter and lecture rows of the course are removed so items
                            // absent from the new data do not linger.
                            DeleteBuilder<Video.Chapters, Integer> chapterDelete = chapterDao(context).deleteBuilder();
                            chapterDelete.where().eq("courseId", course.id);
                            chapterDelete.delete();
                            DeleteBuilder<Video.Lecture, Integer> lectureDelete = lectureDao(context).deleteBuilder();
                            lectureDelete.where().eq("courseId", course.id);
                            lectureDelete.delete();

                            Set<Integer> saved = new HashSet<Integer>();
                            // index runs across all chapters and the top-level list, so lecture
                            // orderIndex is a course-wide position: with chapters of 2 and 3
                            // lectures, the second chapter's lectures get 2, 3 and 4.
                            int index = 0;
                            if (video.getChapters() != null) {
                                for (int i = 0; i < video.getChapters().size(); i++) {
                                    Video.Chapters chapter = video.getChapters().get(i);
                                    chapter.courseId = course.id;
                                    // Position in the given list becomes orderIndex, which
                                    // getVideo sorts by.
                                    chapter.orderIndex = i;
                                    chapterDao(context).createOrUpdate(chapter);
                                    if (chapter.lectures == null) {
                                        continue;
                                    }
                                    for (Video.Lecture lecture : chapter.lectures) {
                                        // A lecture with chapterId 0 is tied to the chapter it
                                        // arrived under; a nonzero chapterId is kept as sent.
                                        if (lecture.chapterId == 0) {
                                            lecture.chapterId = chapter.id;
                                        }
                                        saveLecture(context, lecture, course.id, index++, old);
                                        // Records the id so the same lecture in the top-level list
                                        // is not saved a second time.
                                        saved.add(lecture.id);
                                    }
                                }
                            }
                            if (video.getLectures() != null) {
                                for (Video.Lecture lecture : video.getLectures()) {
                                    // Set.add returns false for ids already saved under a chapter
                                    // or repeated in this list, so only unseen lectures are
                                    // written, continuing the running index.
                                    if (saved.add(lecture.id)) {
                                        saveLecture(context, lecture, course.id, index++, old);
                                    }
                                }
                            }
                            return null;
                        }
                    });
        } catch (SQLException e) {
            // The exception is only printed; callers get no sign that the save was rolled back.
            e.printStackTrace();
        }
    }

    /**
     * Writes one lecture with its course-wide position, filling courseId only when it is 0. If old
     * holds a row with the same id, its videoPosition and progress replace the incoming values, so
     * playback state recorded locally survives a reload of the course.
     */
    private void saveLecture(Context context, Video.Lecture lecture, int courseId, int index,
                             Map<Integer, Video.Lecture> old) throws SQLException {
        if (lecture.courseId == 0) {
            lecture.courseId = courseId;
        }
        lecture.orderIndex = index;
        Video.Lecture stored = old.get(lecture.id);
        if (stored != null) {
            lecture.videoPosition = stored.videoPosition;
            lecture.progress = stored.progress;
        }
        lectureDao(context).createOrUpdate(lecture);
    }

    public void updateVideoPosition(int videoPosition, int lectureId, Context context) {
        updateLectureColumn("videoPosition", videoPosition, lectureId, context);
    }

    public void updateProgress(int progress, int lectureId, Context context) {
        updateLectureColumn("progress", progress, lectureId, context);
    }

    /**
     * Sets one column of the lecture row with this id; column is always one of the two literal
     * names passed by the public wrappers. An unknown lectureId updates nothing and raises no
     * error.
     */
    private void updateLectureColumn(String column, int value, int lectureId, Context context) {
        try {
            UpdateBuilder<Video.Lecture, Integer> builder = lectureDao(context).updateBuilder();
            builder.updateColumnValue(column, value).where().idEq(lectureId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
