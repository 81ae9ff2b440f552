/*
 * A list of partner names and a separate total; the total is its own field, not the list's size.
 */
package com.torvofen.app.bean;

import java.util.ArrayList;

/**
 * 一起学习该计划的同学
 */
public class PlanLearningPartner {

    private ArrayList<String> partners;
    private int totalNumber;

    public ArrayList<String> getPartners() {
        return partners;
    }

    public int getTotalNumber() {
        return totalNumber;
    }
}
