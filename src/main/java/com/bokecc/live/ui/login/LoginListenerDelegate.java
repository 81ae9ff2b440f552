/*
 * Forwards every LoginListener call unchanged to the wrapped listener, so a caller can hold this
 * delegate while the real behaviour lives in another implementation.
 */
package com.bokecc.live.ui.login;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;

/**
 * 登录监听代理
 */

public class LoginListenerDelegate implements LoginContract.LoginListener {
    /**
     * Each call dereferences this directly, so a null passed to the constructor only fails when
     * the first call is forwarded.
     */
    LoginContract.LoginListener listener;

    public LoginListenerDelegate(LoginContract.LoginListener listener) {
        this.listener = listener;
    }


    @Override
    public void onLogin(TemplateInfo templateInfo, Viewer viewerInfo, RoomInfo roomInfo,
                        PublishInfo publishInfo) {
        listener.onLogin( templateInfo,
                 viewerInfo,
                 roomInfo,
                 publishInfo);
    }

    @Override
    public void onException(DWLiveException e) {
        listener.onException(e);
    }

    @Override
    public void requestLogin(LoginContract.LoginRequest request) {
        listener.requestLogin(request);
    }
}
