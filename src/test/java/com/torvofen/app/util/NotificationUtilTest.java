package com.torvofen.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torvofen.app.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    /** J38: the notification shows topic and message; its tap broadcasts <package>.notification_open, which opens the main screen. */
    @Test
    public void showsNotificationWhoseTapOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(NotificationUtil.showNotification(app, "学习提醒", "今天的课程还没有学习"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(manager).size());
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertEquals("学习提醒", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("今天的课程还没有学习", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ShadowPendingIntent tap = Shadows.shadowOf(notification.contentIntent);
        assertTrue(tap.isBroadcast());
        assertEquals(app.getPackageName() + ".notification_open", tap.getSavedIntent().getAction());

        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent main = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertEquals("学习提醒", main.getStringExtra("topic"));
        assertEquals("今天的课程还没有学习", main.getStringExtra("message"));
    }
}
