/*
 * Binds notification items from BaseRecyclerAdapter's item list into rows showing a cover image, a
 * creation date and a title. Each item is cast to NoticeBean at bind time, so the list must hold
 * only that type.
 */
package com.torvofen.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.R;
import com.torvofen.app.base.BaseRecyclerAdapter;
import com.torvofen.app.bean.NoticeBean;
import com.torvofen.app.util.DateUtils;

import java.util.Date;

public class NoticeAdapter extends BaseRecyclerAdapter {

    public NoticeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder vh, int position) {
        bindNotice((NoticeViewHolder) vh, position);
    }

    protected void bindNotice(NoticeViewHolder vh, int position) {
        NoticeBean item = (NoticeBean) getItems().get(position);
        // The URL string goes straight to the drawee's string overload of setImageURI, without the
        // UriUtils parsing used elsewhere.
        vh.coverImage.setImageURI(item.getImgUrl());
        // createTime is read as milliseconds since the epoch and shown as a year-month-day date
        // string.
        vh.timeText.setText(DateUtils.formatDate(new Date(item.getCreateTime()), "yyyy-MM-dd"));
        vh.titleText.setText(item.getTitle());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNoticeHolder(parent, viewType);
    }

    public NoticeViewHolder createNoticeHolder(ViewGroup parent, int viewType) {
        return new NoticeViewHolder(inflate(R.layout.item_notification, parent));
    }

    /**
     * The holder resolves its views once at creation, so each bind only sets content.
     */
    public class NoticeViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        SimpleDraweeView coverImage;
        TextView titleText;
        RelativeLayout readMoreLayout;

        public NoticeViewHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.tv_notification_time);
            coverImage = (SimpleDraweeView) view.findViewById(R.id.iv_text_bg);
            titleText = (TextView) view.findViewById(R.id.tv_notific_title);
            readMoreLayout = (RelativeLayout) view.findViewById(R.id.rl_read_more);
        }
    }
}
