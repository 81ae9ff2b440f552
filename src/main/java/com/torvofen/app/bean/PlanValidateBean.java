/*
 * Wraps one boolean, exists, read through isExists with no setter.
 */
package com.torvofen.app.bean;

/**
 * 计划校验、设置当前计划、删除计划的结果
 */
public class PlanValidateBean {

    private boolean exists;

    public boolean isExists() {
        return exists;
    }
}
