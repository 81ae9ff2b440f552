/*
 * Generic envelope: a state code and its text beside a payload of type T; all three are read-only
 * through getters.
 */
package com.torvofen.app.bean;

/**
 * 接口返回的统一外层结构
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
