/*
 * Holds the created plan's id and an exists flag.
 */
package com.torvofen.app.bean;

/**
 * 创建计划的结果
 */
public class PlanCreateBean {

    private int id;
    private boolean exists;

    public int getId() {
        return id;
    }

    public boolean isExists() {
        return exists;
    }
}
