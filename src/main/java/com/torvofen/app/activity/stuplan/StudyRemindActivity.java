/*
 * Lets the user turn a daily study reminder on or off and pick its time. Both settings are kept in
 * the "kjs_sp" preferences and copied into the two fields when the views are set up. A new time is
 * saved, shown and scheduled through StudyRemindAlarm, while the switch schedules from the saved
 * time or cancels the reminder. The time can only be changed while the reminder is on.
 */
package com.torvofen.app.activity.stuplan;

import android.app.TimePickerDialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torvofen.app.R;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.util.Logger;
import com.torvofen.app.util.SpUtils;
import com.torvofen.app.util.StudyRemindAlarm;

import com.jakewharton.rxbinding.view.RxView;

import rx.functions.Action1;

import java.util.Calendar;

public class StudyRemindActivity extends BaseActivity {

    LinearLayout backLayout;
    TextView titleView;
    RelativeLayout remindLayout;
    RelativeLayout timeLayout;
    CheckBox remindSwitch;
    TextView timeText;

    /**
     * Mirrors "stu_remind_state", and changes only through the switch listener.
     */
    private boolean remindEnabled;
    /**
     * Kept as "HH:mm", which the switch listener splits on ":" to get hour and minute.
     */
    private String remindTime;

    private String TAG = "StudyRemindActivity";

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_study_remind);
        titleView.setText("学习提醒");
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    public void initViews() {
        // Defaults to off and 21:00 when nothing has been saved yet.
        remindEnabled = (boolean) SpUtils.getValue(this, "kjs_sp", "stu_remind_state", false);
        remindTime = (String) SpUtils.getValue(this, "kjs_sp", "stu_remind_time", "21:00");
        timeText.setText(remindTime);
        remindSwitch.setChecked(remindEnabled);
    }

    @Override
    public void initListeners() {
        RxView.clicks(backLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void param) {
                finish();
            }
        });
        RxView.clicks(timeLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void param) {
                // While the reminder is off, the time cannot be changed and a toast asks the user
                // to turn it on first.
                if (remindEnabled) {
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTimeInMillis(System.currentTimeMillis());
                    // The dialog opens at the current hour and minute in 24-hour mode, not at the
                    // saved time.
                    TimePickerDialog dialog = new TimePickerDialog(StudyRemindActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // 保存用户切换的时间，小时与分钟
                            if (minute < 10) {
                                // Hour and minute are padded to two digits. For example, 7 and 5
                                // give "07:05", and 14 and 30 give "14:30".
                                remindTime = (hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) + ":" + "0" + minute;
                            } else {
                                remindTime = (hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) + ":" + minute;
                            }
                            timeText.setText(remindTime);
                            SpUtils.putValue(StudyRemindActivity.this, "kjs_sp", "stu_remind_time", remindTime);
                            // Today's date at the chosen minute. A time already past today is
                            // armed for the same time tomorrow.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            cal.set(Calendar.MINUTE, minute);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            long remindTimeMillis = cal.getTimeInMillis();
                            Logger.log(TAG, System.currentTimeMillis() + "_____" + remindTimeMillis);
                            if (System.currentTimeMillis() > remindTimeMillis) {
                                // One day is 86,400,000 ms. Choosing 21:00 at 22:15 arms the
                                // reminder for 21:00 tomorrow.
                                remindTimeMillis += 1000 * 60 * 60 * 24;
                                showToast("下次提醒时间是明天" + remindTime);
                            } else {
                                showToast("下次提醒时间是今天" + remindTime);
                            }
                            StudyRemindAlarm.scheduleDailyReminder(remindTimeMillis);
                        }
                    }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
                    dialog.show();
                } else {
                    showToast("请先开启学习提醒");
                }
            }
        });

        remindSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on schedules from the saved remindTime, tomorrow when that
                // time is already past today. Turning it off cancels the reminder. The preference
                // is written after scheduling or cancelling.
                if (isChecked) {
                    // This expects exactly two numeric parts. Both the default "21:00" and every
                    // value written by onTimeSet have that form.
                    String[] timeStamp = remindTime.split(":");
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStamp[0]));
                    cal.set(Calendar.MINUTE, Integer.parseInt(timeStamp[1]));
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    if (cal.getTimeInMillis() < System.currentTimeMillis()) {
                        // Adding a calendar day gives the same wall-clock time tomorrow. The
                        // time-picker path adds a fixed 24 hours instead.
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    StudyRemindAlarm.scheduleDailyReminder(cal.getTimeInMillis());
                    remindEnabled = true;
                    SpUtils.putValue(StudyRemindActivity.this, "kjs_sp", "stu_remind_state", true);
                } else {
                    StudyRemindAlarm.cancelReminder();
                    remindEnabled = false;
                    SpUtils.putValue(StudyRemindActivity.this, "kjs_sp", "stu_remind_state", false);
                }
            }
        });
    }
}
