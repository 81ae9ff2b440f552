/*
 * Writes the system brightness setting and the current window's brightness, and reads the system
 * setting back.
 */
package com.evdanix.video.view;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

public class BrightnessUtils {

    public static void setScreenBrightness(Activity context, int value) {
        try {
            android.provider.Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
            WindowManager.LayoutParams params = context.getWindow().getAttributes();
            // Window brightness is value/255, with 0 or below raised to 1; 128 gives about 0.50.
            // If writing the system setting throws, the window is left unchanged and a toast is
            // shown.
            params.screenBrightness = (value <= 0 ? 1 : value) / 255f;
            context.getWindow().setAttributes(params);
        } catch (Exception e) {
            Toast.makeText(context, "无法改变亮度", Toast.LENGTH_SHORT).show();
        }
    }


    public static int getScreenBrightness(Activity context) {
        // Returns -1 when the setting can't be found.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

}
