package com.evdanix.video.videoplay;

/**
 * Something called once per timer interval.
 */
public interface Tickable {
    void onTick();
}
