// Stand-in for the LeCloud player SDK: a vendor renderer that no package registry serves.
package com.lecloud.sdk.config;

import android.content.Context;

import com.lecloud.sdk.listener.OnInitCmfListener;

/**
 * Global player set-up. The stand-in has no native core to start, so init only records that it
 * ran, and a listener set after init hears at once that the core started.
 */
public class LeCloudPlayerConfig {

    private static Context appContext;
    private static OnInitCmfListener initListener;

    public static void setHostType(int type) {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        notifyStarted();
    }

    public static void setmInitCmfListener(OnInitCmfListener listener) {
        initListener = listener;
        notifyStarted();
    }

    private static void notifyStarted() {
        if (appContext != null && initListener != null) {
            initListener.onCdeStartSuccess();
            initListener.onCmfCoreInitSuccess();
        }
    }
}
