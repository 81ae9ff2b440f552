// Stand-in for the maker's online-config module (com.evdanix.onlineconfig): no registry serves it.
package com.evdanix.onlineconfig.core;

import android.content.Context;

/**
 * Answers config keys from its settings, the preferences file "online_config" (no config server
 * is reached). A key without a value answers "".
 */
public class ConfigManager {

    public static final String SETTINGS_FILE = "online_config";

    private static ConfigManager instance;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public String getConfig(Context context, String key) {
        return context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public String getConfigParams(Context context, String key) {
        return getConfig(context, key);
    }
}
