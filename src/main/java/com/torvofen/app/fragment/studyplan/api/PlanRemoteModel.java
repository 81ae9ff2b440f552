/*
 * Implements the plan model as network calls through ApiClient's service. Each method binds its
 * request to the fragment's lifecycle and runs it on the io scheduler. The result reaches the
 * subscriber on the Android main thread, so callbacks can touch views directly.
 */
package com.torvofen.app.fragment.studyplan.api;

import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.bean.PlanDetailBean;
import com.torvofen.app.bean.PlanLearningPartner;
import com.torvofen.app.fragment.studyplan.StudyPlanContract;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlanRemoteModel implements StudyPlanContract.PlanModel {

    @Override
    public void loadPlanDetail(RxFragment rxFragment, int planId,Subscriber<BaseModle<PlanDetailBean>> subscriber) {
        // The user id comes from UserManager here, while loadCurrentPlan takes it as an argument.
        ApiClient.getApiService().getPlanDetail(planId, UserManager.getInstance().getUserId())
                .compose(rxFragment.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void loadPartners(RxFragment rxFragment,Subscriber<BaseModle<PlanLearningPartner>> subscriber, int planId, int number) {
        // number is forwarded unchanged with planId; no user id is sent for partners.
        ApiClient.getApiService().getLearningPartners(planId,number).compose(rxFragment.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void loadCurrentPlan(RxFragment rxFragment, Subscriber<BaseModle<PlanCurrentBean>> subscriber, int userId) {
        ApiClient.getApiService().getCurrentPlan(userId).compose(rxFragment.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
}
