/*
 * Holds one boolean result, read through isResult.
 */
package com.torvofen.app.bean;

/**
 * 通知已读的结果
 */
public class NoticeReadBean {

    private boolean result;

    public boolean isResult() {
        return result;
    }
}
