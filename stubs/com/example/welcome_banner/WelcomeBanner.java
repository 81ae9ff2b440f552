// Stand-in for the maker's welcome-banner ad module (com.example.welcome_banner): no registry serves it.
package com.example.welcome_banner;

import android.content.Context;

/**
 * Keeps the environment, app type and VIP flag in the module's settings (preferences file
 * "welcome_banner"). No ad server is reached: a banner exists only when one is configured there.
 */
public class WelcomeBanner {

    static final String SETTINGS_FILE = "welcome_banner";
    static final String KEY_BANNER_URL = "banner_url";
    static final String KEY_LOGIN = "login";

    public static void init(Context context, String env, int position, int appType, boolean isVip) {
        context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE).edit()
                .putString("env", env)
                .putInt("position", position)
                .putInt("app_type", appType)
                .putBoolean("vip", isVip)
                .apply();
    }
}
