// Stand-in for Tencent Mars xlog (com.tencent.mars.xlog): no registry serves it.
package com.tencent.mars.xlog;

/**
 * Sends log lines to the implementation set with setLogImp; without one, lines are dropped.
 */
public class Log {

    public interface LogImp {
        void logE(String tag, String msg);
    }

    /**
     * Null here at start; Mars begins with a system-log one.
     */
    private static LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void e(String tag, String msg) {
        if (logImp != null) {
            logImp.logE(tag, msg);
        }
    }

    public static void e(String tag, String format, Object... args) {
        if (logImp != null) {
            logImp.logE(tag, args == null || args.length == 0 ? format : String.format(format, args));
        }
    }
}
