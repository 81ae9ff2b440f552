/*
 * Holds one image url, read-only through its getter.
 */
package com.torvofen.app.bean;

/**
 * 首页轮播图
 */
public class Carousel {

    private String imgurl;

    public String getImgurl() {
        return imgurl;
    }
}
