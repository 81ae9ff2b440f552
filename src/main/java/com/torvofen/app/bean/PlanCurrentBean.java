/*
 * An id and a text description, readable through getters only, with no setters.
 */
package com.torvofen.app.bean;

/**
 * 用户当前的学习计划；也作为切换计划的 EventBus 事件
 */
public class PlanCurrentBean {

    private int id;
    private String describe;

    public int getId() {
        return id;
    }

    public String getDescribe() {
        return describe;
    }
}
