/*
 * One unread flag, read through isUnRead, with no setter.
 */
package com.torvofen.app.bean;

/**
 * 是否有未读的老师答复
 */
public class QuestionReadBean {

    private boolean unRead;

    public boolean isUnRead() {
        return unRead;
    }
}
