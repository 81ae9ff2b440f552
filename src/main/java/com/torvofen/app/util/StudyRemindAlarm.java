/*
 * Schedules and cancels a daily wake-up alarm that broadcasts the study-reminder action to
 * StuRemindReceiver.
 */
package com.torvofen.app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torvofen.app.KJSApp;
import com.torvofen.app.receiver.StuRemindReceiver;

public class StudyRemindAlarm {

    /**
     * 学习提醒
     */
    public static void scheduleDailyReminder(long time) {

        Intent intent = new Intent(KJSApp.myApp, StuRemindReceiver.class);
        AlarmManager am = (AlarmManager) KJSApp.myApp.getSystemService(Context.ALARM_SERVICE);
        intent.setAction(StuRemindReceiver.ACTION);
        // Request code 0, the target component and the action together identify this
        // PendingIntent; cancelReminder builds the identical one, which is how it finds the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(KJSApp.myApp, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // time is in wall-clock milliseconds; scheduling again with the same PendingIntent
        // replaces the earlier alarm rather than adding a second one.
        am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * 取消提醒
     */
    public static void cancelReminder() {
        Intent intent = new Intent(KJSApp.myApp, StuRemindReceiver.class);
        AlarmManager am = (AlarmManager) KJSApp.myApp.getSystemService(Context.ALARM_SERVICE);
        intent.setAction(StuRemindReceiver.ACTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(KJSApp.myApp, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pendingIntent);
    }
}
