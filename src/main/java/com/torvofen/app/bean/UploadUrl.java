/*
 * One url string, read through getUrl, with no setter.
 */
package com.torvofen.app.bean;

/**
 * 上传图片后的地址
 */
public class UploadUrl {

    private String url;

    public String getUrl() {
        return url;
    }
}
