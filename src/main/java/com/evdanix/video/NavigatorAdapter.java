/*
 * Binds navigator tabs into cells that hold a title and an underline, and marks the chosen tab
 * from each entity's select flag. The adapter only reads select. Whoever handles taps must set it
 * on one entity, clear it on the others and rebind, otherwise several tabs light up together.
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
 * Tabs of the content navigator above the pager: the video list (101), the lecture notes (102)
 * and the answer page (classify 2). The selected tab is highlighted.
 */
public class NavigatorAdapter extends BaseRecyclerAdapter<NavigatEntity, NavigatorAdapter.NavigatorHolder> {

    /**
     * Kept because bindItem needs the resources to look up its two colours.
     */
    private Context context;

    public NavigatorAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public NavigatorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NavigatorHolder(inflater.inflate(R.layout.item_video_navigator, parent, false));
    }

    @Override
    protected void bindItem(NavigatorHolder holder, int position) {
        NavigatEntity entity = items.get(position);
        holder.titleView.setText(labelOf(entity));
        if (entity.isSelect()) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.navigat_title_sel_tv_color));
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.videolist_section_name_tv_color));
            // INVISIBLE rather than GONE keeps the underline's space, so a cell's size does not
            // change with selection.
            holder.lineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any entity that is neither a URL nor the lecture-notes code gets the video label, so an
     * unknown content code never shows its raw text here.
     */
    private String labelOf(NavigatEntity entity) {
        if (entity.getClassify() == 2) {
            return "答疑";
        }
        if (VideoConstants.functionCodeLectureNotes.equals(entity.getContent())) {
            return "讲义";
        }
        return "视频";
    }

    static class NavigatorHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View lineView;

        NavigatorHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_navigator_title);
            lineView = itemView.findViewById(R.id.v_navigator_line);
        }
    }
}
