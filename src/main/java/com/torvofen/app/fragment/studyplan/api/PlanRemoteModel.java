package com.torvofen.app.fragment.studyplan.api;

import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.bean.PlanDetailBean;
import com.torvofen.app.bean.PlanLearningPartner;
import com.torvofen.app.fragment.studyplan.StudyPlanContract;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;
import com.trello.rxlifecycle.components.support.RxFragment;

import f.j_2;

/**
 * Remote model backed by ApiClient. Every request goes through the same chain on rxFragment before
 * subscribing, so keep that order when adding calls.
 */
public class PlanRemoteModel implements StudyPlanContract.PlanModel {

    @Override
    public void loadPlanDetail(RxFragment rxFragment, int planId,j_2<BaseModle<PlanDetailBean>> subscriber) {
        // The user id comes from UserManager here, while loadCurrentPlan takes it as an argument.
        ApiClient.getApiService().getPlanDetail(planId, UserManager.getInstance().getUserId())
                .a(rxFragment.p()).b(f.h.a_2.c()).a(f.a.b.a_2.a())
                .b(subscriber);
    }

    @Override
    public void loadPartners(RxFragment rxFragment,j_2<BaseModle<PlanLearningPartner>> subscriber, int planId, int pageNo) {
        ApiClient.getApiService().getLearningPartners(planId,pageNo).a(rxFragment.p()).b(f.h.a_2.c()).a(f.a.b.a_2.a())
                .b(subscriber);
    }

    @Override
    public void loadCurrentPlan(RxFragment rxFragment, j_2<BaseModle<PlanCurrentBean>> subscriber, int userId) {
        ApiClient.getApiService().getCurrentPlan(userId).a(rxFragment.p()).b(f.h.a_2.c()).a(f.a.b.a_2.a()).b(subscriber);
    }
}
