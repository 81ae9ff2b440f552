/*
 * Shared single instance over the UploadBean DAO, whose id type is Void, so rows are found and
 * changed by column values such as lectureId, userId, courseId and isUpdate rather than by primary
 * key. Records are written with a raw INSERT OR REPLACE, one at a time or many through saveAll.
 * They are selected by upload status, get their status changed per lecture and user, and are read
 * back for the newest update time or newest record. getUpload and getUploadBean are aliases of
 * getRecord.
 */
package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.UploadBean;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Watch records (UploadBean), one per (userId, lectureId). SQL errors are printed and give null,
 * 0 or an empty list.
 */
public class UploadDao {
    private static UploadDao instance;

    public static synchronized UploadDao getInstance() {
        if (instance == null) {
            instance = new UploadDao();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private Dao<UploadBean, Void> dao(Context context) throws SQLException {
        return SQLiteHelperOrm.getInstance(context).getDao(UploadBean.class);
    }

    /**
     * Records whose upload status (isUpdate) is the given one.
     */
    public List<UploadBean> getByStatus(Context context, int status) {
        try {
            return dao(context).queryForEq("isUpdate", status);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<UploadBean>();
    }

    /**
     * Sets isUpdate on the record of this lecture and user; with no such record nothing changes.
     */
    public void updateStatus(int lectureId, int userId, int status, Context context) {
        try {
            UpdateBuilder<UploadBean, Void> builder = dao(context).updateBuilder();
            builder.updateColumnValue("isUpdate", status)
                    .where().eq("lectureId", lectureId).and().eq("userId", userId);
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The newest updateTime among the user's records with this status, 0 when there is none.
     */
    public long getLastUpdateTime(Context context, int status, int userId) {
        try {
            QueryBuilder<UploadBean, Void> builder = dao(context).queryBuilder();
            // Sorting by updateTime descending and keeping one row yields the newest: times 100,
            // 250 and 180 give 250.
            builder.orderBy("updateTime", false).limit(1L)
                    .where().eq("isUpdate", status).and().eq("userId", userId);
            UploadBean bean = builder.queryForFirst();
            return bean == null ? 0 : bean.getUpdateTime();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void saveAll(final Context context, final List<UploadBean> beans) {
        try {
            // Runs all saves as one ORMLite batch task; each save catches its own SQLException, so
            // a failing row is printed and the rest are still written.
            dao(context).callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (UploadBean bean : beans) {
                        save(context, bean);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UploadBean getRecord(int lectureId, int userId, Context context) {
        try {
            // queryForFirst gives the first match, or null when the user has no record for the
            // lecture.
            return dao(context).queryBuilder()
                    .where().eq("lectureId", lectureId).and().eq("userId", userId).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public UploadBean getUpload(int lectureId, int userId, Context context) {
        return getRecord(lectureId, userId, context);
    }

    public UploadBean getUploadBean(int lectureId, int userId, Context context) {
        return getRecord(lectureId, userId, context);
    }

    /**
     * Inserts the record or replaces the one with the same (userId, lectureId).
     */
    public void save(Context context, UploadBean bean) {
        try {
            // Arguments are bound in the order of the column list, so a new column must go at the
            // same place in both. Every argument is a string: ids, type, times and flags go
            // through String.valueOf, while progress and timeProgress are passed as they come.
            dao(context).updateRaw("INSERT OR REPLACE INTO UploadBean (userId, progress, appType, timeProgress,"
                            + " lectureId, courseId, updateTime, isUpdate, isFinish) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    String.valueOf(bean.getUserId()), bean.getProgress(), String.valueOf(bean.getAppType()),
                    bean.getTimeProgress(), String.valueOf(bean.getLectureId()), String.valueOf(bean.getCourseId()),
                    String.valueOf(bean.getUpdateTime()), String.valueOf(bean.getIsUpdate()),
                    String.valueOf(bean.getIsFinish()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The user's most recently updated record among the given ids. The list holds course ids
     * (VideoUtils passes [dicCodeId, courseId]) or lecture ids (the study-time screen), so a
     * record matches by either column.
     */
    public UploadBean getLatestRecord(Context context, List<?> ids, int userId) {
        try {
            QueryBuilder<UploadBean, Void> builder = dao(context).queryBuilder();
            // Builds userId = ? AND (courseId IN ids OR lectureId IN ids): with ids [5, 12], a
            // record of course 12 and a record of lecture 5 both match, and the one with the
            // largest updateTime is returned.
            Where<UploadBean, Void> where = builder.orderBy("updateTime", false).where();
            where.and(where.eq("userId", userId), where.or(where.in("courseId", ids), where.in("lectureId", ids)));
            return builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The user's records of a course.
     */
    public List<UploadBean> getUploadList(Context context, int courseId, int userId) {
        try {
            // All of the user's records in that course, in no set order; an empty list when there
            // are none.
            return dao(context).queryBuilder()
                    .where().eq("courseId", courseId).and().eq("userId", userId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<UploadBean>();
    }
}
