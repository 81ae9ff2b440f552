// Stand-in for the maker's welcome-banner ad module (com.example.welcome_banner): no registry serves it.
package com.example.welcome_banner;

import android.content.Context;

public class WelcomeBannerHelper {

    /**
     * True only when a banner is configured in the module's settings.
     */
    public static boolean shouldShowBanner(Context context) {
        String url = context.getSharedPreferences(WelcomeBanner.SETTINGS_FILE, Context.MODE_PRIVATE)
                .getString(WelcomeBanner.KEY_BANNER_URL, "");
        return !url.isEmpty();
    }
}
