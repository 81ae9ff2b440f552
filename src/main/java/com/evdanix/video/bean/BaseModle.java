/*
 * Generic envelope parsed from server answers. Callers check getState before using getResInfo, as
 * StudyActivity does, which also checks the payload for null.
 */
package com.evdanix.video.bean;

/**
 * Envelope of every video API answer: state 0 is success, -1 a server error described by
 * stateInfo; resInfo carries the payload.
 */
public class BaseModle<T> {
    private int state;
    private String stateInfo;
    private T resInfo;

    public int getState() {
        return state;
    }

    public String getStateInfo() {
        return stateInfo;
    }

    public T getResInfo() {
        return resInfo;
    }
}
