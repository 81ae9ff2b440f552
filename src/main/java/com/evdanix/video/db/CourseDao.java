/*
 * Shared single instance that reads the Course DAO from SQLiteHelperOrm; ChapterDao.getCourse uses
 * it to resolve the user's course.
 */
package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.Video;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads stored courses by course id or by dic code. A missing course or a SQL error gives null.
 */
public class CourseDao {
    private static CourseDao instance;

    public static synchronized CourseDao getInstance() {
        if (instance == null) {
            instance = new CourseDao();
        }
        return instance;
    }

    /**
     * Fetched from the helper on every call for the given Context.
     */
    @SuppressWarnings("unchecked")
    private Dao<Video.Course, Integer> dao(Context context) throws SQLException {
        return SQLiteHelperOrm.getInstance(context).getDao(Video.Course.class);
    }

    public Video.Course getCourseById(Context context, int courseId) {
        try {
            return dao(context).queryForId(courseId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When several courses share a dic code, the first row the query returns is used; an empty
     * result gives null.
     */
    public Video.Course getCourseByDicCode(Context context, int dicCodeId) {
        try {
            List<Video.Course> courses = dao(context).queryForEq("dicCodeId", dicCodeId);
            return courses.size() > 0 ? courses.get(0) : null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
