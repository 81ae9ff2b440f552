/*
 * One VIP flag; its setter is named setIsVip while its getter is isVip.
 */
package com.torvofen.app.bean;

/**
 * 用户的会员状态
 */
public class VipInfo {

    private boolean isVip;

    public boolean isVip() {
        return isVip;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }
}
