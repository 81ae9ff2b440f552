package com.torvofen.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    /** J38: the notification shows topic and message; its tap broadcasts <package>.notification_open. */
    @Test
    public void showsNotificationWhoseTapBroadcastsOpen() {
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
    }
}
