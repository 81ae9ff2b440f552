/*
 * A category with its own id and description plus lists of positions and industries; the lists are
 * returned as held, not copied.
 */
package com.torvofen.app.bean;

import java.util.ArrayList;

/**
 * 计划分类（方向）及其职位、行业
 */
public class ListPlanItemBean {

    private int id;
    private String categoryDesc;
    private ArrayList<PositionBean> positions;
    private ArrayList<IndustryBean> industries;

    public int getId() {
        return id;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }

    public ArrayList<PositionBean> getPositions() {
        return positions;
    }

    public ArrayList<IndustryBean> getIndustries() {
        return industries;
    }
}
