/*
 * Dropdown list for the function entries past the fragment's strip, opened by FunctionFragment's
 * more button. Item taps follow the fragment's dispatch for classify 2 (open QQChatActivity) and
 * for the classify 1 download, share and consult codes, but have no complain branch. Every tap
 * closes the popup afterwards. The context must be a VideoPlayActivity for the download and share
 * entries, because it is cast to one.
 */
package com.evdanix.video.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evdanix.video.PopupNavigatAdapter;
import com.evdanix.video.QQChatActivity;
import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.base.BaseRecyclerAdapter;
import com.evdanix.video.bean.NavigatEntity;
import com.evdanix.video.config.VideoConstants;
import com.evdanix.video.utils.DensityUtils;
import com.evdanix.video.utils.VideoUtils;

import java.util.List;

public class FunctionPopupWindow extends PopupWindow{
    private View contentView;
    private PopupNavigatAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;

    /**
     * The list is shown as given and is read again by position on each tap, so it must not change
     * while the popup is in use.
     */
    public FunctionPopupWindow(final Context context, final List<NavigatEntity > navigates) {
        super(context);
        this.context=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_function, null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_functionpop);

        adapter = new PopupNavigatAdapter(context);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager

        );
        recyclerView.setAdapter(adapter);
        adapter.setItems(navigates);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(navigates.get(position).getClassify()==2){
                    Intent intent=new Intent(context, QQChatActivity.class);
                    intent.putExtra("qqUrl",navigates.get(position).getContent());
                    context.startActivity(intent);
                }else if(navigates.get(position).getClassify()==1){
                    if(navigates.get(position).getContent().equals(VideoConstants.functionCodeDownload)){
                        ((VideoPlayActivity)context).openDownloadPopup();
                    }else if(navigates.get(position).getContent().equals(VideoConstants.functionCodeShare)){
                        VideoUtils.getInstance().sendShareBroadcast(context, 3, ((VideoPlayActivity) context).videoName, ((VideoPlayActivity) context).coverUrl, ((VideoPlayActivity) context).lectureId, ((VideoPlayActivity) context).courseId, ((VideoPlayActivity) context).skuId, VideoUtils.getInstance().getAppType(context));
                    }else if(navigates.get(position).getContent().equals(VideoConstants.functionCodeConsult)){
                        //跳转到咨询页面
                        VideoUtils.getInstance().sendBroadcastWithVideo(context,5,null,null);
                    }
                }
                // Runs for every tap, including entries whose classify or code matches no branch.
                dismiss();
            }
        });

        setContentView(contentView);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        // FunctionFragment reads this fixed width through getWidth to centre the popup over its
        // icon.
        setWidth(DensityUtils.dp2px(context,140));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take touches and the back key; with outside touch enabled and a
        // background set, a tap outside closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        // Returning false passes every touch on to the popup's normal handling.
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }
}
