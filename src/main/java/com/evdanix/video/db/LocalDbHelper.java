/*
 * Opens the database through SQLiteHelperOrm at construction and holds that handle; close() clears
 * the field, so a second call does nothing.
 */
package com.evdanix.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps the "videodata" database open for the life of a screen; close() releases it.
 */
public class LocalDbHelper {
    private SQLiteDatabase database;

    public LocalDbHelper(Context context) {
        database = SQLiteHelperOrm.getInstance(context).openDatabase(context);
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
