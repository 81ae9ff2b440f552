/*
 * A plan entry with an id, a description and two flags; check is the only field with a setter, so
 * it is the only one that can change after the entry is built.
 */
package com.torvofen.app.bean;

/**
 * 我的学习计划列表中的一项
 */
public class ChangeStuPlanListBean {

    private int id;
    private String describe;
    private boolean check;
    private boolean state;

    public int getId() {
        return id;
    }

    public String getDescribe() {
        return describe;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isState() {
        return state;
    }
}
