/*
 * Plain holder parsed from course configuration and read by the three navigator adapters. Only
 * select changes after loading. It is UI state kept on the item itself, so a list replaced with
 * new objects from the server starts with no tab highlighted.
 */
package com.evdanix.video.bean;

/**
 * A course configuration item (getCourseConfigs). type 1 is a content navigator tab, type 2 a
 * function-strip item; classify 1 means content is a function code, 2 that it is a URL. select
 * marks the chosen navigator tab.
 */
public class NavigatEntity {
    private int classify;
    private String content;
    private int type;
    private int orderNum;
    private boolean select;

    public NavigatEntity() {
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
