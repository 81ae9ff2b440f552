/*
 * Shows the study reminder through NotificationUtil when an intent with ACTION arrives; any other
 * action, or none, is ignored.
 */
package com.torvofen.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvofen.app.util.NotificationUtil;

/**
 * Receives the daily alarm StudyRemindAlarm arms and shows the study reminder.
 */
public class StuRemindReceiver extends BroadcastReceiver {

    /**
     * This must equal the action of the intent the alarm fires. It is compared with equals, so it
     * has to match exactly.
     */
    public static final String ACTION = "com.torvofen.app.sturemind";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())) {
            NotificationUtil.showNotification(context, "学习提醒", "今天的学习时间到了，快来完成学习计划吧！");
        }
    }
}
