/*
 * Turns the notice model's replies into calls on NoticeView. The constructor keeps the view and
 * creates its own NoticeModelImpl. requestNotices and markNoticeRead each hand the model an
 * ApiSubscriber whose callbacks decide what the view sees, and those callbacks run on the main
 * thread because the model observes there.
 */
package com.torvofen.app.fragment.me.noticepresenter;

import android.content.Context;

import com.torvofen.app.R;
import com.torvofen.app.base.BasePresenter;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.NoticeBean;
import com.torvofen.app.bean.NoticeReadBean;
import com.torvofen.app.fragment.me.NoticeContract;
import com.torvofen.app.fragment.me.notice.NoticeModelImpl;
import com.torvofen.app.http.ApiSubscriber;
import com.torvofen.app.util.Logger;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.util.ArrayList;

public class NoticePresenter extends BasePresenter {
    public NoticeContract.NoticeView view;
    public NoticeContract.NoticeModel model;

    public NoticePresenter(Context context, NoticeContract.NoticeView view) {
        super(context);
        this.view = view;
        model = new NoticeModelImpl();
    }

    /**
     * append is passed unchanged to showNotices, while page decides whether an empty reply counts
     * as an empty list.
     */
    public void requestNotices(final RxFragment rxFragment,final int page, int perPage, int userId,final boolean append) {
       model.requestNotices(rxFragment, new ApiSubscriber<BaseModle<ArrayList<NoticeBean>>>(context,false) {

           @Override
           public void onSuccess(BaseModle<ArrayList<NoticeBean>> t) {
               // A null or empty list shows the empty state only for page 1. An empty page 1 calls
               // showEmpty, while an empty page 3 (past the last notice) calls nothing, so the
               // notices already shown stay.
               if(t.getResInfo()!=null && t.getResInfo().size()>0){
                   view.showNotices(t.getResInfo(),append);
               }else{
                   if(page==1){
                       view.showEmpty();
                   }
               }
           }

           @Override
           public void onStateError(BaseModle<ArrayList<NoticeBean>> t) {
               // The server's state message is shown to the user as it arrives.
               view.showMessage(t.getStateInfo());
           }

           @Override
           public void onException(Throwable e, BaseModle<ArrayList<NoticeBean>> t) {

           }

           @Override
           public void onEmpty(BaseModle<ArrayList<NoticeBean>> t) {

           }

           @Override
           public void onNoAddress() {
               // Uses the context held by BasePresenter to get the localized no-network text.
               view.showMessage(NoticePresenter.this.context.getString(R.string.no_network));
           }

           @Override
           public void onCompleted() {

           }
        }, page, perPage, userId);
    }

    /**
     * Sends the read mark for notice id; the view is never told the outcome, which is only logged.
     */
    public void markNoticeRead(RxFragment rxFragment, int id){
        model.requestNoticeRead(rxFragment, new ApiSubscriber<BaseModle<NoticeReadBean>>(context,false) {
            @Override
            public void onSuccess(BaseModle<NoticeReadBean> t) {
                if(t.getResInfo().isResult()){
                    Logger.debug("NoticeRead", "success");
                }else{
                    Logger.debug("NoticeRead", "false");
                }
            }

            @Override
            public void onStateError(BaseModle<NoticeReadBean> t) {

            }

            @Override
            public void onException(Throwable e, BaseModle<NoticeReadBean> t) {

            }

            @Override
            public void onEmpty(BaseModle<NoticeReadBean> t) {

            }

            @Override
            public void onNoAddress() {

            }

            @Override
            public void onCompleted() {

            }
        },id);
    }

}
