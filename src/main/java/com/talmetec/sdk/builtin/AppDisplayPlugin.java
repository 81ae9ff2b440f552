/*
 * Measures how long the app stays visible and sends each span as a log record. Two sources feed
 * it. The onForeground/onBackground callbacks time a whole session with
 * SystemClock.elapsedRealtime. Type-3 events whose EVENTID is "2001" add their ARG3 value to
 * accumulatedTime, which is flushed once the running-task check finds the app off top. Both paths
 * end in reportDuration, which also attaches the gap since the previous background transition.
 */
package com.talmetec.sdk.builtin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.alibaba.mtl.log.b_2;
import com.alibaba.mtl.log.c_2;
import com.alibaba.mtl.log.e.i;
import com.alibaba.mtl.log.model.LogField;
import com.talmetec.sdk.LogSender;
import com.talmetec.sdk.PageTracker;
import com.talmetec.sdk.SdkManager;
import com.talmetec.sdk.core.lifecycle.ActivityListener;
import com.talmetec.sdk.model.EventRecord;
import com.talmetec.sdk.plugin.Plugin;

import java.util.List;
import java.util.Map;

public class AppDisplayPlugin extends Plugin implements ActivityListener {
    /**
     * Running sum of ARG3 values since the last flush; reset to 0 right after reportDuration is
     * called from onEvent, whether or not that call sent anything.
     */
    private long accumulatedTime = 0;
    /**
     * elapsedRealtime at the latest onForeground; while it is still 0, onBackground reports the
     * full elapsedRealtime value.
     */
    private long foregroundStart = 0;
    /**
     * elapsedRealtime of the latest onBackground; 0 means none yet, which reportDuration turns
     * into a gap of 0.
     */
    private long lastBackgroundTime = 0;

    public AppDisplayPlugin() {
        super();
    }

    /**
     * Type 3 is the only subscribed type, so onEvent sees nothing else.
     */
    @Override
    public int[] getEventTypes() {
        return new int[]{
                3
        };
    }

    /**
     * The event must be a Map, or the cast throws. A missing or unparsable ARG3 adds 0 but still
     * runs the background check. Example: 2000 already held plus ARG3 "1500" gives 3500. That
     * total is sent and cleared only if the app is judged in the background now; otherwise it
     * waits for the next matching event.
     */
    @Override
    public void onEvent(int type, Object event) {
        switch (type) {
            case 3: {
                long duration = 0;
                @SuppressWarnings("unchecked")
                Map<String, String> args = (Map<String, String>) event;
                if (args.containsKey(LogField.EVENTID.toString())) {
                    if ("2001".equals(args.get(LogField.EVENTID
                            .toString()))) {
                        if (args.containsKey(LogField.ARG3.toString())) {
                            String durationStr = args.get(LogField.ARG3.toString());
                            try {
                                duration = Long.parseLong(durationStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        this.accumulatedTime += duration;
                        if (isAppInBackground()) {
                            this.reportDuration(this.accumulatedTime);
                            this.accumulatedTime = 0;
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Returns false only when the first running task's top activity has a package name contained
     * in this app's package name, a substring test that also matches an equal name. A null
     * context, package or manager, an empty list, a null topActivity, a foreign package, or an
     * exception inside the inner try all lead to true. An exception outside it, such as from
     * b_2.a().d(), leaves false.
     */
    private static boolean isAppInBackground() {
        boolean isBackground = false;
        try {
            Context context = b_2.a().d();
            if (null != context) {
                String packageName = context.getPackageName();
                if (null != packageName) {
                    ActivityManager activityManager = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    if (null != activityManager) {
                        try {
                            List<ActivityManager.RunningTaskInfo> tasks = activityManager
                                    .getRunningTasks(1);
                            if ((null != tasks) && (tasks.size() > 0)) {
                                ComponentName cn = tasks.get(0).topActivity;
                                if (null != cn && packageName.contains(cn.getPackageName())) {
                                    return false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            isBackground = true;
        } catch (Exception e) {
        }

        return isBackground;
    }

    /**
     * Nothing is sent when c_2.a().b() is true or duration is not positive. The record carries
     * type 1010 plus the duration and the gap as strings. Example: lastBackgroundTime 10000 and
     * now 25000 gives a gap of 15000. Without a LogSender, the message goes to i.a instead.
     */
    private void reportDuration(long duration) {

        if (!c_2.a().b()) {
            if (duration > 0) {
                long sinceLastBackground = 0;
                if (0 != this.lastBackgroundTime) {
                    sinceLastBackground = SystemClock.elapsedRealtime() - this.lastBackgroundTime;
                }

                EventRecord record = new EventRecord("", 1010,
                        duration + "",
                        sinceLastBackground + "", null,
                        null);
                LogSender sender = SdkManager.getInstance().getLogSender();
                if (null != sender) {
                    sender.send(record.toLogString());
                } else {
                    i.a("Record app display event error",
                            "Fatal Error,must call setRequestAuthentication method first.");
                }
            }

        }
    }

    /**
     * The report runs before lastBackgroundTime is updated, so its gap is measured from the
     * previous background, not this one. Example: foregroundStart 40000 and now 100000 reports
     * 60000.
     */
    @Override
    public void onBackground() {
        long current = SystemClock.elapsedRealtime();
        this.reportDuration(current - this.foregroundStart);
        this.lastBackgroundTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onForeground() {
        this.foregroundStart = SystemClock.elapsedRealtime();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Pause and resume are the only activity callbacks with work: they mark page exit and entry
     * through PageTracker.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        PageTracker.pageExit(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        PageTracker.pageEnter(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {

    }
}
