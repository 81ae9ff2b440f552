// Stand-in for Tencent Mars xlog (com.tencent.mars.xlog): no registry serves it.
package com.tencent.mars.xlog;

/**
 * Log.LogImp that writes to the system log when the console is open; no log file is written.
 */
public class Xlog implements Log.LogImp {

    private static boolean consoleLogOpen;

    public static void appenderOpen(int level, int mode, String cacheDir, String dir, String prefix) {
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    @Override
    public void logE(String tag, String msg) {
        // Mars still writes the line to its log file when closed.
        if (consoleLogOpen) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
