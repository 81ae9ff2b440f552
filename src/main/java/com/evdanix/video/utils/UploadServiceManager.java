package com.evdanix.video.utils;

import android.content.Context;

import com.evdanix.video.bean.Video;

import java.util.List;

/**
 * Holds the one UploadManager (on the application context) and gives the host app its study
 * time and last-watched lecture.
 */
public class UploadServiceManager {
    private static UploadServiceManager instance;
    private UploadManager uploadManager;

    private UploadServiceManager(Context context) {
        uploadManager = new UploadManager(context.getApplicationContext());
    }

    public static synchronized UploadServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadServiceManager(context);
        }
        return instance;
    }

    public static UploadManager getUploadManager(Context context) {
        return getInstance(context).uploadManager;
    }

    /**
     * Today's watched time in ms (0 on another day).
     */
    public long getStudyTime(Context context) {
        return uploadManager.getPlayVideoTime(context);
    }

    /**
     * The most recently watched lecture among the ids, or null.
     */
    public Video.Lecture getLectureByIds(List<Integer> lectureIds, int userId) {
        return uploadManager.findLecture(lectureIds, userId);
    }
}
