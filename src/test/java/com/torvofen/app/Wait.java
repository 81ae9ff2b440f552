/*
 * Drives Robolectric's main looper forward in small steps while real time passes, so answers
 * arriving from other threads can be posted and then run. until polls a condition against a 10 s
 * real-time deadline, and settle simply runs for a fixed time. Both end with one more idle, so
 * work queued by the last step also runs.
 */
package com.torvofen.app;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the main looper (and its clock) for work the backend stand-in answers on other threads. */
public final class Wait {

    private Wait() {
    }

    /** Until the condition holds (answers, Rx delays and layout come meanwhile); fails after 10 s. */
    public static void until(BooleanSupplier condition) {
        // The deadline uses wall-clock time, not looper time, because the awaited work runs on
        // real threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            // Each step advances the looper clock by 20 ms but sleeps only 10 ms, so scheduled
            // delays elapse up to twice as fast as real time. A full 10 s wait therefore moves the
            // clock at most about 20 s.
            step();
        }
        ShadowLooper.idleMainLooper();
    }

    /** For that long, for work that should change nothing (or keeps ticking). */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void step() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
