// Stand-in for the maker's online-config module (com.evdanix.onlineconfig): no registry serves it.
package com.evdanix.onlineconfig.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Answers config keys from its settings, the preferences file "online_config". With the system
 * property torvofen.server set, the settings first take, once per application, the values that
 * server's GET config/online answers (resInfo {key: value}). A key without a value answers "".
 */
public class ConfigManager {

    public static final String SETTINGS_FILE = "online_config";

    private static ConfigManager instance;
    /** The application whose settings took the server's values. */
    private Context loaded;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public String getConfig(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
        if (loaded != context.getApplicationContext()) {
            loaded = context.getApplicationContext();
            load(settings);
        }
        return settings.getString(key, "");
    }

    public String getConfigParams(Context context, String key) {
        return getConfig(context, key);
    }

    /** Puts the server's values into the settings; unreachable or malformed, the settings stay. */
    private static void load(SharedPreferences settings) {
        String server = System.getProperty("torvofen.server");
        if (server == null) {
            return;
        }
        try (InputStream in = new URL(server + "config/online").openStream()) {
            JSONObject values = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("resInfo");
            SharedPreferences.Editor editor = settings.edit();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                editor.putString(key, values.getString(key));
            }
            editor.apply();
        } catch (IOException | JSONException e) {
            // the settings keep what they hold
        }
    }
}
