/*
 * Lists the user's notices in a RecyclerView and pages through them with NoticePresenter, which
 * answers through the NoticeContract.NoticeView callbacks showNotices and showEmpty. The
 * BaseFragment hooks build the list, create the presenter, request page 1 and wire scrolling and
 * taps. initListener reads layoutManager and adapter, and initData reads presenter, so initView
 * and initPresenter must already have run. recyclerView and emptyView are assigned only by
 * NotificationFragment_.
 */
package com.torvofen.app.fragment.me;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.activity.WebActivity_;
import com.torvofen.app.adapter.NoticeAdapter;
import com.torvofen.app.base.BaseFragment;
import com.torvofen.app.base.BaseRecyclerAdapter;
import com.torvofen.app.bean.NoticeBean;
import com.torvofen.app.customview.EndlessScrollListener;
import com.torvofen.app.fragment.me.noticepresenter.NoticePresenter;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.MessageManager;

import java.util.ArrayList;

/**
 * The notices tab of the message center: the user's notices a page at a time, the next page
 * once the list is scrolled to its end. Tapping a notice marks it read and opens its content.
 */
public class NotificationFragment extends BaseFragment implements NoticeContract.NoticeView {

    /** notices per page */
    static final int PAGE_SIZE = 10;

    /**
     * Assigned by NotificationFragment_.onViewChanged; in a plain NotificationFragment it stays
     * null.
     */
    RecyclerView recyclerView;

    TextView emptyView;

    NoticePresenter presenter;

    NoticeAdapter adapter;

    LinearLayoutManager layoutManager;

    @Override
    protected void initView() {
        // Kept in a field because the EndlessScrollListener in initListener needs the same manager
        // to see when the last row comes into view.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initPresenter() {
        presenter = new NoticePresenter(context, this);
    }

    @Override
    protected void initData() {
        // With append false, page 1 replaces whatever the adapter holds. The user id is read at
        // call time, so the request goes out for whoever is signed in now.
        presenter.requestNotices(this, 1, PAGE_SIZE, UserManager.getInstance().getUserId(), false);
    }

    @Override
    protected void initListener() {
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // currentPage is counted by EndlessScrollListener. append true makes showNotices
                // add the result after the rows already shown instead of replacing them.
                presenter.requestNotices(NotificationFragment.this, currentPage, PAGE_SIZE,
                        UserManager.getInstance().getUserId(), true);
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The cast assumes every adapter item is a NoticeBean.
                openNotice((NoticeBean) adapter.getItem(position));
            }
        });
    }

    void openNotice(NoticeBean notice) {
        // The notice is marked read in two places: on the server through the presenter, and in
        // MessageManager's local store under its id as a string, so id 42 is saved as "42".
        presenter.markNoticeRead(this, notice.getId());
        MessageManager.saveReadMessage(context, notice.getId() + "");
        Intent intent = new Intent(context, WebActivity_.class);
        intent.putExtra(WebActivity_.TITLE_EXTRA, getString(R.string.msg_tab_notification));
        // The notice's content is passed as the URL that WebActivity_ loads, under the notices tab
        // title.
        intent.putExtra(WebActivity_.URL_EXTRA, notice.getContent());
        startActivity(intent);
    }

    @Override
    public void showNotices(ArrayList<NoticeBean> notices, boolean append) {
        if (append) {
            // The page is added into the adapter's own list and every row is redrawn. An empty
            // page adds nothing but still hides the empty view.
            adapter.getItems().addAll(notices);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(notices);
        }
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        // The empty text and the list are never visible together: each callback shows one and
        // hides the other.
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
