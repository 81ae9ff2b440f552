/*
 * Static wrappers over android.util.Log at debug, info and error level. Several methods are
 * aliases that write at the same level, and only error(String) logs under DEFAULT_TAG instead of a
 * tag from the caller.
 */
package com.torvofen.app.util;

import android.util.Log;

/**
 * 日志工具，按级别写入系统日志
 */
public class Logger {

    private static final String DEFAULT_TAG = "KJS";

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null", so every wrapper writes a line
        // even when given null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
