/*
 * Reports and clears the Fresco image cache, and turns a byte count into a short size string.
 */
package com.torvofen.app.util;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.text.DecimalFormat;

public class CacheUtils {

    public CacheUtils() {

    }

    //获得fresco缓存大小
    public static String getCacheSize(Context context) {
        // Only the main disk file cache is measured; memory caches are not counted.
        long size = Fresco.getImagePipelineFactory().getMainFileCache().getSize();
        return formatSize(size);
    }

    public static void clearCache(Context context) {
        // clearCaches empties both the memory and the disk caches of the image pipeline.
        Fresco.getImagePipeline().clearCaches();
    }

    /**
     * Units step by 1024 and the pattern keeps two decimals: 1536 gives 1.50KB, 512 gives
     * 512bytes, and 1024^4 or more gives size: error.
     */
    public static String formatSize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat("####.00");
        if (size < 1024) {
            return size + "bytes";
        } else if (size < 1024 * 1024) {
            float kbsize = size / 1024f;
            return decimalFormat.format(kbsize) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            float mbsize = size / 1024f / 1024f;
            return decimalFormat.format(mbsize) + "MB";
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            float gbsize = size / 1024f / 1024f / 1024f;
            return decimalFormat.format(gbsize) + "GB";
        } else {
            return "size: error";
        }
    }
}
