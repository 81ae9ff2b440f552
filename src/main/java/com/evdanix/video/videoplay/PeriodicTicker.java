/*
 * Forwards ticks from a lazily created IntervalTimer to the wrapped Tickable. Stopping cancels the
 * timer and drops it, so the next start builds a new one, because a cancelled Timer can't schedule
 * again.
 */
package com.evdanix.video.videoplay;

public class PeriodicTicker implements Tickable {

    private Tickable tickable;
    private IntervalTimer timer;
    private long intervalMillis = 1000;

    public PeriodicTicker(Tickable tickable, long intervalMillis) {
        this.tickable = tickable;
        this.intervalMillis = intervalMillis;
    }

    private IntervalTimer obtainTimer() {
        if (timer == null)
            timer = new IntervalTimer(this, intervalMillis);
        return timer;
    }

    @Override
    public void onTick() {
        tickable.onTick();
    }

    public void startTicking() {
        // Calling start twice without a stop schedules a second task on the same timer, which
        // doubles the ticks.
        obtainTimer().start();
    }

    public void stopTicking() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
