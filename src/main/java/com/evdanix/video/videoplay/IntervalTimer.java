/*
 * A java.util.Timer that calls the given Tickable's onTick on the timer's background thread, first
 * after one interval and then repeatedly with a fixed delay.
 */
package com.evdanix.video.videoplay;

import java.util.Timer;
import java.util.TimerTask;

public class IntervalTimer extends Timer {

    private Tickable tickable;
    private long intervalMillis;

    public IntervalTimer(Tickable tickable, long intervalMillis) {
        this.tickable = tickable;
        this.intervalMillis = intervalMillis;
    }

    public void start() {
        TimerTask clockTask = new TimerTask() {
            @Override
            public void run() {
                tickable.onTick();
            }
        };
        // Once this timer has been cancelled, calling start again throws IllegalStateException.
        schedule(clockTask, intervalMillis, intervalMillis);
    }

}
