/*
 * Reads the running app's own version code and version name from the package manager and returns
 * them in a PackageBean.
 */
package com.torvofen.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torvofen.app.bean.PackageBean;

/**
 * 版本信息获取
 */
public class AppVersionHelper {

    /**
     * 得到版本信息
     *
     * @param context 上下文对象
     * @return APP版本信息
     */
    public static PackageBean getAppVersion(Context context) {
        // Stays null if the package lookup throws, so callers must handle a null result.
        PackageBean bean = null;
        try {
            PackageManager manager = context.getPackageManager();
            // The lookup uses the app's own package name, so it resolves to the installation that
            // is running.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            bean = new PackageBean();
            bean.setPackageCode(info.versionCode);
            bean.setPackageName(info.versionName == null ? null : info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return bean;
    }
}
