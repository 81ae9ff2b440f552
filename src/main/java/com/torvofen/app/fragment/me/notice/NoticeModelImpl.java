package com.torvofen.app.fragment.me.notice;

import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.NoticeBean;
import com.torvofen.app.bean.NoticeReadBean;
import com.torvofen.app.fragment.me.NoticeContract;
import com.torvofen.app.http.ApiClient;
import com.trello.rxlifecycle.components.support.RxFragment;

import f.j_2;

import java.util.ArrayList;

/**
 * Each request hands its result straight to the caller's subscriber. No response handling happens
 * in this class.
 */
public class NoticeModelImpl implements NoticeContract.NoticeModel {
    @Override
    public void requestNotices(RxFragment rxFragment, j_2<BaseModle<ArrayList<NoticeBean>>> subscriber, int page, int perPage, int type) {
        // The chain is tied to rxFragment and ends by subscribing the given subscriber. Nothing
        // runs until that last call.
        ApiClient.getApiService().getNotices(page, perPage, type)
                .a(rxFragment.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(subscriber);
    }

    @Override
    public void requestNoticeRead(RxFragment rxFragment, j_2<BaseModle<NoticeReadBean>> subscriber,int id) {
        // Same chain as requestNotices; only the endpoint and its argument differ.
        ApiClient.getApiService().readNotice(id)
                .a(rxFragment.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(subscriber);
    }
}
