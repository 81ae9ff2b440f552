/*
 * Serializable, so PrefectInfoActivity can take a picked city from an intent extra; id and city
 * are read-only, and only pinyin can be set.
 */
package com.torvofen.app.bean;

import java.io.Serializable;

/**
 * 城市，读自 assets/city.json；pinyin 在解析后设置
 */
public class City implements Serializable {

    private String id;
    private String city;
    private char pinyin;

    public String getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public char getPinyin() {
        return pinyin;
    }

    public void setPinyin(char pinyin) {
        this.pinyin = pinyin;
    }
}
