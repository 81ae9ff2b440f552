/*
 * Mediates between the plan screen's view and a remote repository for three operations: listing
 * plans, creating a plan from user, direction, industry and position ids, and switching the
 * current plan. Each public method first shows a loading indicator on the view, then hands the
 * repository an anonymous ApiSubscriber whose overridden callbacks forward to local handle
 * methods. Every outcome path except onCompleted ends by dismissing the indicator, which keeps
 * each show paired with a dismiss. The context given to the superclass is reused for the
 * subscribers and for string resources.
 */
package com.torvofen.app.activity.customstuplan.presenter;

import android.content.Context;

import com.torvofen.app.R;
import com.torvofen.app.activity.customstuplan.PlanContract;
import com.torvofen.app.activity.customstuplan.remote.PlanRemoteRepository;
import com.torvofen.app.base.BasePresenter;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.ListPlanItemBean;
import com.torvofen.app.bean.PlanCreateBean;
import com.torvofen.app.bean.PlanValidateBean;
import com.torvofen.app.http.ApiSubscriber;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;

public class PlanPresenter extends BasePresenter {

    PlanContract.View view;
    PlanContract.Repository repository;

    public PlanPresenter(Context context, PlanContract.View view) {
        super(context);
        this.view = view;
        // Always the remote implementation; no other code here assigns this field.
        this.repository = new PlanRemoteRepository();
    }

    /**
     * Shows the loading indicator and fetches the plan list. Only handleSuccess passes data to the
     * view; state errors toast the server's stateInfo, while exceptions and empty results just
     * clear the indicator.
     */
    public void loadPlans(RxAppCompatActivity rxAppCompatActivity) {
        view.showLoading("加载中");
        repository.getPlanList(rxAppCompatActivity, new ApiSubscriber<BaseModle<ArrayList<ListPlanItemBean>>>(context, false) {
            @Override
            public void onSuccess(BaseModle<ArrayList<ListPlanItemBean>> arrayListBaseModle) {
                handleSuccess(arrayListBaseModle);
            }

            @Override
            public void onException(Throwable e, BaseModle<ArrayList<ListPlanItemBean>> arrayListBaseModle) {
                handleException(e, arrayListBaseModle);
            }

            @Override
            public void onStateError(BaseModle<ArrayList<ListPlanItemBean>> arrayListBaseModle) {
                handleStateError(arrayListBaseModle);
            }

            @Override
            public void onEmpty(BaseModle<ArrayList<ListPlanItemBean>> arrayListBaseModle) {
                handleEmpty(arrayListBaseModle);
            }

            @Override
            public void onNoAddress() {
                // Only this operation toasts the no_network string when there is no address;
                // createPlan and setCurrentPlan merely dismiss the indicator in that case.
                view.dismissLoading();
                view.showToast(PlanPresenter.this.context.getResources().getString(R.string.no_network));
            }

            // The loading indicator is cleared in each outcome handler, so nothing is needed here.
            @Override
            public void onCompleted() {

            }

            public void handleSuccess(BaseModle<ArrayList<ListPlanItemBean>> plans){
                // The raw resInfo list goes to the view before the indicator is hidden.
                view.showPlanList(plans.getResInfo());
                view.dismissLoading();
            }

            public void handleException(Throwable e,BaseModle<ArrayList<ListPlanItemBean>> plans){
                view.dismissLoading();
            }

            public void handleStateError(BaseModle<ArrayList<ListPlanItemBean>> plans){
                view.showToast(plans.getStateInfo());
                view.dismissLoading();
            }

            public void handleEmpty(BaseModle<ArrayList<ListPlanItemBean>> plans){
                view.dismissLoading();
            }
        });
    }

    /**
     * Forwards the four ids unchanged after the subscriber argument; the repository decides the
     * endpoint, using the variant without industry when industryId is 0.
     */
    public void createPlan(RxAppCompatActivity rxAppCompatActivity, int userId, int directionId, int industryId, int positionId) {
        view.showLoading("正在创建计划");
        repository.createPlan(rxAppCompatActivity, new ApiSubscriber<BaseModle<PlanCreateBean>>(context, false) {

            @Override
            public void onSuccess(BaseModle<PlanCreateBean> planCreateBeanBaseModle) {
                handleSuccess(planCreateBeanBaseModle);
            }

            @Override
            public void onException(Throwable e, BaseModle<PlanCreateBean> planCreateBeanBaseModle) {
                handleException(e, planCreateBeanBaseModle);
            }

            @Override
            public void onStateError(BaseModle<PlanCreateBean> planCreateBeanBaseModle) {
                handleStateError(planCreateBeanBaseModle);
            }

            @Override
            public void onEmpty(BaseModle<PlanCreateBean> planCreateBeanBaseModle) {
                handleEmpty(planCreateBeanBaseModle);
            }

            @Override
            public void onNoAddress() {
                view.dismissLoading();
            }

            @Override
            public void onCompleted() {

            }

            // A returned id of 0 means no plan was created: isExists separates a duplicate plan
            // from one with no content, and both show a tip and report failure. Any non-zero id,
            // e.g. 42, goes straight to onPlanCreated(42). The indicator is dismissed last on
            // every branch.
            public void handleSuccess(BaseModle<PlanCreateBean> planCreateBeanBaseModle) {
                if (planCreateBeanBaseModle.getResInfo().getId() == 0) {
                    if (planCreateBeanBaseModle.getResInfo().isExists())
                    {
                        view.showTip("创建计划重复！请重新制定计划！");
                        view.onPlanCreateFailed();
                    }
                    else
                    {
                        view.showTip("该计划暂无内容!请重新制定计划！");
                        view.onPlanCreateFailed();
                    }
                } else
                    view.onPlanCreated(planCreateBeanBaseModle.getResInfo().getId());
                view.dismissLoading();
            }

            public void handleException(Throwable e, BaseModle<PlanCreateBean> planCreateBeanBaseModle) {
                view.dismissLoading();

            }

            // A server state error also counts as a failed creation; the toast appends a prompt to
            // redo the plan to the server's stateInfo.
            public void handleStateError(BaseModle<PlanCreateBean> planCreateBeanBaseModle) {
                view.onPlanCreateFailed();
                view.showToast(planCreateBeanBaseModle.getStateInfo() + "请从新制定计划！");
                view.dismissLoading();
            }

            public void handleEmpty(BaseModle<PlanCreateBean> planCreateBeanBaseModle) {
                view.dismissLoading();
            }

        }, userId, directionId, industryId, positionId);
    }

    /**
     * Marks planId as the user's current plan; the repository adds the user id itself.
     */
    public void setCurrentPlan(RxAppCompatActivity mRxAppCompatActivity, int planId){
        view.showLoading("正在设置当前计划");
        repository.setCurrentPlan(mRxAppCompatActivity, new ApiSubscriber<BaseModle<PlanValidateBean>>(context,false) {
            @Override
            public void onSuccess(BaseModle<PlanValidateBean> planValidateBeanBaseModle) {
                handleSuccess(planValidateBeanBaseModle);
            }

            @Override
            public void onException(Throwable e, BaseModle<PlanValidateBean> planValidateBeanBaseModle) {
                handleException(e, planValidateBeanBaseModle);
            }

            @Override
            public void onStateError(BaseModle<PlanValidateBean> planValidateBeanBaseModle) {
                handleStateError(planValidateBeanBaseModle);
            }

            @Override
            public void onEmpty(BaseModle<PlanValidateBean> planValidateBeanBaseModle) {
                handleEmpty(planValidateBeanBaseModle);
            }

            @Override
            public void onNoAddress() {
                view.dismissLoading();
            }

            @Override
            public void onCompleted() {

            }

            // Success is judged only by a non-null resInfo; the bean's fields are never read, and
            // the id reported to the view is the planId captured from the method argument, not
            // taken from the response. A null resInfo falls back to toasting stateInfo.
            public void handleSuccess(BaseModle<PlanValidateBean> planValidateBeanBaseModle){
                if (planValidateBeanBaseModle.getResInfo() != null){
                    view.onCurrentPlanSet(planId);
                } else {
                    view.showToast(planValidateBeanBaseModle.getStateInfo());
                }
                view.dismissLoading();
            }

            public void handleException(Throwable e,BaseModle<PlanValidateBean> planValidateBeanBaseModle){
                view.dismissLoading();
            }

            public void handleStateError(BaseModle<PlanValidateBean> planValidateBeanBaseModle){
                view.showToast(planValidateBeanBaseModle.getStateInfo());
                view.dismissLoading();
            }

            public void handleEmpty(BaseModle<PlanValidateBean> planValidateBeanBaseModle){
                view.dismissLoading();
            }

        },planId);
    }

}
