/*
 * Formats millisecond durations as clock text and reads the screen size in pixels from an
 * Activity's default display.
 */
package com.evdanix.video.videoplay;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class PlayerUtils {

    /**
     * Example: 3,725,000 ms splits into 1 h, 2 min and 5 s, giving "01:02:05"; 65,000 ms has no
     * hour part and gives "01:05". Hours are not wrapped at 24.
     */
    public static String formatDuration(long millis) {
        long hour = millis / (1000 * 60 * 60);
        long minute = ( millis - hour * (1000 * 60 * 60))/ (1000 * 60);
        long second = (millis - hour * (1000 * 60 * 60) - minute * (1000 * 60)) / 1000;
        String hours = hour < 10 ? "0" + hour : hour +"";
        String minutes = minute < 10 ? "0" + minute : minute + "";
        String seconds = second < 10 ? "0" + second : second + "";
        return hour > 0 ? (hours + ":" + minutes + ":" + seconds):(minutes + ":" + seconds);
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

}
