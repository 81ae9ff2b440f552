package com.evdanix.video.bean;

/**
 * The server's current time.
 */
public class TimestampBean {
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }
}
