// Stand-in for ShareSDK (cn.sharesdk): no registry serves it; sharing is a device/service feature.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context appContext;

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void stopSDK(Context context) {
        appContext = null;
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
