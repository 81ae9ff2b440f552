// Stand-in for the maker's online-config module (com.evdanix.onlineconfig): no registry serves it.
package com.evdanix.onlineconfig.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evdanix.onlineconfig.core.ConfigManager;

/**
 * App update check, answered from the online-config settings: a newer version is offered when the
 * setting "latest_version_code" is above the installed versionCode; the dialog names
 * "latest_version_name".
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
        try {
            int latest = Integer.parseInt(ConfigManager.getInstance().getConfig(context, "latest_version_code"));
            return latest > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (NumberFormatException | PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void showUpdateDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(ConfigManager.getInstance().getConfig(context, "latest_version_name"))
                .setPositiveButton("确定", null)
                .show();
    }
}
