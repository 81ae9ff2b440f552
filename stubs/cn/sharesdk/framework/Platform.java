// Stand-in for ShareSDK (cn.sharesdk): no registry serves it; third-party sign-in is a vendor service.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * A third-party account service (QQ, Wechat, ...). The stand-in signs in without a network: showUser(account)
 * fills the PlatformDb with the local account "<name in lower case>-<account>" ("-guest" for a null account)
 * and reports it to the listener at once.
 */
public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        String id = name.toLowerCase() + "-" + (account == null ? "guest" : account);
        db.putUserId(id);
        db.put("nickname", name + "用户" + (account == null ? "" : account));
        db.put("icon", "");
        if (listener != null) {
            HashMap<String, Object> user = new HashMap<>();
            user.put("id", id);
            user.put("nickname", db.get("nickname"));
            listener.onComplete(this, ACTION_USER_INFOR, user);
        }
    }
}
