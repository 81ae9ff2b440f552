/*
 * Wraps one DownLoadCourse DAO, fetched once in the constructor and reused by every method. Each
 * public method is a thin pair over a private helper that takes the column name, diccodeId or
 * courseId, so both scopes behave alike: delete rows, read or set the synced flag, or read the
 * first matching row.
 */
package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.DownLoadCourse;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * DownLoadCourse rows, looked up by diccodeId or by courseId. SQL errors are printed and give
 * false or null.
 */
public class DownloadCourseDao {
    /**
     * Stays null if the DAO could not be obtained in the constructor.
     */
    private Dao<DownLoadCourse, Integer> dao;

    @SuppressWarnings("unchecked")
    public DownloadCourseDao(Context context) {
        try {
            dao = SQLiteHelperOrm.getInstance(context).getDao(DownLoadCourse.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean deleteByDiccode(int diccodeId) {
        return delete("diccodeId", diccodeId);
    }

    public boolean deleteByCourse(int courseId) {
        return delete("courseId", courseId);
    }

    /**
     * Removes every row whose column equals value; true only when at least one row went, so
     * repeating the delete returns false.
     */
    private boolean delete(String column, int value) {
        int num = 0;
        try {
            DeleteBuilder<DownLoadCourse, Integer> builder = dao.deleteBuilder();
            builder.where().eq(column, value);
            num = builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return num > 0;
    }

    public boolean isDicCodeSynced(int dicCodeId) {
        return isSynced("diccodeId", dicCodeId);
    }

    public void setDicCodeSynced(int dicCodeId, boolean synced) {
        setSynced("diccodeId", dicCodeId, synced);
    }

    public boolean isCourseSynced(int courseId) {
        return isSynced("courseId", courseId);
    }

    public void setCourseSynced(int courseId, boolean synced) {
        setSynced("courseId", courseId, synced);
    }

    /**
     * False also when no row of that scope exists.
     */
    private boolean isSynced(String column, int value) {
        try {
            // Counts rows of that scope with synced true; one such row is enough, even if other
            // rows of the same scope are not synced.
            return dao.queryBuilder().where().eq(column, value).and().eq("synced", true).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Updates the flag on every existing row of the scope; when none exists nothing is created, so
     * isSynced keeps returning false.
     */
    private void setSynced(String column, int value, boolean synced) {
        try {
            UpdateBuilder<DownLoadCourse, Integer> builder = dao.updateBuilder();
            builder.updateColumnValue("synced", synced).where().eq(column, value);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public DownLoadCourse getByDicCode(int diccodeId) {
        return getBy("diccodeId", diccodeId);
    }

    public DownLoadCourse getByCourse(int courseId) {
        return getBy("courseId", courseId);
    }

    /**
     * First row the query returns for that column and value; null when there is none.
     */
    private DownLoadCourse getBy(String column, int value) {
        try {
            List<DownLoadCourse> courses = dao.queryForEq(column, value);
            return courses.size() > 0 ? courses.get(0) : null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Callers pass a dic code id or a course id, so rows matching either column are updated.
     */
    public void updateCoverUrl(int id, String coverUrl) {
        try {
            UpdateBuilder<DownLoadCourse, Integer> builder = dao.updateBuilder();
            // SelectArg passes the URL as a bound argument instead of placing it in the SQL text,
            // so quotes in it need no escaping.
            builder.updateColumnValue("picpath", new SelectArg(coverUrl));
            // With id 7, rows with diccodeId 7 and rows with courseId 7 all get the new picpath,
            // even when they belong to different courses.
            builder.where().eq("diccodeId", id).or().eq("courseId", id);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
