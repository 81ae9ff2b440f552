/*
 * Keeps per-user play state in two tables: one row per user and lecture with its progress and a
 * finished flag, and one row per user and chapter with a chapter finished flag. save writes the
 * lecture row first and then recounts, so the lecture just saved is part of the chapter's tally.
 * Chapter totals come from the lectures ChapterDao has stored.
 */
package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.PlayState;
import com.evdanix.video.bean.Video;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Records which lectures a user has finished (progress 100) and, from them, which chapters: a
 * chapter is finished when every stored lecture of it is.
 */
public class LectureRecordDao {
    private static LectureRecordDao instance;

    public static synchronized LectureRecordDao getInstance() {
        if (instance == null) {
            instance = new LectureRecordDao();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private Dao<PlayState.PlayStateLectureByUser, Integer> lectureStateDao(Context context) throws SQLException {
        return SQLiteHelperOrm.getInstance(context).getDao(PlayState.PlayStateLectureByUser.class);
    }

    @SuppressWarnings("unchecked")
    private Dao<PlayState.PlayStateChapterByUser, Integer> chapterStateDao(Context context) throws SQLException {
        return SQLiteHelperOrm.getInstance(context).getDao(PlayState.PlayStateChapterByUser.class);
    }

    /**
     * The state of the chapter for the stored user, or null when none is recorded.
     */
    public PlayState.PlayStateChapterByUser getChapterPlayState(Context context, int chapterId) {
        // The user id comes from the stored user record; with none stored, getUserInfo supplies an
        // empty one and the lookup uses its default id.
        int userId = UserDbManager.getInstance().getUserInfo(context).getUserId();
        try {
            List<PlayState.PlayStateChapterByUser> states = chapterStateDao(context).queryBuilder()
                    .where().eq("userId", userId).and().eq("chapterId", chapterId).query();
            return states.size() > 0 ? states.get(0) : null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the lecture's progress for the user and updates its chapter's state.
     */
    public void save(Context context, Video.Lecture lecture, int userId) {
        try {
            Dao<PlayState.PlayStateLectureByUser, Integer> lectureDao = lectureStateDao(context);
            List<PlayState.PlayStateLectureByUser> states = lectureDao.queryBuilder()
                    .where().eq("userId", userId).and().eq("lectureId", lecture.id).query();
            // Reusing the found row makes createOrUpdate update it instead of adding a second row
            // for the same user and lecture.
            PlayState.PlayStateLectureByUser state = states.size() > 0 ? states.get(0) : new PlayState.PlayStateLectureByUser();
            state.userId = userId;
            state.lectureId = lecture.id;
            state.chapterId = lecture.chapterId;
            state.progress = lecture.progress;
            // The flag is only ever set here, never cleared: a finished lecture saved again at 40
            // stays finished while its progress becomes 40.
            if (lecture.progress == 100) {
                state.isSeeFinish = 1;
            }
            lectureDao.createOrUpdate(state);

            int total = ChapterDao.getInstance().getLectures(context, lecture.chapterId).size();
            // Counted after the lecture row is written, so finishing the last lecture completes
            // the chapter in this same call.
            long finished = lectureDao.queryBuilder().where().eq("userId", userId)
                    .and().eq("chapterId", lecture.chapterId).and().eq("isSeeFinish", 1).countOf();
            Dao<PlayState.PlayStateChapterByUser, Integer> chapterDao = chapterStateDao(context);
            List<PlayState.PlayStateChapterByUser> chapterStates = chapterDao.queryBuilder()
                    .where().eq("userId", userId).and().eq("chapterId", lecture.chapterId).query();
            PlayState.PlayStateChapterByUser chapterState = chapterStates.size() > 0 ? chapterStates.get(0) : new PlayState.PlayStateChapterByUser();
            chapterState.userId = userId;
            chapterState.chapterId = lecture.chapterId;
            // Example: 4 stored lectures with 4 finished give 1, 3 of 4 give 0; a chapter with no
            // stored lectures is never marked finished.
            chapterState.isSeeFinish = total > 0 && finished >= total ? 1 : 0;
            chapterDao.createOrUpdate(chapterState);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
