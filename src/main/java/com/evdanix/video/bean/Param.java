/*
 * Key and value set once in the constructor, with no setters. The value is an Object so numbers
 * and strings can sit in one list, and the signing code decides how to render each one.
 */
package com.evdanix.video.bean;

/**
 * A request parameter as a key and value, used to build a request signature.
 */
public class Param {
    private String key;
    private Object value;

    public Param(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
