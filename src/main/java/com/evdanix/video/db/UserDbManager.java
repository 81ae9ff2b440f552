/*
 * Shared single instance that reads the user record from the UserVideoInfo DAO, which
 * UserVideoInfoSaver writes. getUserInfo never returns null, so callers such as LectureRecordDao
 * can read a user id without a check.
 */
package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.UserVideoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Reads the single user record (id 1).
 */
public class UserDbManager {
    private static UserDbManager instance;

    public static synchronized UserDbManager getInstance() {
        if (instance == null) {
            instance = new UserDbManager();
        }
        return instance;
    }

    /**
     * The stored record, or null when none is stored or the query fails.
     */
    @SuppressWarnings("unchecked")
    public UserVideoInfo getUserVideoInfo(Context context) {
        try {
            Dao<UserVideoInfo, Integer> dao = SQLiteHelperOrm.getInstance(context).getDao(UserVideoInfo.class);
            // queryForId gives null when no row has this key, which is also what a failed query
            // returns below.
            return dao.queryForId(1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The stored record, or an empty unsaved one (user id 0) when none is stored.
     */
    public UserVideoInfo getUserInfo(Context context) {
        UserVideoInfo info = getUserVideoInfo(context);
        return info == null ? new UserVideoInfo() : info;
    }
}
