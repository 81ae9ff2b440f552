/*
 * Sends the logout request for a user id and hands the response to the given subscriber.
 */
package com.torvofen.app.activity.me.model;

import com.torvofen.app.activity.me.LogoutContract;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.LogoutBean;
import com.torvofen.app.http.ApiClient;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LogoutModelImpl implements LogoutContract.LogoutModel {
    @Override
    public void logout(RxAppCompatActivity activity, Subscriber<BaseModle<LogoutBean>> subscriber, String user_id) {
        // bindToLifecycle ties the subscription to the activity so it is dropped when the activity
        // ends; the call runs on an io thread and results arrive on the main thread.
        ApiClient.getApiService().logout(user_id)
                .compose(activity.<BaseModle<LogoutBean>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
