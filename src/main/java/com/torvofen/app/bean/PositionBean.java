/*
 * A position's own id and category description have getters only. The direction id, direction
 * description and industry list also have setters, so a caller can attach the chosen direction to
 * a position after it is built; until then they stay 0 or null.
 */
package com.torvofen.app.bean;

import java.util.ArrayList;

/**
 * 职位；选中时带上所属方向的 id、描述和行业
 */
public class PositionBean {

    private int id;
    private String categoryDesc;
    private int directionId;
    private String directionDesc;
    private ArrayList<IndustryBean> industryBeens;

    public int getId() {
        return id;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }

    public int getDirectionId() {
        return directionId;
    }

    public void setDirectionId(int directionId) {
        this.directionId = directionId;
    }

    public String getDirectionDesc() {
        return directionDesc;
    }

    public void setDirectionDesc(String directionDesc) {
        this.directionDesc = directionDesc;
    }

    public ArrayList<IndustryBean> getIndustryBeens() {
        return industryBeens;
    }

    public void setIndustryBeens(ArrayList<IndustryBean> industryBeens) {
        this.industryBeens = industryBeens;
    }
}
