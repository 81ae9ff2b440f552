/*
 * Implements the login model as Rx requests on ApiClient's service. Each method picks one
 * endpoint, binds the Observable to the activity's lifecycle, runs the call on the IO scheduler
 * and delivers results on the Android main thread to the given Subscriber. No state is kept, so
 * the methods may be called in any order.
 */
package com.torvofen.app.activity.user.model;

import com.torvofen.app.activity.user.LoginContract;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.User;
import com.torvofen.app.http.ApiClient;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginModelImpl implements LoginContract.LoginModel {

    @Override
    public void loginByPassword(RxAppCompatActivity activity, Subscriber<BaseModle<User>> subscriber, String mobile, String password) {
        // compose(bindToLifecycle()) ties the subscription to the activity, so the subscriber is
        // unsubscribed at the matching lifecycle event instead of reaching a finished screen.
        ApiClient.getApiService()
                .login(mobile, password)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    @Override
    public void loginById(RxAppCompatActivity activity, Subscriber<BaseModle<User>> subscriber, int userId) {
        // Fetches the user detail by id through getUserDetail, the same call
        // ProfileModelImpl.getUserInfo makes.
        ApiClient.getApiService()
                .getUserDetail(userId)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    @Override
    public void loginByPlatform(RxAppCompatActivity activity, int type, String openId, Subscriber<BaseModle<User>> subscriber) {
        // type and openId are forwarded unchanged to loginOther; LoginPresenter reads openId from
        // the platform's stored user id.
        ApiClient.getApiService()
                .loginOther(type, openId)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void loginByMobile(RxAppCompatActivity activity, String mobile, Subscriber<BaseModle<User>> subscriber) {
        // Sends only the mobile number to loginDuia, with no password or code.
        ApiClient.getApiService()
                .loginDuia(mobile)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
