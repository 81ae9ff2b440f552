/*
 * Lists the strip's overflow entries as popup rows, each holding one title. Naming goes through
 * NavigatAdapter.labelOf, so a function code added there also gets its name in the popup.
 */
package com.evdanix.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdanix.video.base.BaseRecyclerAdapter;
import com.evdanix.video.bean.NavigatEntity;

/**
 * Rows of the overflow popup of the function strip, named like the strip's entries.
 */
public class PopupNavigatAdapter extends BaseRecyclerAdapter<NavigatEntity, PopupNavigatAdapter.PopupHolder> {

    public PopupNavigatAdapter(Context context) {
        super(context);
    }

    @Override
    public PopupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopupHolder(inflater.inflate(R.layout.item_video_function_pop, parent, false));
    }

    @Override
    protected void bindItem(PopupHolder holder, int position) {
        holder.titleView.setText(NavigatAdapter.labelOf(items.get(position)));
    }

    static class PopupHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        PopupHolder(View itemView) {
            super(itemView);
            // Same view id as the strip cell, but it is looked up in the popup's own row layout.
            titleView = (TextView) itemView.findViewById(R.id.tv_function_title);
        }
    }
}
