/*
 * Acts as the login request itself: it holds the credentials, the shared DWLive instance and a
 * LiveLoginListener wrapped in a delegate.
 */
package com.bokecc.live.ui.login;

import android.content.Context;

import com.bokecc.sdk.mobile.live.DWLive;

/**
 * 1.live写死
 *
 * 2.listener基于LiveLoginListener
 *
 */
public class LoginPresenter implements LoginContract.LoginRequest{
    public LiveLoginListener listener;
    private Context context;
    private LoginContract.LoginParams params;
    private LoginListenerDelegate loginDelegate;
    private DWLive live;


    public LoginPresenter(LoginContract.LoginParams params, Context context ){
        this.context = context;
        this.params = params;
        this.live = DWLive.getInstance();
        this.listener = new LiveLoginListener(context);
        this.loginDelegate = new LoginListenerDelegate(listener);
    }

    public void login(){
        // Passing this makes the listener read parameters and the SDK instance back from this
        // presenter before it starts login.
        loginDelegate.requestLogin(this);
    }

    @Override
    public LoginContract.LoginParams getParams() {
        return params;
    }

    @Override
    public DWLive getLive() {
        return live;
    }
}
