/*
 * Drives the study-plan view with three requests made through a PlanRemoteModel and answers each
 * outcome on the view. Plan detail and current plan keep their last successful response in
 * CacheUtils under "plan_detail" and "plan_get_user_current". Most failure callbacks redraw from
 * that copy through the restore methods, so the screen still shows earlier data without a network.
 * Partners are not cached, and each outcome callback hides the loading state.
 */
package com.torvofen.app.fragment.studyplan.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvofen.app.R;
import com.torvofen.app.cache.CacheUtils;
import com.torvofen.app.base.BasePresenter;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.bean.PlanDetailBean;
import com.torvofen.app.bean.PlanLearningPartner;
import com.torvofen.app.fragment.studyplan.StudyPlanContract;
import com.torvofen.app.fragment.studyplan.api.PlanRemoteModel;
import com.torvofen.app.http.ApiSubscriber;
import com.torvofen.app.util.Logger;
import com.trello.rxlifecycle.components.support.RxFragment;

import java.lang.reflect.Type;

public class PlanPresenter extends BasePresenter {
    StudyPlanContract.PlanView view;
    StudyPlanContract.PlanModel model;
    public PlanPresenter(Context context,StudyPlanContract.PlanView view) {
        super(context);
        this.view=view;
        // The model is fixed to PlanRemoteModel by this constructor.
        model=new PlanRemoteModel();
    }

    public void loadPlanDetail(RxFragment fragment,int planId){
        model.loadPlanDetail(fragment,planId,new ApiSubscriber<BaseModle<PlanDetailBean>>(context,false){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccess(BaseModle<PlanDetailBean> model){
                PlanDetailBean detailBean = model.getResInfo();
                // A null resInfo skips all three view calls, though the response is still cached
                // below.
                if (detailBean != null) {
                    // Both numbers become strings by concatenation with an empty string, so the
                    // view receives them already as text.
                    view.showTodayStats(""+detailBean.getTimeToday(),""+detailBean.getConsecutiveDays());
                    view.showLecture(detailBean.getLecture());
                    view.showCourses(detailBean.getCourses());
                }
                // The whole response is cached, even one whose resInfo is null;
                // restorePlanDetailCache then draws nothing from it.
                CacheUtils.saveModel(model, "plan_detail", context);
                view.hideLoading();
            }

            @Override
            public void onFailed(Throwable e,BaseModle<PlanDetailBean> model) {
                restorePlanDetailCache();
                view.hideLoading();
            }

            @Override
            public void onWrongState(BaseModle<PlanDetailBean> model) {
                // The server's state message is shown before the cached detail is redrawn.
                view.showToast(model.getStateInfo());
                restorePlanDetailCache();
                view.hideLoading();
            }

            @Override
            public void onNoResInfo(BaseModle<PlanDetailBean> model) {
                restorePlanDetailCache();
                view.showToast(context.getResources().getString(R.string.no_resources));
                view.hideLoading();
            }

            @Override
            public void onNoNet() {
                restorePlanDetailCache();
                view.showToast(context.getResources().getString(R.string.no_network));
                view.hideLoading();
            }
        });
    }

    public void loadPartners(RxFragment fragment,int planId,int number){
        model.loadPartners(fragment,new ApiSubscriber<BaseModle<PlanLearningPartner>>(context,false) {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onSuccess(BaseModle<PlanLearningPartner> model) {
                PlanLearningPartner partners = model.getResInfo();
                // A missing or empty partner list leaves the view's partner display untouched.
                if (partners != null&&partners.getPartners()!=null&&partners.getPartners().size()>0) {
                    view.showPartners(partners.getPartners(),partners.getTotalNumber());
                }
                view.hideLoading();
            }

            @Override
            public void onFailed(Throwable e,BaseModle<PlanLearningPartner> model) {
                view.hideLoading();
            }

            @Override
            public void onWrongState(BaseModle<PlanLearningPartner> model) {
                // Partner failures show the server state or a no-resources toast but restore
                // nothing.
                view.showToast(model.getStateInfo());
                view.hideLoading();
            }

            @Override
            public void onNoResInfo(BaseModle<PlanLearningPartner> model) {
                view.showToast(context.getResources().getString(R.string.no_resources));
                view.hideLoading();
            }

            // No toast for a missing network here, and no cached partners to fall back on.
            @Override
            public void onNoNet() {
                view.hideLoading();
            }
        },planId,number);
    }

    public void loadCurrentPlan(RxFragment fragment,int userId){
        model.loadCurrentPlan(fragment,new ApiSubscriber<BaseModle<PlanCurrentBean>>(context,false) {
            @Override
            public void onCompleted() {
                view.hideLoading();
            }

            @Override
            public void onSuccess(BaseModle<PlanCurrentBean> model) {
                Logger.log("planGetUserCurrent_net", "success_1");
                PlanCurrentBean currentBean = model.getResInfo();
                if (currentBean != null) {
                    view.showCurrentPlan(currentBean);
                } else {
                    // A response without resInfo shows its state message instead, and it is still
                    // written to the cache.
                    view.showToast(model.getStateInfo());
                }
                CacheUtils.saveModel(model, "plan_get_user_current", context);

                view.hideLoading();
                Logger.log("planGetUserCurrent_net", "success_2");
            }

            @Override
            public void onFailed(Throwable e,BaseModle<PlanCurrentBean> model) {
                // onFailed only hides loading and logs, leaving the screen as it was, while the
                // other failure callbacks redraw from the cache.
                view.hideLoading();
                Logger.log("planGetUserCurrent_net", "onFailed");
            }

            @Override
            public void onWrongState(BaseModle<PlanCurrentBean> model) {
                view.showToast(model.getStateInfo());
                // The state message is shown first; the cached copy may then show a second toast
                // if its own resInfo is null.
                restoreCurrentPlanCache();
                view.hideLoading();
                Logger.log("planGetUserCurrent_net", "WrongState");
            }

            @Override
            public void onNoResInfo(BaseModle<PlanCurrentBean> model) {
                restoreCurrentPlanCache();
                view.hideLoading();
                Logger.log("planGetUserCurrent_net", "NoResInfo");
            }

            @Override
            public void onNoNet() {
                restoreCurrentPlanCache();
                view.hideLoading();
                Logger.log("planGetUserCurrent_net", "NoNet");
            }
        },userId);
    }


    /**
     * Reads the last cached current-plan response and replays it as onSuccess would: the plan if
     * present, otherwise its state message. When Gson yields null, as it does for null or empty
     * JSON, nothing is shown.
     */
    public void restoreCurrentPlanCache(){
        String plan = CacheUtils.getInstance(context).getString("plan_get_user_current");
        // The TypeToken keeps the generic argument, so Gson builds a PlanCurrentBean inside
        // BaseModle rather than a plain map.
        Type type = new TypeToken<BaseModle<PlanCurrentBean>>() {
        }.getType();
        BaseModle<PlanCurrentBean> bean = new Gson().fromJson(plan, type);
        if (bean != null) {
            PlanCurrentBean currentBean = bean.getResInfo();
            if (currentBean != null) {
                view.showCurrentPlan(currentBean);
            } else {
                view.showToast(bean.getStateInfo());
            }
        }
    }


    /**
     * Replays the cached detail through the same three view calls as a successful load. A cache
     * with no resInfo, or no parsable entry, shows nothing and no message.
     */
    public void restorePlanDetailCache(){
        String detail = CacheUtils.getInstance(context).getString("plan_detail");
        Type type = new TypeToken<BaseModle<PlanDetailBean>>() {
        }.getType();
        BaseModle<PlanDetailBean> bean = new Gson().fromJson(detail, type);
        if (bean != null) {
            PlanDetailBean detailBean = bean.getResInfo();
            if (detailBean != null) {
                view.showTodayStats(""+detailBean.getTimeToday(),""+detailBean.getConsecutiveDays());
                view.showLecture(detailBean.getLecture());
                view.showCourses(detailBean.getCourses());
            }
        }
    }
}
