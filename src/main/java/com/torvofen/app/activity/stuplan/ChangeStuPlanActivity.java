/*
 * Shows the user's study plans in a list and turns each user action into a presenter request:
 * tapping an item switches the plan, the delete action removes it, and the add button first checks
 * whether another plan may be created. The presenter answers through the View callbacks below,
 * which update the adapter's items and the current plan id on the UserManager user. When the
 * current plan changes or no plans remain, a PlanCurrentBean is posted on EventBus.
 */
package com.torvofen.app.activity.stuplan;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.adapter.ChangeStuPlanAdapter;
import com.torvofen.app.activity.customstuplan.CustomStuPlanActivity_;
import com.torvofen.app.activity.customstuplan.SJNCustomStuPlanActivity_;
import com.torvofen.app.activity.stuplan.plan.ChangeStuPlanPresenter;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.base.BaseRecyclerAdapter;
import com.torvofen.app.bean.ChangeStuPlanListBean;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.bean.PlanValidateBean;
import com.torvofen.app.bean.User;
import com.torvofen.app.customview.SpaceItemDecoration;
import com.torvofen.app.util.PlanLimitDialog;
import com.torvofen.app.util.Logger;
import com.torvofen.app.user.UserManager;

import com.jakewharton.rxbinding.view.RxView;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

import java.util.ArrayList;

/**
 * Screen listing the user's study plans. Switch, delete and add go through the presenter, and each
 * result returns through one of the StuPlanContract.View callbacks.
 */
public class ChangeStuPlanActivity extends BaseActivity implements StuPlanContract.View {

    LinearLayout backLayout;
    TextView titleView;
    RecyclerView recyclerView;
    Button addButton;

    ChangeStuPlanPresenter presenter;
    ChangeStuPlanAdapter adapter;

    private String TAG = "ChangeStuPlanActivity";

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_change_stu_plan);
        titleView.setText("编辑学习计划");
    }

    @Override
    protected void initPresenter() {
        presenter = new ChangeStuPlanPresenter(this, this);
    }

    @Override
    public void initViews() {
        adapter = new ChangeStuPlanAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(5));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 发出请求，请求数据
        Logger.log(TAG, "请求列表");
        // The list is reloaded on every resume, so a plan added on the custom plan screen appears
        // when the user comes back here.
        presenter.loadPlanList(this, UserManager.getInstance().getUserId());
    }

    @Override
    public void initListeners() {
        RxView.clicks(backLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void param) {
                finish();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The position is passed along so onPlanSwitched can find the item again, which
                // assumes the adapter's list has not been replaced before the answer arrives.
                presenter.switchPlan(ChangeStuPlanActivity.this, adapter.getItems().get(position).getId(), position);
            }
        });

        adapter.setOnDeleteListener(new ChangeStuPlanAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position, ChangeStuPlanListBean planItem) {
                presenter.removePlan(ChangeStuPlanActivity.this, planItem.getId(), position);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current time in milliseconds is sent as the key, for example
                // "1700000000000".
                presenter.validatePlan(ChangeStuPlanActivity.this, UserManager.getInstance().getUserId(), System.currentTimeMillis() + "");
            }
        });
    }

    @Override
    public void showPlanList(ArrayList<ChangeStuPlanListBean> planList) {
        // With no plans left, subscribers are told the current plan changed and the screen closes
        // instead of showing an empty list.
        if (planList == null || planList.size() < 1) {
            EventBus.getDefault().post(new PlanCurrentBean());
            finish();
            return;
        }
        User user = UserManager.getInstance().getUser();
        Logger.log(TAG, "设置列表");
        adapter.setItems(planList);
        // If the user has no current plan (id 0), the last plan in the list is made current. For
        // example, with plans 4, 7 and 9, autoSetPlan is called with 9.
        if (user.getPlanId() == 0 && planList.size() > 0) {
            Logger.log(TAG, "设置当前计划");
            presenter.autoSetPlan(this, planList.get(planList.size() - 1).getId());
        }
    }

    @Override
    public void onPlanValidated(PlanValidateBean planValidator) {
        // isExists() true means another plan may be added. Otherwise the limit dialog is shown and
        // no screen opens.
        if (planValidator.isExists()) {
            Intent intent;
            if (getPackageName().equals("com.shejiniu.app")) {
                intent = new Intent(ChangeStuPlanActivity.this, SJNCustomStuPlanActivity_.class);
            } else {
                intent = new Intent(ChangeStuPlanActivity.this, CustomStuPlanActivity_.class);
            }
            // False because this is not the user's first plan.
            intent.putExtra(CustomStuPlanActivity_.IS_FIRST_ADD_STU_PLAN_EXTRA, false);
            startActivity(intent);
        } else {
            PlanLimitDialog.showPlanLimitDialog(ChangeStuPlanActivity.this);
        }
    }

    @Override
    public void onPlanDeleted(PlanValidateBean planValidator, int position) {
        if (planValidator.isExists()) {
            // This must be checked before the reload below, while position still points at the
            // deleted item. Resetting the plan id to 0 makes the next showPlanList choose a new
            // current plan.
            if (adapter.getItems().get(position).isCheck()) {
                // 此计划为当前计划
                User user = UserManager.getInstance().getUser();
                user.setPlanId(0);
                UserManager.getInstance().refreshUser(user);
            }
            presenter.loadPlanList(ChangeStuPlanActivity.this, UserManager.getInstance().getUserId());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlanSwitched(int position) {
        showMessage("已经切换成" + adapter.getItems().get(position).getDescribe() + "学习计划。");

        // All check flags are cleared first, so only the newly switched plan stays marked.
        for (ChangeStuPlanListBean plan : adapter.getItems()) {
            plan.setCheck(false);
        }
        User user = UserManager.getInstance().getUser();
        user.setPlanId(adapter.getItems().get(position).getId());
        UserManager.getInstance().refreshUser(user);
        adapter.getItems().get(position).setCheck(true);
        adapter.notifyDataSetChanged();

        EventBus.getDefault().post(new PlanCurrentBean());
    }

    @Override
    public void onCurrentPlanSet(int planId) {
        Logger.log(TAG, "设置当前计划成功");
        EventBus.getDefault().post(new PlanCurrentBean());
        User user = UserManager.getInstance().getUser();
        user.setPlanId(planId);
        UserManager.getInstance().refreshUser(user);
        adapter.notifyDataSetChanged();
    }
}
