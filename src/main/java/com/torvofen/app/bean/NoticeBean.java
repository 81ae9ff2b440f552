/*
 * Read-only notice data; Serializable, so a whole notice can be put into an Intent or a Bundle.
 */
package com.torvofen.app.bean;

import java.io.Serializable;

/**
 * 通知
 */
public class NoticeBean implements Serializable {

    private int id;
    private String title;
    private String imgUrl;
    private String content;
    private long createTime;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }
}
