// Stand-in for xUtils 2 (com.lidroid.xutils) LogUtils: the library is not served by any registry.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Log helper writing under one tag.
 */
public class LogUtils {
    /**
     * xUtils derives the tag from the caller instead.
     */
    private static final String TAG = "xUtils";

    public static void d(String content) {
        Log.d(TAG, content);
    }

    public static void e(String content, Throwable tr) {
        Log.e(TAG, content, tr);
    }
}
