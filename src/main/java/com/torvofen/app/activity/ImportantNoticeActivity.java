/*
 * Shows the notice image passed in the intent and records the notice as shown. Tapping the image
 * records it as read, opens its content in WebActivity_ and closes this screen, while the close
 * image only finishes. The public static isShowing flag is true from initView until onDestroy.
 */
package com.torvofen.app.activity;

import android.content.Intent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.R;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.bean.NoticeBean;
import com.torvofen.app.util.MessageManager;

/**
 * 重要通知界面
 */
public class ImportantNoticeActivity extends BaseActivity {

    SimpleDraweeView closeImage;

    SimpleDraweeView noticeImage;

    NoticeBean notice;
    /**
     * Set to true in initView and to false in onDestroy, before super.onDestroy.
     */
    public static boolean isShowing = false;

    @Override
    public void initView() {
        setContentView(R.layout.activity_important_notice);
        isShowing = true;
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void onDestroy() {
        isShowing = false;
        super.onDestroy();
    }

    @Override
    public void initData() {
        // The intent must carry a NoticeBean under key_noticebean. The id is stored as its decimal
        // text, so id 12 is saved as "12".
        notice = (NoticeBean) getIntent().getSerializableExtra("key_noticebean");
        noticeImage.setImageURI(notice.getImgUrl());
        MessageManager.saveShownMessage(this, notice.getId() + "");
    }

    @Override
    public void initListeners() {
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noticeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded as read before leaving; finish() afterwards takes this screen off the
                // back stack.
                MessageManager.saveReadMessage(ImportantNoticeActivity.this, notice.getId() + "");
                Intent intent = new Intent(ImportantNoticeActivity.this, WebActivity_.class);
                intent.putExtra(WebActivity_.TITLE_EXTRA, "通知");
                // The notice content is passed to WebActivity_ as its URL extra.
                intent.putExtra(WebActivity_.URL_EXTRA, notice.getContent());
                startActivity(intent);
                finish();
            }
        });
    }
}
