/*
 * Drives the student-plan screen. Each public method shows a loading message, sends one request
 * through the StuPlanContract.Model, and reports the outcome to the StuPlanContract.View. Every
 * request uses an anonymous ApiSubscriber whose on* callbacks hand off to local handle* methods.
 * Success passes the payload, or a caller value, to a view callback. State errors and empty
 * results toast the server's state text, a missing network toasts the no_network string, and an
 * exception only clears the loading indicator. switchPlan and autoSetPlan call the same model
 * method and differ only in which view callback they fire.
 */
package com.torvofen.app.activity.stuplan.plan;

import android.content.Context;

import com.torvofen.app.R;
import com.torvofen.app.activity.stuplan.StuPlanContract;
import com.torvofen.app.activity.stuplan.api.StuPlanModelImpl;
import com.torvofen.app.base.BasePresenter;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.ChangeStuPlanListBean;
import com.torvofen.app.bean.PlanValidateBean;
import com.torvofen.app.http.ApiSubscriber;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;

/**
 * 学习计划的加载、校验、移除与切换
 */
public class ChangeStuPlanPresenter extends BasePresenter {
    /**
     * Read by every subscriber at the moment its callback fires, not when the request starts.
     * Because the field is public and not final, assigning a new view sends the callbacks of
     * requests still in flight to that new view.
     */
    public StuPlanContract.View view;
    /**
     * Always set to a new StuPlanModelImpl by the constructor, which takes no model argument. Any
     * other implementation has to be assigned to this public field after construction.
     */
    public StuPlanContract.Model model;

    public ChangeStuPlanPresenter(Context context, StuPlanContract.View view) {
        super(context);
        this.view = view;
        this.model = new StuPlanModelImpl();
    }

    /**
     * 学员的计划列表
     */
    public void loadPlanList(RxAppCompatActivity appCompatActivity, int studentId) {
        // Every outcome handler below calls hideLoading, and onCompleted does nothing. So each
        // handler must keep its hideLoading call, or this message stays on screen.
        this.view.showLoading("加载中...");
        // studentId is passed after the subscriber and selects whose plans are fetched. Inside the
        // subscriber, the parameter named model hides the presenter's model field, so model there
        // means the response.
        model.fetchPlanList(appCompatActivity, new ApiSubscriber<BaseModle<ArrayList<ChangeStuPlanListBean>>>(this.context, false) {
            @Override
            public void onSuccess(BaseModle<ArrayList<ChangeStuPlanListBean>> model) {
                handleResult(model);
            }

            @Override
            public void onStateError(BaseModle<ArrayList<ChangeStuPlanListBean>> model) {
                handleStateError(model);
            }

            @Override
            public void onException(Throwable e, BaseModle<ArrayList<ChangeStuPlanListBean>> model) {
                handleException(e, model);
            }

            @Override
            public void onEmpty(BaseModle<ArrayList<ChangeStuPlanListBean>> model) {
                handleEmpty(model);
            }

            // The list from getResInfo goes to showPlanList as it is, with no filtering or null
            // check. The view is updated before the indicator is hidden.
            public void handleResult(BaseModle<ArrayList<ChangeStuPlanListBean>> model) {
                ArrayList<ChangeStuPlanListBean> list = model.getResInfo();
                view.showPlanList(list);
                view.hideLoading();
            }

            // Neither the Throwable nor the response is used, so on an exception the user sees no
            // message, only the loading indicator going away.
            public void handleException(Throwable e, BaseModle<ArrayList<ChangeStuPlanListBean>> model) {
                view.hideLoading();
            }

            // State errors and empty responses are handled the same way: the server's stateInfo
            // text is shown as a toast, then loading is cleared.
            public void handleStateError(BaseModle<ArrayList<ChangeStuPlanListBean>> model) {
                view.showToast(model.getStateInfo());
                view.hideLoading();
            }

            public void handleEmpty(BaseModle<ArrayList<ChangeStuPlanListBean>> model) {
                view.showToast(model.getStateInfo());
                view.hideLoading();
            }

            @Override
            public void onNoAddress() {
                view.hideLoading();
                // Qualified with ChangeStuPlanPresenter.this so the presenter's context is used
                // rather than any member of the same name inside ApiSubscriber.
                view.showToast(ChangeStuPlanPresenter.this.context.getResources().getString(R.string.no_network));
            }

            @Override
            public void onCompleted() {

            }
        }, studentId);
    }

    /**
     * 校验计划
     */
    public void validatePlan(RxAppCompatActivity appCompatActivity, int userId, String key) {
        // userId and key are forwarded to the model in that order, after the subscriber. The
        // returned bean is what reaches onPlanValidated.
        this.view.showLoading("加载中...");
        model.validatePlan(appCompatActivity, new ApiSubscriber<BaseModle<PlanValidateBean>>(this.context, false) {
            @Override
            public void onSuccess(BaseModle<PlanValidateBean> model) {
                handleResult(model);
            }

            @Override
            public void onStateError(BaseModle<PlanValidateBean> model) {
                handleStateError(model);
            }

            @Override
            public void onException(Throwable e, BaseModle<PlanValidateBean> model) {
                handleException(e, model);
            }

            @Override
            public void onEmpty(BaseModle<PlanValidateBean> model) {
                handleEmpty(model);
            }

            public void handleResult(BaseModle<PlanValidateBean> model) {
                PlanValidateBean planValidateBean = model.getResInfo();
                // The view gets the validation result while the loading indicator is still
                // showing; hideLoading follows.
                view.onPlanValidated(planValidateBean);
                view.hideLoading();
            }

            public void handleException(Throwable e, BaseModle<PlanValidateBean> model) {
                view.hideLoading();
            }

            public void handleStateError(BaseModle<PlanValidateBean> model) {
                view.showToast(model.getStateInfo());
                view.hideLoading();
            }

            public void handleEmpty(BaseModle<PlanValidateBean> model) {
                view.showToast(model.getStateInfo());
                view.hideLoading();
            }

            @Override
            public void onNoAddress() {
                view.hideLoading();
                view.showToast(ChangeStuPlanPresenter.this.context.getResources().getString(R.string.no_network));
            }

            @Override
            public void onCompleted() {

            }
        }, userId, key);
    }

    /**
     * 删除计划
     */
    public void removePlan(RxAppCompatActivity appCompatActivity, int planId, int position) {
        // position is never sent to the server. The subscriber captures it and hands it back in
        // onPlanDeleted, so the view can match the result to the list entry at that index.
        this.view.showLoading("正在移除学习计划...");
        model.deletePlan(appCompatActivity, new ApiSubscriber<BaseModle<PlanValidateBean>>(this.context, false) {
            @Override
            public void onSuccess(BaseModle<PlanValidateBean> model) {
                handleResult(model);
            }

            @Override
            public void onStateError(BaseModle<PlanValidateBean> model) {
                handleStateError(model);
            }

            @Override
            public void onException(Throwable e, BaseModle<PlanValidateBean> model) {
                handleException(e, model);
            }

            @Override
            public void onEmpty(BaseModle<PlanValidateBean> model) {
                handleEmpty(model);
            }

            public void handleResult(BaseModle<PlanValidateBean> model) {
                PlanValidateBean result = model.getResInfo();
                // Both the server's bean and the captured position reach the view, so the view
                // needs both to update itself.
                view.onPlanDeleted(result, position);
                view.hideLoading();
            }

            public void handleException(Throwable e, BaseModle<PlanValidateBean> model) {
                view.hideLoading();
            }

            public void handleStateError(BaseModle<PlanValidateBean> model) {
                view.showToast(model.getStateInfo());
                view.hideLoading();
            }

            public void handleEmpty(BaseModle<PlanValidateBean> model) {
                view.showToast(model.getStateInfo());
                view.hideLoading();
            }

            @Override
            public void onNoAddress() {
                view.hideLoading();
                view.showToast(ChangeStuPlanPresenter.this.context.getResources().getString(R.string.no_network));
            }

            @Override
            public void onCompleted() {

            }
        }, planId);
    }


    /**
     * 切换选定计划
     */
    public void switchPlan(RxAppCompatActivity appCompatActivity, int planId, int postion) {
        // Sends the same request as autoSetPlan. On success only the caller's postion reaches
        // onPlanSwitched, and the response payload is ignored.
        this.view.showLoading("正在切换选定计划...");
        model.switchPlan(appCompatActivity, new ApiSubscriber<BaseModle<PlanValidateBean>>(this.context, false) {
            @Override
            public void onSuccess(BaseModle<PlanValidateBean> model) {
                handleResult(model);
            }

            @Override
            public void onStateError(BaseModle<PlanValidateBean> model) {
                handleStateError(model);
            }

            @Override
            public void onException(Throwable e, BaseModle<PlanValidateBean> model) {
                handleException(e, model);
            }

            @Override
            public void onEmpty(BaseModle<PlanValidateBean> model) {
                handleEmpty(model);
            }

            public void handleResult(BaseModle<PlanValidateBean> model) {
                view.onPlanSwitched(postion);
                view.hideLoading();
            }

            public void handleException(Throwable e, BaseModle<PlanValidateBean> model) {
                view.hideLoading();
            }

            public void handleStateError(BaseModle<PlanValidateBean> model) {
                // Unlike the other requests, this toast appends getState() after "---". For
                // example, stateInfo "x" with state 5 shows "x---5".
                view.showToast(model.getStateInfo() + "---" + model.getState());
                view.hideLoading();
            }

            public void handleEmpty(BaseModle<PlanValidateBean> model) {
                view.showToast(model.getStateInfo());
                view.hideLoading();
            }

            @Override
            public void onNoAddress() {
                view.hideLoading();
                view.showToast(ChangeStuPlanPresenter.this.context.getResources().getString(R.string.no_network));
            }

            @Override
            public void onCompleted() {

            }
        }, planId);
    }

    /**
     * 自动设置选定计划
     */
    public void autoSetPlan(RxAppCompatActivity appCompatActivity,  int planId) {
        // Calls model.switchPlan just as switchPlan does, but with no list position. Success
        // reports planId itself to onCurrentPlanSet.
        this.view.showLoading("正在自动设置选定计划...");
        model.switchPlan(appCompatActivity, new ApiSubscriber<BaseModle<PlanValidateBean>>(this.context, false) {
            @Override
            public void onSuccess(BaseModle<PlanValidateBean> model) {
                handleResult(model);
            }

            @Override
            public void onStateError(BaseModle<PlanValidateBean> model) {
                handleStateError(model);
            }

            @Override
            public void onException(Throwable e, BaseModle<PlanValidateBean> model) {
                handleException(e, model);
            }

            @Override
            public void onEmpty(BaseModle<PlanValidateBean> model) {
                handleEmpty(model);
            }

            public void handleResult(BaseModle<PlanValidateBean> model) {
                // planId is captured from the method parameter by the anonymous subscriber, so it
                // must stay effectively final.
                view.onCurrentPlanSet(planId);
                view.hideLoading();
            }

            public void handleException(Throwable e, BaseModle<PlanValidateBean> model) {
                view.hideLoading();
            }

            public void handleStateError(BaseModle<PlanValidateBean> model) {
                // Same "---" format as switchPlan's state-error toast.
                view.showToast(model.getStateInfo() + "---" + model.getState());
                view.hideLoading();
            }

            public void handleEmpty(BaseModle<PlanValidateBean> model) {
                view.showToast(model.getStateInfo());
                view.hideLoading();
            }

            @Override
            public void onNoAddress() {
                view.hideLoading();
                view.showToast(ChangeStuPlanPresenter.this.context.getResources().getString(R.string.no_network));
            }

            @Override
            public void onCompleted() {

            }
        }, planId);
    }

}
