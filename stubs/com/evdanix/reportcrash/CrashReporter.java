// Stand-in for the maker's crash-report module (com.evdanix.reportcrash): no registry serves it.
package com.evdanix.reportcrash;

import android.content.Context;

/**
 * Takes the context; there is no crash server to report to.
 */
public class CrashReporter {

    private static CrashReporter instance;

    private CrashReporter() {
    }

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void init(Context context) {
    }
}
