/*
 * Holds one text field with a getter and a setter.
 */
package com.torvofen.app.bean;

/**
 * 弹幕消息
 */
public class BarrageMessage {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
