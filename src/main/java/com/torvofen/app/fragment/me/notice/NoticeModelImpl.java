/*
 * Sends the two notice API calls and hands their replies to the given Subscriber. Both methods
 * build the same chain: the service call is bound to the fragment's lifecycle, runs on the IO
 * scheduler and is observed on the Android main thread, so subscriber callbacks may touch views
 * directly.
 */
package com.torvofen.app.fragment.me.notice;

import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.NoticeBean;
import com.torvofen.app.bean.NoticeReadBean;
import com.torvofen.app.fragment.me.NoticeContract;
import com.torvofen.app.http.ApiClient;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;

public class NoticeModelImpl implements NoticeContract.NoticeModel {
    @Override
    public void requestNotices(RxFragment rxFragment, Subscriber<BaseModle<ArrayList<NoticeBean>>> subscriber, int page, int perPage, int userId) {
        ApiClient.getApiService().getNotices(page, perPage, userId)
                .compose(rxFragment.<BaseModle<ArrayList<NoticeBean>>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void requestNoticeRead(RxFragment rxFragment, Subscriber<BaseModle<NoticeReadBean>> subscriber,int id) {
        ApiClient.getApiService().readNotice(id)
                .compose(rxFragment.<BaseModle<NoticeReadBean>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
