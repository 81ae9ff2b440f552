/*
 * Implements the plan repository by issuing the matching ApiClient service call and chaining it
 * through RxJava. Each observable is bound to the calling activity's lifecycle, subscribed on the
 * IO scheduler and observed on the Android main thread, so subscriber callbacks may touch views.
 * Callers supply the Subscriber; nothing is returned and no state is kept.
 */
package com.torvofen.app.activity.customstuplan.remote;

import com.torvofen.app.activity.customstuplan.PlanContract;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.ListPlanItemBean;
import com.torvofen.app.bean.PlanCreateBean;
import com.torvofen.app.bean.PlanValidateBean;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlanRemoteRepository implements PlanContract.Repository {
    /**
     * The plan list is served by the getPlanCategories endpoint, delivered as the
     * list-of-plan-items model the presenter shows.
     */
    @Override
    public void getPlanList(RxAppCompatActivity mRxAppCompatActivity, Subscriber<BaseModle<ArrayList<ListPlanItemBean>>> subscriber) {
        // 获取课程化计划列表
        ApiClient
                .getApiService()
                .getPlanCategories()
                .compose(mRxAppCompatActivity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * An industryId of 0 selects createPlan, which drops that argument; any other value, e.g. 3,
     * calls createPlanWithIndustry with all four ids. Both branches use the same lifecycle and
     * threading chain.
     */
    @Override
    public void createPlan(RxAppCompatActivity mRxAppCompatActivity, Subscriber<BaseModle<PlanCreateBean>> subscriber, int userId, int directionId, int industryId, int positionId) {
        // 制定定制化课程
        if (industryId != 0) {
            ApiClient
                    .getApiService()
                    .createPlanWithIndustry(userId, directionId, industryId, positionId)
                    .compose(mRxAppCompatActivity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        } else {
            ApiClient
                    .getApiService()
                    .createPlan(userId, directionId, positionId)
                    .compose(mRxAppCompatActivity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    /**
     * Unlike createPlan, the user id is not a parameter here but is read from the UserManager
     * singleton at call time.
     */
    @Override
    public void setCurrentPlan(RxAppCompatActivity mRxAppCompatActivity, Subscriber<BaseModle<PlanValidateBean>> subscriber, int planId) {
        //设置当前课程计划
        ApiClient.getApiService().setCurrentPlan(planId, UserManager.getInstance().getUserId())
                .compose(mRxAppCompatActivity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
