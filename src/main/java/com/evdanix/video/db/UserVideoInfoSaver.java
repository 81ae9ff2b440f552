/*
 * Shared single instance that stores the user record through the UserVideoInfo DAO from
 * SQLiteHelperOrm.
 */
package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.UserVideoInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Writes the user record, inserting it or replacing the row with the same id.
 */
public class UserVideoInfoSaver {
    private static UserVideoInfoSaver instance;

    public static synchronized UserVideoInfoSaver getInstance() {
        if (instance == null) {
            instance = new UserVideoInfoSaver();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void save(UserVideoInfo userVideoInfo, Context context) {
        try {
            Dao<UserVideoInfo, Integer> dao = SQLiteHelperOrm.getInstance(context).getDao(UserVideoInfo.class);
            // UserDbManager reads only the row with id 1, so a record saved under another id is
            // not the one it returns.
            dao.createOrUpdate(userVideoInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
