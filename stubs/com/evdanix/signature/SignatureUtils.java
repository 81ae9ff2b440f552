// Stand-in for the maker's signature module (com.evdanix.signature): no registry serves it.
package com.evdanix.signature;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.UUID;

/**
 * Keeps what the app hands over at start: the parameter names (KEY_TOKEN, KEY_SIGN, KEY_PLATFORM)
 * and the sign key. RequestInspector reads them for every request.
 */
public class SignatureUtils {

    public static final String KEY_TOKEN = "KEY_TOKEN";
    public static final String KEY_SIGN = "KEY_SIGN";
    public static final String KEY_PLATFORM = "KEY_PLATFORM";
    static final String PLATFORM = "android";

    private static Context appContext;
    private static HashMap<String, String> keyMap = new HashMap<String, String>();
    private static String signKey = "";

    public static void init(Context context, int type, HashMap<String, String> keys, String key) {
        appContext = context.getApplicationContext();
        keyMap = new HashMap<String, String>(keys);
        signKey = key;
    }

    /**
     * The parameter name the app chose for one of the KEY_* entries, or null when none was given.
     */
    static String getKeyName(String key) {
        return keyMap.get(key);
    }

    static String getSignKey() {
        return signKey;
    }

    /**
     * A random id made on first use and kept in this module's preferences, sent as the token.
     */
    static synchronized String getToken() {
        if (appContext == null) {
            return "";
        }
        SharedPreferences sp = appContext.getSharedPreferences("evdanix_signature", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString();
            sp.edit().putString("token", token).commit();
        }
        return token;
    }
}
