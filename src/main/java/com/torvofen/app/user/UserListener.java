/*
 * Callback pair through which UserObservable reports user-info and login-state changes.
 */
package com.torvofen.app.user;

import com.torvofen.app.bean.User;

public interface UserListener {
    public void onUserInfoChanged(User user);
    public void onLoginStateChanged(boolean isLogedIn);
}
