/*
 * Sends each study plan request through ApiClient's service and hands the response to the caller's
 * subscriber. Every method binds the request to the activity's lifecycle, so it ends with the
 * activity. The network call runs on the IO scheduler, and the result is delivered on the Android
 * main thread, where the subscriber may touch views. Only switchPlan adds the current user's id
 * itself, from UserManager.
 */
package com.torvofen.app.activity.stuplan.api;

import com.torvofen.app.activity.stuplan.StuPlanContract;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.ChangeStuPlanListBean;
import com.torvofen.app.bean.PlanValidateBean;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;

public class StuPlanModelImpl implements StuPlanContract.Model {
    @Override
    public void fetchPlanList(RxAppCompatActivity activity, Subscriber<BaseModle<ArrayList<ChangeStuPlanListBean>>> subscriber, int userId) {
        // The user id is sent together with the fixed values 1 and 99.
        ApiClient.getApiService().getUserPlans(userId, 1, 99)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void validatePlan(RxAppCompatActivity activity, Subscriber<BaseModle<PlanValidateBean>> subscriber, int studentId, String key) {
        ApiClient.getApiService().validatePlan(studentId, key)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void deletePlan(RxAppCompatActivity activity, Subscriber<BaseModle<PlanValidateBean>> subscriber, int planId) {
        ApiClient.getApiService().removePlan(planId)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void switchPlan(RxAppCompatActivity activity, Subscriber<BaseModle<PlanValidateBean>> subscriber, int planId) {
        // The user id comes from UserManager at call time, not from the caller.
        ApiClient.getApiService().setCurrentPlan(planId, UserManager.getInstance().getUserId())
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
