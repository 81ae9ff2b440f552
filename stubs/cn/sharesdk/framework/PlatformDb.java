// Stand-in for ShareSDK (cn.sharesdk): no registry serves it; third-party sign-in is a vendor service.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * What a Platform knows about the signed-in account.
 */
public class PlatformDb {

    private final Map<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getUserId() {
        return values.get("userID");
    }

    public void putUserId(String userId) {
        values.put("userID", userId);
    }

    public String getUserIcon() {
        return values.get("icon");
    }
}
