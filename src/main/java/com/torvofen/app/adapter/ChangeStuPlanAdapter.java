/*
 * Binds a list of study plans, highlighting the plan that is checked or matches the current user's
 * plan id, and shows a completion badge for finished plans. Tapping the badge opens a web page for
 * that plan in WebActivityNoTitle_, and tapping delete asks for confirmation before handing the
 * position and item to the registered OnDeleteListener. Deletion is not performed here: a
 * confirmed delete only calls the listener.
 */
package com.torvofen.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.activity.WebActivityNoTitle_;
import com.torvofen.app.base.BaseRecyclerAdapter;
import com.torvofen.app.bean.ChangeStuPlanListBean;
import com.torvofen.app.bean.User;
import com.torvofen.app.customview.DialogUtils;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.Logger;

/**
 * 学习计划列表
 */

public class ChangeStuPlanAdapter extends BaseRecyclerAdapter<ChangeStuPlanListBean, RecyclerView.ViewHolder> {

    /**
     * Receives confirmed deletions; when null, a confirmed delete has no effect.
     */
    public OnDeleteListener deleteListener;

    public ChangeStuPlanAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder vh, int position) {
        bindPlan((PlanViewHolder) vh, position);
    }

    protected void bindPlan(PlanViewHolder vh, final int position) {
        final ChangeStuPlanListBean item = getItems().get(position);
        User user = UserManager.getInstance().getUser();
        // A plan id of 0 never matches; a match only sets the checked flag and never clears it, so
        // an item once checked stays checked on every later bind.
        if(user.getPlanId() != 0 && user.getPlanId() == item.getId()){
            item.setCheck(true);
        }
        // Both branches set all four styled views, so a recycled row never keeps the other state's
        // colours or icons.
        if(item.isCheck()){
            vh.nameText.setTextColor(context.getResources().getColor(R.color.white));
            vh.layout.setBackgroundResource(R.drawable.shape_change_stu_plan_select_bg);
            vh.stateIcon.setBackgroundResource(R.mipmap.xxjh_bjxxjh_zzxd);
            vh.finishIcon.setImageResource(R.mipmap.xxjh_bjxxjh_zzxd_wcbq);
        }else{
            vh.nameText.setTextColor(context.getResources().getColor(R.color.rh_color16));
            vh.layout.setBackgroundResource(R.drawable.shape_change_stu_plan_bg);
            vh.stateIcon.setBackgroundResource(R.mipmap.xxjh_bjxxjh_fzzxd);
            vh.finishIcon.setImageResource(R.mipmap.xxjh_bjxxjh_wcbq);
        }
        // isState decides only visibility; the badge image itself was chosen above from the
        // checked state.
        if(item.isState()){
            vh.finishIcon.setVisibility(View.VISIBLE);
        }else{
            vh.finishIcon.setVisibility(View.GONE);
        }
        vh.finishIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivityNoTitle_.class);
                // Built from the H5 base URL plus the current user and this plan, e.g. user 7 and
                // plan 12 append plan_completed.html?userId=7&planId=12 to the base.
                String url = ApiClient.getH5Url() + "plan_completed.html?userId=" + UserManager.getInstance().getUserId() + "&planId=" + item.getId();
                Logger.log("url_plan_completed", url);
                intent.putExtra(WebActivityNoTitle_.URL_EXTRA, url);
                context.startActivity(intent);
            }
        });
        // Concatenating with an empty string turns a null description into the text null instead
        // of failing.
        vh.nameText.setText(""+item.getDescribe());
        vh.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm callback forwards the position captured when this row was bound,
                // together with the item, to the listener; cancel does nothing.
                DialogUtils.createDialog(context, "确认删除学习计划？", "删除后可从电脑端恢复此学习计划", false,
                        new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                if(deleteListener != null){
                                    deleteListener.onDelete(position, item);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        }).show();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlanHolder(parent, viewType);
    }

    public PlanViewHolder createPlanHolder(ViewGroup parent, int viewType) {
        return new PlanViewHolder(inflate(R.layout.item_change_stu_plan, parent));
    }

    public class PlanViewHolder extends RecyclerView.ViewHolder {


        public TextView deleteButton;
        public TextView nameText;
        public ImageView stateIcon;
        public RelativeLayout layout;
        public ImageView finishIcon;

        public PlanViewHolder(View view) {
            super(view);
            deleteButton = (TextView) view.findViewById(R.id.tv_delete);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            stateIcon = (ImageView) view.findViewById(R.id.iv_state_icon);
            layout = (RelativeLayout) view.findViewById(R.id.rl_layout);
            finishIcon = (ImageView) view.findViewById(R.id.iv_finish_icon);
        }
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener){
        this.deleteListener = deleteListener;
    }

    public interface OnDeleteListener{
        void onDelete(int position, ChangeStuPlanListBean item);
    }
}
