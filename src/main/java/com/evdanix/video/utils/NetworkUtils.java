package com.evdanix.video.utils;

import android.content.Context;
import android.os.Environment;

/**
 * Network availability and the choice of download storage (phone or SD card), kept in SpUtils.
 */
public class NetworkUtils {

    public static boolean isAvailable(Context context) {
        return CommonUtils.isNetworkAvailable(context);
    }

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean isStorageReady(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardPreferred(Context context) {
        return isUseSdCard(context);
    }

    public static boolean isUseSdCard(Context context) {
        return SpUtils.getBoolean(context, "use_sdcard", false);
    }

    public static void setUseSdCard(Context context, boolean useSdCard) {
        SpUtils.putBoolean(context, "use_sdcard", useSdCard);
    }

    public static void setPathChooserShown(Context context, boolean shown) {
        SpUtils.putBoolean(context, "path_chooser_shown", shown);
    }
}
