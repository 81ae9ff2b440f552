/*
 * Holds one exists flag, read through getExists.
 */
package com.torvofen.app.bean;

/**
 * 完成计划的结果
 */
public class PlanCompleteBean {

    private boolean exists;

    public boolean getExists() {
        return exists;
    }
}
