/*
 * An id, a title and a cover address; the home page opens a course's video page by this id.
 */
package com.torvofen.app.bean;

/**
 * 首页推荐的课程
 */
public class RandomCourse {

    private int id;
    private String title;
    private String coverUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
