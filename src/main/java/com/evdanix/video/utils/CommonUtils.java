/*
 * Small stateless helpers: network state through ConnectivityManager, calendar and elapsed-time
 * checks, duration parsing, screen and device facts, and ShareSDK sharing. shareToWechat builds on
 * share and turns share results into Handler messages.
 */
package com.evdanix.video.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import java.util.Calendar;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Network state, time, screen and device helpers, and sharing through ShareSDK.
 */
public class CommonUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // True when the network is available, even if it is not yet connected.
        return info != null && info.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Stricter than isNetworkAvailable: the network must be connected.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), or "" when there is none.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Empty text, not null, when there is no active network.
        return info == null ? "" : info.getTypeName();
    }

    /**
     * True when the time (ms) falls on today's date.
     */
    public static boolean isToday(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        // Compares year and day of year in the default time zone, so 23:59 and 00:01 on the next
        // day give false.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when at least 24 hours have passed since the time (ms).
     */
    public static boolean isOneDayPassed(long timeMillis) {
        // Elapsed time only, so a time in the future gives false.
        return System.currentTimeMillis() - timeMillis >= 24L * 60 * 60 * 1000;
    }

    /**
     * Seconds of a "h:mm:ss" or "mm:ss" length.
     */
    public static int parseDuration(String length) {
        // The cast truncates a long that is bigger than an int.
        return (int) getSeconds(length);
    }

    public static long getSeconds(String length) {
        long seconds = 0;
        // Each part multiplies the total so far by 60: "1:02:03" gives 3723 and "02:03" gives 123.
        // An empty or non-numeric part throws NumberFormatException.
        for (String part : length.trim().split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the system's own dimension resource; 0 is returned when it is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 means the package information could not be read.
            return 0;
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Opens the share panel with text and url; title and titleUrl may be null (titleUrl then
     * takes url).
     */
    public static void share(Context context, String text, String url, String title, String titleUrl,
                             String imageUrl, PlatformActionListener listener) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        // With no title link given, the title links to the shared url.
        oks.setTitleUrl(titleUrl == null ? url : titleUrl);
        oks.setText(text);
        oks.setUrl(url);
        oks.setImageUrl(imageUrl);
        oks.setCallback(listener);
        oks.show(context);
    }

    /**
     * Shares title and url. The handler gets 3 when the share ends (done or cancelled) and 2184
     * when WeChat is missing or too old.
     */
    public static void shareToWechat(Context context, String title, String url, final Handler handler) {
        // The title is also used as the text, and no image is sent.
        share(context, title, url, title, url, null, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Compares simple class names, so the WeChat exception classes are not needed at
                // compile time.
                String name = throwable.getClass().getSimpleName();
                if ("WechatClientNotExistException".equals(name)
                        || "WechatTimelineNotSupportedException".equals(name)
                        || "WechatFavoriteNotSupportedException".equals(name)) {
                    handler.sendEmptyMessage(2184);
                }
                // Also sent after 2184, so the handler gets both messages for those errors.
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                // Cancelling sends the same 3 as finishing.
                handler.sendEmptyMessage(3);
            }
        });
    }
}
