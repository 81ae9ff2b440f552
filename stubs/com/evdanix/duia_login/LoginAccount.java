// Stand-in for the maker's duia_login module (com.evdanix.duia_login): no registry serves it.
package com.evdanix.duia_login;

/**
 * An account of the maker's shared sign-in, as kept on this device.
 */
public class LoginAccount {

    private final int userId;
    private final String nickName;
    private final String avatar;

    public LoginAccount(int userId, String nickName, String avatar) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }
}
