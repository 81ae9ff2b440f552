/*
 * Read-only plan suggestion: a description plus the direction, industry and position ids.
 */
package com.torvofen.app.bean;

/**
 * 推荐的学习计划，字段同创建计划的参数
 */
public class Plan {

    private String describe;
    private int directionId;
    private int industryId;
    private int positionId;

    public String getDescribe() {
        return describe;
    }

    public int getDirectionId() {
        return directionId;
    }

    public int getIndustryId() {
        return industryId;
    }

    public int getPositionId() {
        return positionId;
    }
}
