/*
 * Works out and creates the folders for downloaded videos on either the phone's external storage
 * or a removable SD card. All paths are built from the same root plus a folder name, "video" by
 * default, and per-course folders go under that. It also adds up the size of the default folders
 * in MB.
 */
package com.evdanix.video.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evdanix.video.bean.Video;

import java.io.File;

/**
 * Folders of downloaded videos: "<app files folder>/<dirName>/<courseId>" on the phone's external
 * storage, or the same under the app's folder on the SD card.
 */
public class CacheDirUtils {
    private static final String DEFAULT_DIR = "video";

    private static File root(Context context, boolean isSD) {
        if (isSD) {
            String sd = CacheUtils.getExternalStoragePath(context);
            if (sd != null) {
                return new File(sd);
            }
        }
        // Used both when the phone is asked for and when no SD card is found, so isSD true quietly
        // falls back to the phone.
        return context.getExternalFilesDir(null);
    }

    private static File videoDir(Context context, String dirName, boolean isSD) {
        // A null dirName means the default "video" folder.
        return new File(root(context, isSD), dirName == null ? DEFAULT_DIR : dirName);
    }

    /**
     * Creates the video folder on the phone's storage (dirName null means the default one).
     */
    public static void initCacheDir(Context context, String dirName) {
        videoDir(context, dirName, false).mkdirs();
    }

    public static void initStorageCacheDir(Context context, String dirName, boolean isSD) {
        videoDir(context, dirName, isSD).mkdirs();
    }

    /**
     * MB of all files under the video folders of both storages.
     */
    public static double getCachedSize(Context context) {
        // Counts only the default "video" folders; folders made with another dirName are not
        // included.
        long bytes = sizeOf(videoDir(context, null, false));
        if (CacheUtils.hasExternalSdCard(context)) {
            bytes += sizeOf(videoDir(context, null, true));
        }
        // For example, 3145728 bytes gives 3.0.
        return bytes / 1024.0 / 1024.0;
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // Files return their length. Folders add up their children recursively.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an IO error, and that folder then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * True when url is an http(s) address.
     */
    public static boolean checkVideoUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static String getDownloadDir(Context context, Video.Lecture lecture, boolean isSD) {
        // For course 17 this gives "<root>/video/17". The folder is not created here.
        return new File(videoDir(context, null, isSD), String.valueOf(lecture.getCourseId())).getPath();
    }

    /**
     * Creates the folders a file path needs.
     */
    public static void createDirs(String path) {
        // Only the parent folders are created, not the file itself.
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
