/*
 * Saves where a lecture was left off. saveWatchRecord copies the lecture's ids and name into a new
 * PlayRecords object, adds the dic code name, the given position and the current time, and writes
 * it with ORMLite's createOrUpdate through the DAO from the shared SQLiteHelperOrm. Each call
 * builds a fresh record from scratch.
 */
package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.PlayRecords;
import com.evdanix.video.bean.Video;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Keeps the last watched position of each lecture in PlayRecords.
 */
public class WatchRecordDao {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static WatchRecordDao instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized WatchRecordDao getInstance() {
        if (instance == null) {
            instance = new WatchRecordDao();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void saveWatchRecord(Context context, Video.Lecture lecture, String dicCodeName, long position) {
        PlayRecords record = new PlayRecords();
        record.lectureId = lecture.id;
        record.lectureName = lecture.lectureName;
        record.courseId = lecture.courseId;
        record.chapterId = lecture.chapterId;
        record.dicCodeName = dicCodeName;
        record.position = position;
        // Wall-clock milliseconds at the moment of saving, not the time playback stopped.
        record.updateTime = System.currentTimeMillis();
        try {
            Dao<PlayRecords, Integer> dao = SQLiteHelperOrm.getInstance(context).getDao(PlayRecords.class);
            dao.createOrUpdate(record);
        } catch (SQLException e) {
            // A database failure is only printed, so the caller is not told that the position was
            // not stored.
            e.printStackTrace();
        }
    }
}
