package com.evdanix.video.utils;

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

    public static void startActivity(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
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
        if (lecture != null) {
            intent.putExtra("lsuu", lecture.getLsUuId());
            intent.putExtra("lsvu", lecture.getLsVideoId());
            intent.putExtra("videoName", lecture.getLectureName());
            intent.putExtra("id", lecture.getId());
            intent.putExtra("chapterRank", String.valueOf(ChapterDao.getInstance().getChapterRank(lecture.getId(), context)));
        }
        if (course != null) {
            intent.putExtra("diccodeName", course.getTitle());
        }
        intent.putExtra("play_progress", (long) videoPosition);
        intent.putExtra("cacheVideoPlayPath", cachePath);
        context.startActivity(intent);
    }

    /**
     * Opens the player on a dic code with no lecture chosen.
     */
    public static void startVideoPlayByCode(Context context, Class<?> cls, int dicCodeId, String cachePath,
                                            int videoPosition) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("fromapp", true);
        intent.putExtra("dicCodeId", dicCodeId);
        intent.putExtra("play_progress", (long) videoPosition);
        intent.putExtra("cacheVideoPlayPath", cachePath);
        context.startActivity(intent);
    }
}
