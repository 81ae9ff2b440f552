/*
 * Recycler adapter whose items are head image URL strings, one per item_stu_head row, each row
 * holding a single SimpleDraweeView.
 */
package com.torvofen.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.R;
import com.torvofen.app.base.BaseRecyclerAdapter;
import com.torvofen.app.util.SystemUtil;

public class StudentHeadAdapter extends BaseRecyclerAdapter<String, RecyclerView.ViewHolder> {

    public StudentHeadAdapter(Context context) {
        super(context);
    }
    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates StudentHeadHolder.
        StudentHeadHolder headHolder = (StudentHeadHolder) holder;
        headHolder.headImage.setImageURI(items.get(position));
        // The same URL then also goes through SystemUtil.loadImage with 50 and 50 for the same
        // view.
        SystemUtil.loadImage(items.get(position),headHolder.headImage,50,50);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StudentHeadHolder(inflate(R.layout.item_stu_head, parent));
    }

    private class StudentHeadHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView headImage;
        public StudentHeadHolder(View itemView) {
            super(itemView);
            headImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_stu_head);
        }
    }
}
