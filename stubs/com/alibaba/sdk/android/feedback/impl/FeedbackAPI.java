// Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback): no registry serves it.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application as mContext, which callers use as a Context to start activities.
 */
public class FeedbackAPI {

    public static Context mContext;

    public static void init(Application application, String key) {
        mContext = application;
    }
}
