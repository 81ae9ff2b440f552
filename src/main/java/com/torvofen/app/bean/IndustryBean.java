/*
 * Read-only id and description of an industry.
 */
package com.torvofen.app.bean;

/**
 * 行业
 */
public class IndustryBean {

    private int id;
    private String categoryDesc;

    public int getId() {
        return id;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }
}
