/*
 * Starts the module's screens from any context. The player intents carry "fromapp", play_progress
 * and cacheVideoPlayPath, and either the lecture extras or a dicCodeId. start adds
 * FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity.
 */
package com.evdanix.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evdanix.video.bean.Video;
import com.evdanix.video.db.ChapterDao;

/**
 * Starts the module's screens. The player is started with "fromapp" and the lecture extras its
 * initResources reads.
 */
public class ActivityHelper {

    /**
     * extras may be null, in which case the intent carries none.
     */
    public static void startActivity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(context, intent);
    }

    /**
     * course and lecture may be null; the player then picks the first lecture itself.
     * cachePath is a downloaded file to play, or null.
     */
    public static void startVideoPlay(Context context, Class<?> cls, Video.Course course, int chapterId,
                                      Video.Lecture lecture, String cachePath, int videoPosition) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("fromapp", true);
        intent.putExtra("chapterId", chapterId);
        // With no lecture, none of lsuu, lsvu, videoName, id or chapterRank is set.
        if (lecture != null) {
            intent.putExtra("lsuu", lecture.getLsUuId());
            intent.putExtra("lsvu", lecture.getLsVideoId());
            intent.putExtra("videoName", lecture.getLectureName());
            intent.putExtra("id", lecture.getId());
            // The rank is stored as a String, so the receiver must read it as a string.
            intent.putExtra("chapterRank", String.valueOf(ChapterDao.getInstance().getChapterRank(lecture.getId(), context)));
        }
        if (course != null) {
            intent.putExtra("diccodeName", course.getTitle());
        }
        // Widened to long, so the receiver must read it with a long getter or it gets its default.
        intent.putExtra("play_progress", (long) videoPosition);
        // Put even when null, so the extra is always present.
        intent.putExtra("cacheVideoPlayPath", cachePath);
        start(context, intent);
    }

    /**
     * Opens the player on a dic code with no lecture chosen.
     */
    public static void startVideoPlayByCode(Context context, Class<?> cls, int dicCodeId, String cachePath,
                                            int videoPosition) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("fromapp", true);
        // Goes out without any lecture or course extras.
        intent.putExtra("dicCodeId", dicCodeId);
        intent.putExtra("play_progress", (long) videoPosition);
        intent.putExtra("cacheVideoPlayPath", cachePath);
        start(context, intent);
    }

    /**
     * Callers may pass the application (the app's course list does); a screen started from it
     * needs a new task.
     */
    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context without this flag makes Android throw.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
