/*
 * Holds one count parsed from a server answer, read through getCount.
 */
package com.evdanix.video.bean;

/**
 * Number of consultations of a course.
 */
public class ConsultBean {
    private int count;

    public int getCount() {
        return count;
    }
}
