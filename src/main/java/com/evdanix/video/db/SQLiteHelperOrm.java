/*
 * Opens and migrates the "videodata" SQLite database and hands out cached ORMLite DAOs for it. A
 * single helper is built through getInstance on the application context and shared by the DAO
 * classes. onCreate builds every table directly at the current schema. onUpgrade steps through
 * each version between the old and new one and applies that version's changes inside one
 * transaction. getDao keeps one DAO per entity simple name, so repeated lookups reuse it.
 */
package com.evdanix.video.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.evdanix.video.bean.ChaptersLecture;
import com.evdanix.video.bean.DownLoadCourse;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.LectureNotes;
import com.evdanix.video.bean.PlayRecords;
import com.evdanix.video.bean.PlayState;
import com.evdanix.video.bean.UploadBean;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库助手
 */
public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {

    /**
     * Set once by getInstance and not reset, even by close.
     */
    private static SQLiteHelperOrm instance;
    /**
     * Keyed by Class.getSimpleName(), so nested entities such as Video.Lecture are stored under
     * "Lecture".
     */
    private Map<String, Dao> daoMap = new HashMap<String, Dao>();
    private Context context;

    /**
     * The version number 6 is what onUpgrade migrates toward: a database created at an older
     * version is upgraded step by step when first opened.
     */
    public SQLiteHelperOrm(Context context) {
        //数据库名字和版本号
        super(context, "videodata", null, 6);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Tables are created straight at the current schema, so a fresh install never passes
            // through onUpgrade.
            TableUtils.createTable(connectionSource, Video.Course.class);
            TableUtils.createTable(connectionSource, Video.Lecture.class);
            TableUtils.createTable(connectionSource, Video.Chapters.class);
            TableUtils.createTable(connectionSource, DownLoadVideo.class);
            TableUtils.createTable(connectionSource, DownLoadCourse.class);
            TableUtils.createTable(connectionSource, UserVideoInfo.class);
            TableUtils.createTable(connectionSource, ChaptersLecture.class);
            TableUtils.createTable(connectionSource, PlayRecords.class);
            TableUtils.createTable(connectionSource, PlayState.PlayStateLectureByUser.class);
            TableUtils.createTable(connectionSource, PlayState.PlayStateChapterByUser.class);
            //上传记录表
            db.execSQL("create table UploadBean(userId INT not null, progress text ,appType INT" +
                    " ,timeProgress text ,lectureId int not null, courseId int " +
                    ",updateTime long , isUpdate int , isFinish int , PRIMARY KEY(userId,lectureId))");
            /**
             * 节讲义
             */
            TableUtils.createTable(connectionSource, LectureNotes.class);
        } catch (Exception e) {
            // A failure stops the remaining creates; it is logged and a toast is shown with the
            // stored context, which is the application context when the helper is built through
            // getInstance.
            if (e != null) {
                Log.e("lolog", e.toString());
                Toast.makeText(context,"exception",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            // Applies each version after oldVersion in turn. For example, going from 2 to 6 runs
            // cases 3, 4, 5 and 6, where 4 and 6 fall to default and change nothing.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                switch (i) {
                    case 2:
                        db.execSQL("ALTER TABLE UserVideoInfo ADD COLUMN deleteXiaoNeng TEXT default \'false\'");
                        db.execSQL("ALTER TABLE UserVideoInfo ADD COLUMN deleteBaoban TEXT default \'false\'");
                        db.execSQL("ALTER TABLE UserVideoInfo ADD COLUMN deleteShare TEXT default \'true\'");
                        break;
                    case 3:
                        // Existing course rows receive -1 as their courseId.
                        db.execSQL("ALTER TABLE DownLoadCourse ADD COLUMN courseId INT default -1");
                        db.execSQL("ALTER TABLE UserVideoInfo ADD COLUMN checkvip TEXT default \'false\'");
                        TableUtils.createTable(connectionSource, UploadBean.class);
                        break;
                    case 5:
                        db.execSQL("ALTER TABLE Lecture ADD COLUMN type INT default 0");
                        db.execSQL("ALTER TABLE Lecture ADD COLUMN lectureHandoutsUrl text");
                        db.execSQL("ALTER TABLE DownLoadVideo ADD COLUMN studyNum INT");
                        db.execSQL("ALTER TABLE DownLoadVideo ADD COLUMN videoLength TEXT");
                        db.execSQL("ALTER TABLE Lecture ADD COLUMN progress INT");
                        db.execSQL("ALTER TABLE Course ADD COLUMN image text");


                        // UploadBean is rebuilt: rows are copied into a six-column copy, the old
                        // table stays under the name UploadBean3, the copy takes the name
                        // UploadBean, and three columns are then added. The select * copy needs
                        // the old table to have exactly these six columns in this order.
                        db.execSQL("create table UploadBean2(userId INT not null, progress text ,appType INT" +
                                " ,timeProgress text ,lectureId int not null, courseId int  ,PRIMARY KEY(userId,lectureId))");
                        db.execSQL("insert into UploadBean2 select * from UploadBean ;");
                        db.execSQL("ALter table UploadBean rename to UploadBean3 ;");
                        db.execSQL("ALter table UploadBean2 rename to UploadBean;");
                        db.execSQL("ALTER TABLE UploadBean ADD COLUMN updateTime long");
                        db.execSQL("ALTER TABLE UploadBean ADD COLUMN isUpdate int");
                        db.execSQL("ALTER TABLE  UploadBean ADD COLUMN isFinish int;");
                        TableUtils.createTable(connectionSource, LectureNotes.class);
                        break;
                    default:
                        break;
                }
            }
            // The transaction is marked successful only when every step ran, so endTransaction in
            // finally rolls back the whole run after any exception.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }

    }

    /**
     * 单例获取该Helper
     *
     * @param context
     * @return
     */
    public static synchronized SQLiteHelperOrm getInstance(Context context) {

        // Turning the argument into the application context keeps the singleton from holding an
        // Activity; a null argument throws here.
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (SQLiteHelperOrm.class) {
                if (instance == null)
                    instance = new SQLiteHelperOrm(context);
            }
        }

        return instance;
    }

    public synchronized SQLiteDatabase openDatabase(Context context) {
        // Opens the same database file directly, outside the helper's own connection and without
        // its onCreate or onUpgrade handling.
        File databasePath = context.getDatabasePath("videodata");
        return SQLiteDatabase.openOrCreateDatabase(databasePath, null);
    }

    /**
     * 获得dao
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized Dao getDao(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();
        if (daoMap.containsKey(className)) {
            dao = daoMap.get(className);
        }
        // A missing entry is created through ORMLite and then cached under the simple name.
        if (dao == null) {
            dao = super.getDao(clazz);
            daoMap.put(className, dao);
        }

        return dao;
    }

    /**
     * 程序结束时关闭数据库
     */
    @Override
    public void close() {
        // Closes the helper's connection; the daoMap entries stay in place.
        super.close();
        for (String key : daoMap.keySet()) {
            Dao dao = daoMap.get(key);
        }
    }

    public void removeDao(Class clazz) {
        String className = clazz.getSimpleName();
        Dao dao = daoMap.get(className);
    }
}
