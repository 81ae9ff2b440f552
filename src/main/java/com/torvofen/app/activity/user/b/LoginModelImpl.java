package com.torvofen.app.activity.user.b;

import com.torvofen.app.activity.user.a.LoginContract;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.User;
import com.torvofen.app.http.ApiClient;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import f.j_2;

public class LoginModelImpl implements LoginContract.LoginModel {

    @Override
    public void loginByPassword(RxAppCompatActivity activity, j_2<BaseModle<User>> subscriber, String mobile, String password) {
        ApiClient.getApiService()
                .loginByPassword(mobile, password)
                .a(activity.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(subscriber);
    }


    @Override
    public void loginById(RxAppCompatActivity activity, j_2<BaseModle<User>> subscriber, int userId) {
        ApiClient.getApiService()
                .getUserInfo(userId)
                .a(activity.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(subscriber);
    }


    @Override
    public void loginByPlatform(RxAppCompatActivity activity, int type, String openId, j_2<BaseModle<User>> subscriber) {
        ApiClient.getApiService()
                .loginByPlatform(type, openId)
                .a(activity.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(subscriber);
    }

    @Override
    public void loginByMobile(RxAppCompatActivity activity, String mobile, j_2<BaseModle<User>> subscriber) {
        ApiClient.getApiService()
                .loginByMobile(mobile)
                .a(activity.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(subscriber);
    }

}
