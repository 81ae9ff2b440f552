/*
 * One active flag, read through isActive, with no setter.
 */
package com.torvofen.app.bean;

/**
 * 登录会话状态
 */
public class Session {

    private boolean active;

    public boolean isActive() {
        return active;
    }
}
