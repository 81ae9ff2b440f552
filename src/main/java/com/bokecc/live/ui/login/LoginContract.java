/*
 * Groups the contracts so that one request object carries everything login needs: a caller passes
 * a LoginRequest to requestLogin, which reads credentials from getParams and drives the SDK
 * through getLive.
 */
package com.bokecc.live.ui.login;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveLoginListener;

/**
 * 1.LoginListener登录监听接口，通过requestLogin发起登录。
 *
 * 2.LoginRequest登录请求实体，需要LoginParams和DWLive。
 *
 * 3.LoginParams登录参数
 *
 */
public class LoginContract {
    public interface LoginListener extends DWLiveLoginListener {
        void requestLogin(LoginRequest request);
    }

    public interface LoginRequest {

        LoginParams getParams();

        DWLive getLive();
    }

    public interface LoginParams {

        String getUserId();

        String getPassword();

        String getRoomId();
    }
}
