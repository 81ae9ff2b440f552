/*
 * Reports storage facts for downloads. The phone means the primary external storage, and the SD
 * card means the app's folder on a second, mounted external volume found by sdCardDir. Sizes are
 * formatted as text with two decimals in M or G, while free space is returned as whole MB.
 */
package com.evdanix.video.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * Storage facts for downloads. "Phone" is the primary external storage, "SD card" a removable
 * one (the app's folder on it). Sizes are text like "31.27G" or "512.00M"; free space in MB.
 */
public class CacheUtils {

    /**
     * The app's folder on a second, mounted external storage, or null when there is none.
     */
    private static File sdCardDir(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary storage and index 1 the first secondary one. An entry is null
        // when that volume is not available.
        if (dirs != null && dirs.length > 1 && dirs[1] != null
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[1]))) {
            return dirs[1];
        }
        return null;
    }

    public static boolean hasExternalSdCard(Context context) {
        return sdCardDir(context) != null;
    }

    public static boolean hasExternalStorage(Context context) {
        // Same value as hasExternalSdCard.
        return hasExternalSdCard(context);
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getTotalSpace(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return formatSize(stat.getTotalBytes());
    }

    public static String getAvailableSpace(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return formatSize(stat.getAvailableBytes());
    }

    /**
     * "available-total" of the storage holding path, or "" when path is missing.
     */
    public static String getSpaceInfo(String path) {
        if (path == null || !new File(path).exists()) {
            // Empty text rather than an exception, because StatFs needs an existing path.
            return "";
        }
        StatFs stat = new StatFs(path);
        // For example, "1.50G-31.27G".
        return formatSize(stat.getAvailableBytes()) + "-" + formatSize(stat.getTotalBytes());
    }

    public static String getExternalStoragePath(Context context) {
        File dir = sdCardDir(context);
        return dir == null ? null : dir.getPath();
    }

    public static long getSdCardFreeSpace(Context context) {
        File dir = sdCardDir(context);
        // Integer division rounds down: 1572864000 bytes gives 1500.
        return dir == null ? 0 : new StatFs(dir.getPath()).getAvailableBytes() / 1024 / 1024;
    }

    public static long getInternalFreeSpace() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() / 1024 / 1024;
    }

    private static String formatSize(long bytes) {
        double mb = bytes / 1024.0 / 1024.0;
        // 1610612736 bytes is 1536 MB, which gives "1.50G"; 536870912 bytes gives "512.00M".
        if (mb >= 1024) {
            // Locale.US keeps the decimal point a dot in every locale.
            return String.format(Locale.US, "%.2fG", mb / 1024);
        }
        return String.format(Locale.US, "%.2fM", mb);
    }
}
