/*
 * One process-wide lifecycle callback that fans every activity event out to registered
 * ActivityListeners and derives foreground and background transitions. It counts started minus
 * stopped activities, and the first start after a background period fires onForeground. When the
 * count reaches zero, a BackgroundCheckTask goes to r.a() with 1000L. A quick stop-then-start, as
 * in switching activities, leaves the count above zero when the task runs, so onBackground is
 * skipped. onActivityStarted and the task both hold the instance lock; listenersLock guards the
 * list.
 */
package com.talmetec.sdk.core.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.mtl.log.e.r;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Created lazily under the class lock in getInstance; the private constructor leaves that as
     * the only way to obtain one.
     */
    private static ForegroundTracker instance = null;

    /**
     * Started activities not yet stopped; reaching zero schedules the background check.
     */
    private int activityCount = 0;
    /**
     * False until the first start, so that start notifies; set false again only by
     * BackgroundCheckTask.
     */
    private boolean isForeground = false;
    private ScheduledFuture<?> pendingCheck = null;
    private Object cancelLock = new Object();

    /**
     * Kept in registration order with no duplicate check, so a listener added twice gets every
     * event twice.
     */
    private List<ActivityListener> listeners = new LinkedList<ActivityListener>();
    private Object listenersLock = new Object();

    private ForegroundTracker() {
    }

    public static synchronized ForegroundTracker getInstance() {
        if (null == instance) {
            instance = new ForegroundTracker();
        }
        return instance;
    }

    /**
     * Null is ignored.
     */
    public void addListener(ActivityListener listener) {
        if (null != listener) {
            synchronized (this.listenersLock) {
                this.listeners.add(listener);
            }
        }
    }

    /**
     * Uses the same key 11 that onActivityStopped passes when scheduling the check.
     */
    private void cancelPendingCheck() {
        synchronized (this.cancelLock) {
            r.a().a(11);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each forwarder holds listenersLock for the whole loop, so another thread cannot change
        // the list mid-delivery.
        synchronized (this.listenersLock) {
            for (ActivityListener listener : listeners) {
                listener.onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (this.listenersLock) {
            for (ActivityListener listener : listeners) {
                listener.onActivityDestroyed(activity);
            }
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (this.listenersLock) {
            for (ActivityListener listener : listeners) {
                listener.onActivityPaused(activity);
            }
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (listenersLock) {
            for (ActivityListener listener : listeners) {
                listener.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {
        synchronized (this.listenersLock) {
            for (ActivityListener listener : listeners) {
                listener.onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    // Synchronized with the background check, so a check that has begun finishes first and one
    // that comes after sees the new count.
    @Override
    public synchronized void onActivityStarted(Activity activity) {
        cancelPendingCheck();
        ++activityCount;
        // Only the false-to-true change notifies; a second activity starting while visible sends
        // nothing.
        if (false == this.isForeground) {
            synchronized (this.listenersLock) {
                for (ActivityListener listener : listeners) {
                    listener.onForeground();
                }
            }
        }
        this.isForeground = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --activityCount;
        // Only the stop that brings the count to zero schedules a check. Example: two activities
        // started and one stopped leaves 1, so nothing happens. Stopping the other leaves 0 and
        // schedules the task.
        if (activityCount == 0) {
            cancelPendingCheck();
            r.a().a(11, new BackgroundCheckTask(), 1000L);
        }
    }

    /**
     * Re-reads the count under the tracker lock. If an activity started after scheduling, it
     * returns unchanged. Otherwise it clears isForeground and tells every listener onBackground,
     * so the next start fires onForeground again.
     */
    private class BackgroundCheckTask implements Runnable {
        @Override
        public void run() {
            synchronized (ForegroundTracker.this) {
                if (activityCount > 0) {
                    return;
                }
                isForeground = false;
                synchronized (listenersLock) {
                    for (ActivityListener listener : listeners) {
                        listener.onBackground();
                    }
                }
            }
        }
    }

}
