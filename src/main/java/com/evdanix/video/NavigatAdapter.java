/*
 * Binds NavigatEntity items into the single title view of each strip cell, with the text chosen by
 * labelOf. labelOf is static so PopupNavigatAdapter names its overflow rows the same way, which
 * keeps the strip and the popup consistent.
 */
package com.evdanix.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdanix.video.base.BaseRecyclerAdapter;
import com.evdanix.video.bean.NavigatEntity;
import com.evdanix.video.config.VideoConstants;

/**
 * Entries of the function strip under the player. An entry with classify 2 opens a chat page; the
 * others are named by their function code.
 */
public class NavigatAdapter extends BaseRecyclerAdapter<NavigatEntity, NavigatAdapter.FunctionHolder> {

    public NavigatAdapter(Context context) {
        super(context);
    }

    @Override
    public FunctionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FunctionHolder(inflater.inflate(R.layout.item_video_function, parent, false));
    }

    @Override
    protected void bindItem(FunctionHolder holder, int position) {
        holder.titleView.setText(labelOf(items.get(position)));
    }

    /**
     * The name shown for a function entry, shared with the overflow popup.
     */
    public static String labelOf(NavigatEntity entity) {
        // Classify is checked before content, so every URL entry gets the chat label whatever its
        // content holds. QQChatActivity uses the same text as its bar title.
        if (entity.getClassify() == 2) {
            return "在线咨询";
        }
        String code = entity.getContent();
        if (VideoConstants.functionCodeConsult.equals(code)) {
            return "咨询";
        } else if (VideoConstants.functionCodeVip.equals(code)) {
            return "会员";
        } else if (VideoConstants.functionCodeComplain.equals(code)) {
            return "投诉";
        } else if (VideoConstants.functionCodeDownload.equals(code)) {
            return "下载";
        } else if (VideoConstants.functionCodeShare.equals(code)) {
            return "分享";
        }
        // A function code that matches none of the constants is shown as the raw code itself.
        return code;
    }

    static class FunctionHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        FunctionHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_function_title);
        }
    }
}
