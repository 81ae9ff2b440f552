// Stand-in for the maker's online-config module (com.evdanix.onlineconfig): no registry serves it.
package com.evdanix.onlineconfig.update;

import android.content.Context;

/**
 * App update check. Without an update server there is never a newer version to offer.
 */
public class UpdateHelper {

    private static UpdateHelper instance;

    private UpdateHelper() {
    }

    public static synchronized UpdateHelper getInstance() {
        if (instance == null) {
            instance = new UpdateHelper();
        }
        return instance;
    }

    public boolean hasNewVersion(Context context) {
        return false;
    }

    public void showUpdateDialog(Context context) {
    }
}
