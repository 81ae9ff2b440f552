/*
 * Shared single instance over the LectureNotes DAO, queried by id with the lecture id, so reads
 * and writes work on one row per lecture. getLectureNotes and saveLectureNotes are aliases of
 * getNotes and saveNotes.
 */
package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.LectureNotes;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Handout records, keyed by lecture id.
 */
public class LectureNotesManager {
    private static LectureNotesManager instance;

    public static synchronized LectureNotesManager getInstance() {
        if (instance == null) {
            instance = new LectureNotesManager();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private Dao<LectureNotes, Integer> dao(Context context) throws SQLException {
        return SQLiteHelperOrm.getInstance(context).getDao(LectureNotes.class);
    }

    /**
     * The record of the lecture, or null when there is none.
     */
    public LectureNotes getNotes(Context context, int lectureId) {
        try {
            // Failures are printed and also give null, so null does not prove that the record is
            // absent.
            return dao(context).queryForId(lectureId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public LectureNotes getLectureNotes(Context context, int lectureId) {
        return getNotes(context, lectureId);
    }

    /**
     * Inserts the record or replaces the one of the same lecture.
     */
    public void saveNotes(Context context, LectureNotes notes) {
        try {
            dao(context).createOrUpdate(notes);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveLectureNotes(Context context, LectureNotes notes) {
        saveNotes(context, notes);
    }

    public void updateLectureNotes(Context context, LectureNotes notes) {
        try {
            // Unlike saveNotes, update only changes an existing row; for a lecture with no record
            // nothing is written.
            dao(context).update(notes);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
