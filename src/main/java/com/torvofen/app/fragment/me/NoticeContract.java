/*
 * Declares both sides of the notice feature. The view side receives a page of notices with an
 * append flag, or an empty signal. The model side sends the paged list request and the mark-read
 * request, and each delivers its result to a caller-supplied Subscriber tied to an RxFragment.
 */
package com.torvofen.app.fragment.me;

import com.torvofen.app.base.BaseView;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.NoticeBean;
import com.torvofen.app.bean.NoticeReadBean;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Subscriber;

import java.util.ArrayList;

public class NoticeContract {
    public interface NoticeView extends BaseView {
        public void showNotices(ArrayList<NoticeBean> notices, boolean append);
        void showEmpty();
    }

    public interface NoticeModel {
        public void requestNotices(RxFragment rxFragment, Subscriber<BaseModle<ArrayList<NoticeBean>>> subscriber,
                          int page, int perPage, int userId);

        public void requestNoticeRead(RxFragment rxFragment, Subscriber<BaseModle<NoticeReadBean>> subscriber, int id);


    }
}
