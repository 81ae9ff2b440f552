// Stand-in for the maker's NPS survey module (com.evdanix.nps_sdk): no registry serves it.
package com.evdanix.nps_sdk.core;

import android.content.Context;

/**
 * Takes the survey settings; there is no survey server, so no survey is ever shown.
 */
public class NpsManager {

    private static NpsManager instance;

    private NpsManager() {
    }

    public static synchronized NpsManager getInstance() {
        if (instance == null) {
            instance = new NpsManager();
        }
        return instance;
    }

    public void init(Context context, int appType, int environment, int userId, int openTimes, int delayMs) {
    }
}
