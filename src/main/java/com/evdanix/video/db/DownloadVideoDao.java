/*
 * Stores and queries downloaded-video records in the DownLoadVideo table through an ORMLite DAO
 * taken from the shared SQLiteHelperOrm instance. Rows are found by the video id column duiaId, or
 * grouped by diccodeId or courseId. A row counts as downloaded only when its downloadState text
 * equals "true". Every method catches the database exception, prints it and falls back to false,
 * zero, an empty string or an empty list instead of throwing. The two deleteVideoAndCheck methods
 * also remove the matching DownloadCourse record once no downloaded video is left in its group.
 */
package com.evdanix.video.db;

import android.content.Context;

import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.Video;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DownloadVideoDao {
    /**
     * The helper is a single static instance, so every DownloadVideoDao shares its database
     * connection and its DAO cache.
     */
    private SQLiteHelperOrm helper;
    private Dao<DownLoadVideo, Integer> dao;

    /**
     * Kept so the delete-and-check methods can build a DownloadCourseDao later.
     */
    private Context context;

    public DownloadVideoDao(Context context) {
        this.context = context;
        try {
            // If either call throws, the exception is only printed and dao stays null for the life
            // of this object.
            helper = SQLiteHelperOrm.getInstance(context);
            dao = helper.getDao(DownLoadVideo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入对象
     */
    public boolean insert(DownLoadVideo downLoadVideo) {
        // dao.create returns the number of rows inserted, so the result is true only when a row
        // was written; a failure leaves num at 0.
        int num = 0;
        try {
            num = dao.create(downLoadVideo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return num > 0;
    }

    /**
     * 根据视频id删除数据库中的记录
     *
     */
    public boolean deleteByDuiaId(int duiaId) {
        int num = 0;
        try {
            // The delete removes every row whose duiaId matches, so duplicate rows for one video
            // all go, and the result is true when at least one row was removed.
            DeleteBuilder<DownLoadVideo, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("duiaId", duiaId);
            num = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return num > 0;
    }

    public boolean deleteVideoAndCheckDiccode(int duiaId, int diccodeId) {
        int num = 0;
        try {
            DeleteBuilder<DownLoadVideo, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("duiaId", duiaId);
            num = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This check runs even when the delete above failed. Only rows with downloadState "true"
        // count, so a group holding only unfinished downloads also loses its course record.
        List<DownLoadVideo> videos = getDownloadedByDiccode(diccodeId);
        if (videos.size() == 0) {
            DownloadCourseDao courseDao = new DownloadCourseDao(context);
            courseDao.deleteByDiccode(diccodeId);
        }
        // The result reports only the video delete, not whether the course record was removed.
        return num > 0;
    }

    public boolean deleteVideoAndCheckCourse(int duiaId, int courseId) {
        int num = 0;
        try {
            DeleteBuilder<DownLoadVideo, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("duiaId", duiaId);
            num = deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Same sequence as deleteVideoAndCheckDiccode, but grouped by courseId and removing the
        // course record through deleteByCourse.
        List<DownLoadVideo> videos = getDownloadedByCourse(courseId);
        if (videos.size() == 0) {
            DownloadCourseDao courseDao = new DownloadCourseDao(context);
            courseDao.deleteByCourse(courseId);
        }
        return num > 0;
    }

    /**
     * 根据视频id更新下载状态
     *
     * @param videoId
     * @param state
     */
    public boolean updateDownloadState(int videoId, String state) {
        int num = 0;
        try {
            // Raw SQL with placeholders. String.valueOf turns a null state into the text "null",
            // which isDownloaded then reads as not downloaded. The result is true when at least
            // one row with this duiaId changed.
            num = dao.updateRaw("UPDATE "
                    + "DownLoadVideo SET downloadState = ? WHERE duiaId = ?;",
                    String.valueOf(state), String.valueOf(videoId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return num > 0;
    }

    /**
     * 根据video判断数据库是否存在改条记录
     *
     * @param videoId
     * @return
     */
    public boolean exists(int videoId) {
        List<DownLoadVideo> videos = null;
        try {
            QueryBuilder<DownLoadVideo, Integer> builder = dao.queryBuilder();
            builder.where().eq("duiaId", videoId);
            // Loads every matching row only to test whether the list is empty; a failed query
            // leaves videos null and yields false.
            videos = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return videos != null && videos.size() > 0;
    }

    /**
     * 状态为true的是已下载
     *
     * @param videoId
     * @return boolean
     */
    public boolean isDownloaded(int videoId) {
        List<DownLoadVideo> videos = null;
        try {
            QueryBuilder<DownLoadVideo, Integer> builder = dao.queryBuilder();
            builder.where().eq("duiaId", videoId);
            videos = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Only the first matching row is checked; any state text other than "true", such as
        // "false", yields false.
        return videos != null && videos.size() > 0 && videos.get(0).getDownloadState().equals("true");
    }

    public String getDownloadState(int videoId) {
        List<DownLoadVideo> videos = null;
        try {
            QueryBuilder<DownLoadVideo, Integer> builder = dao.queryBuilder();
            builder.where().eq("duiaId", videoId);
            videos = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns an empty string when no row matches or the query fails; getFilePath behaves the
        // same way.
        return videos != null && videos.size() > 0 ? videos.get(0).getDownloadState() : "";
    }

    public String getFilePath(int videoId) {
        List<DownLoadVideo> videos = null;
        try {
            QueryBuilder<DownLoadVideo, Integer> builder = dao.queryBuilder();
            builder.where().eq("duiaId", videoId);
            videos = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return videos != null && videos.size() > 0 ? videos.get(0).getFilePath() : "";
    }

    /**
     * 课程视频
     *
     * @param diccode code
     * @return 对象
     */
    public List<DownLoadVideo> getVideosByDiccode(int diccode) {
        List<DownLoadVideo> videos = null;
        try {
            QueryBuilder<DownLoadVideo, Integer> builder = dao.queryBuilder();
            builder.where().eq("diccodeId", diccode);
            videos = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A failed query returns a new empty list, so callers can iterate without a null check.
        return videos == null ? new ArrayList<DownLoadVideo>() : videos;
    }

    /**
     * 所有下载过视频
     *
     * @return 对象
     */
    public List<DownLoadVideo> getAllVideos() {
        List<DownLoadVideo> videos = null;
        try {
            // A query builder with no where clause returns every row in the table.
            videos = dao.queryBuilder().query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return videos == null ? new ArrayList<DownLoadVideo>() : videos;
    }

    /**
     * 根据code查询已下载的视频视频
     *
     * @param code 关联id
     * @return 数量
     */
    public int countDownloadedByDiccode(int code) {
        List<DownLoadVideo> videos = null;
        try {
            QueryBuilder<DownLoadVideo, Integer> builder = dao.queryBuilder();
            // The count is taken by loading every matching row and reading the list size. For
            // example, three rows with diccodeId 5, two of them with downloadState "true", give 2.
            builder.where().eq("diccodeId", code).and().eq("downloadState", "true");
            videos = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        videos = videos == null ? new ArrayList<DownLoadVideo>() : videos;
        return videos.size();
    }

    /**
     * 查询course下已下载的视频数
     *
     * @param courseId 关联id
     * @return 数量
     */
    public int countDownloadedByCourse(int courseId) {
        List<DownLoadVideo> videos = null;
        try {
            QueryBuilder<DownLoadVideo, Integer> builder = dao.queryBuilder();
            // Same counting as countDownloadedByDiccode, keyed on courseId.
            builder.where().eq("courseId", courseId).and().eq("downloadState", "true");
            videos = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        videos = videos == null ? new ArrayList<DownLoadVideo>() : videos;
        return videos.size();
    }

    /**
     * 根据diccode查询已下载的视频
     *
     * @param diccodeId Diccode
     * @return 对象
     */
    public List<DownLoadVideo> getDownloadedByDiccode(int diccodeId) {
        List<DownLoadVideo> videos = null;
        try {
            QueryBuilder<DownLoadVideo, Integer> builder = dao.queryBuilder();
            // deleteVideoAndCheckDiccode uses this list to decide whether the course record is
            // still needed.
            builder.where().eq("diccodeId", diccodeId).and().eq("downloadState", "true");
            videos = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        videos = videos == null ? new ArrayList<DownLoadVideo>() : videos;
        return videos;
    }


    public List<DownLoadVideo> getDownloadedByCourse(int courseId) {
        List<DownLoadVideo> videos = null;
        try {
            QueryBuilder<DownLoadVideo, Integer> builder = dao.queryBuilder();
            // deleteVideoAndCheckCourse uses this list in the same way.
            builder.where().eq("courseId", courseId).and().eq("downloadState", "true");
            videos = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        videos = videos == null ? new ArrayList<DownLoadVideo>() : videos;
        return videos;
    }

    /**
     * 根据courseId查询该课程下已下载的视频
     *
     * @param code 课程id
     * @return 对象
     */
    public List<DownLoadVideo> getCourseDownloadedVideos(int code) {
        List<DownLoadVideo> videos = null;
        try {
            QueryBuilder<DownLoadVideo, Integer> builder = dao.queryBuilder();
            // Runs the same query as getDownloadedByCourse.
            builder.where().eq("courseId", code).and().eq("downloadState", "true");
            videos = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        videos = videos == null ? new ArrayList<DownLoadVideo>() : videos;
        return videos;
    }

    /**
     * 根据diccode升序查询已下载的视频
     */
    public List<DownLoadVideo> getDownloadedByDiccodeSorted(int diccodeId) {
        List<DownLoadVideo> videos = null;
        try {
            QueryBuilder<DownLoadVideo, Integer> builder = dao.queryBuilder();
            // orderBy with true sorts ascending by duiaId, so the list follows video id order, for
            // example ids 12, 15, 20.
            builder.orderBy("duiaId", true).where().eq("diccodeId", diccodeId)
                    .and().eq("downloadState", "true");
            videos = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        videos = videos == null ? new ArrayList<DownLoadVideo>() : videos;
        return videos;
    }

    public List<DownLoadVideo> getDownloadedByCourseSorted(int courseId) {
        List<DownLoadVideo> videos = null;
        try {
            QueryBuilder<DownLoadVideo, Integer> builder = dao.queryBuilder();
            // Same ordering as getDownloadedByDiccodeSorted, filtered by courseId instead.
            builder.orderBy("duiaId", true).where().eq("courseId", courseId)
                    .and().eq("downloadState", "true");
            videos = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        videos = videos == null ? new ArrayList<DownLoadVideo>() : videos;
        return videos;
    }

    /**
     * Writes the chapter's id, the caller's myChapterId and the chapter name onto the row whose
     * duiaId is lectureId.
     */
    public boolean updateChapter(int lectureId, Video.Chapters chapters, int myChapterId) {
        int num = 0;
        try {
            // True when a row was updated. A null chapter name is stored as the text "null".
            num = dao.updateRaw("UPDATE "
                    + "DownLoadVideo SET chapterId = ? , myChapterId = ? , chapterName = ?  WHERE duiaId = ?;",
                    String.valueOf(chapters.getId()), String.valueOf(myChapterId),
                    String.valueOf(chapters.getChapterName()), String.valueOf(lectureId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return num > 0;
    }

    /**
     * Copies studyNum and videoLength from the lecture onto the row for videoId. The catch takes
     * any Exception, so a null lecture is printed rather than thrown, and the caller gets no
     * result either way.
     */
    public void updateLectureInfo(int videoId, Video.Lecture lecture) {
        try {
            dao.updateRaw("UPDATE DownLoadVideo SET studyNum = ? ,videoLength = ? where duiaId = ?;",
                    String.valueOf(lecture.getStudyNum()), String.valueOf(lecture.getVideoLength()),
                    String.valueOf(videoId));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
