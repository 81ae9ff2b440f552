/*
 * Tests the study reminder screen. Its switch stores the on state in kjs_sp and arms a repeating
 * daily alarm through AlarmManager. Firing that alarm posts a notification, and picking a time
 * re-arms it for today or tomorrow. Robolectric's alarm shadow records scheduled alarms and fires
 * them, and the default time zone is moved for each test so every run starts at local noon.
 */
package com.torvofen.app.activity.stuplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.torvofen.app.R;
import com.torvofen.app.util.StuPlanPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StudyRemindActivityTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Captured when the test instance is constructed, before atNoon replaces the default, so
     * restoreZone can put back the real zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Each test runs at local noon, whatever the hour: in a zone whose clock reads 12:00 as it starts. */
    @Before
    public void atNoon() {
        // currentTimeMillis() % DAY is the time of day in UTC, so offsetting the zone by noon
        // minus that makes the local clock read 12:00. At 03:00 UTC the offset is 43,200,000 -
        // 10,800,000 = 32,400,000 ms, nine hours ahead; at 20:00 UTC the zone is eight hours
        // behind. The offset always stays within twelve hours either way.
        TimeZone.setDefault(new SimpleTimeZone((int) (DAY / 2 - System.currentTimeMillis() % DAY), "noon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Uses today's date in the current default zone, which after atNoon is the noon zone's day.
     */
    private static long todayAt(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private boolean remindOn() {
        return app.getSharedPreferences("kjs_sp", 0).getBoolean("stu_remind_state", false);
    }

    @Test
    public void popupOpensReminderWhoseSwitchArmsDailyAlarmThatShowsNotification() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        new StuPlanPopup().createPopupWindow(host).getContentView().findViewById(R.id.tv_stu_remind).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(StudyRemindActivity_.class.getName(), intent.getComponent().getClassName());
        StudyRemindActivity remind = Robolectric.buildActivity(StudyRemindActivity_.class, intent).setup().get();
        // With nothing stored, the screen shows 21:00 and the switch is off.
        assertEquals("21:00", remind.timeText.getText().toString());
        assertFalse(remind.remindSwitch.isChecked());

        remind.remindSwitch.setChecked(true);
        // Turning the switch on schedules the alarm at once, with no further click needed.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long nine = todayAt(21, 0);
        // A time already past today moves to tomorrow. At local noon, 21:00 is still ahead, so
        // this resolves to today's 21:00.
        assertEquals(System.currentTimeMillis() > nine ? nine + DAY : nine, alarm.getTriggerAtMs());
        assertEquals(DAY, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(remindOn());

        // Firing delivers the alarm's pending intent, and idling the main looper lets its receiver
        // run and post the notification.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("学习提醒", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pickedTimeIsArmedTodayOrTomorrowAndSwitchOffCancels() {
        StudyRemindActivity remind = Robolectric.buildActivity(StudyRemindActivity_.class).setup().get();
        remind.timeLayout.performClick();
        // While reminders are off, the time row only toasts.
        assertEquals("请先开启学习提醒", ShadowToast.getTextOfLatestToast());
        remind.remindSwitch.setChecked(true);

        remind.timeLayout.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Midnight has already passed by local noon, so this pick lands on tomorrow. The single
        // remaining alarm shows it replaced the one armed by the switch instead of adding a
        // second.
        picker.updateTime(0, 0);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("下次提醒时间是明天00:00", ShadowToast.getTextOfLatestToast());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(todayAt(0, 0) + DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals("00:00", app.getSharedPreferences("kjs_sp", 0).getString("stu_remind_time", null));

        remind.timeLayout.performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:59 is still ahead at noon, so it is armed for today.
        picker.updateTime(23, 59);
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("下次提醒时间是今天23:59", ShadowToast.getTextOfLatestToast());
        assertEquals(todayAt(23, 59), alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Switching off cancels every scheduled alarm and stores the off state.
        remind.remindSwitch.setChecked(false);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(remindOn());
    }
}
