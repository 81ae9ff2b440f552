// Stand-in for the maker's welcome-banner ad module (com.example.welcome_banner): no registry serves it.
package com.example.welcome_banner;

import android.content.Context;

public class WelcomeBannerUtils {

    public static void setLogin(Context context, boolean isLogin) {
        context.getSharedPreferences(WelcomeBanner.SETTINGS_FILE, Context.MODE_PRIVATE).edit()
                .putBoolean(WelcomeBanner.KEY_LOGIN, isLogin)
                .apply();
    }
}
