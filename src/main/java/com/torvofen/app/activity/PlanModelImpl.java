/*
 * Implements PlanModel over the shared API service from ApiClient: each method turns its arguments
 * into one service call and subscribes the caller's Subscriber to the result. Every method uses
 * the same chain: it binds the request to the activity's lifecycle, runs it on the io scheduler
 * and delivers callbacks on the Android main thread, so subscribers may update views directly. The
 * class keeps no state; the only value read from outside the arguments is the stored user's id in
 * validatePlan.
 */
package com.torvofen.app.activity;

import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.PlanCompleteBean;
import com.torvofen.app.bean.PlanCreateBean;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.bean.PlanValidateBean;
import com.torvofen.app.bean.StudyCalendarBean;
import com.torvofen.app.bean.User;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlanModelImpl implements PlanContract.PlanModel {
    @Override
    public void createPlan(RxAppCompatActivity activity, Subscriber<BaseModle<PlanCreateBean>> callback, int userId, int directionId, int industryId, int positionId) {
        // industryId 0 selects the three-field createPlan, which takes no industryId. Any other
        // value, negatives included, is sent to createPlanWithIndustry as its industryId.
        if (industryId != 0) {
            // bindToLifecycle unsubscribes when the activity reaches the lifecycle event that ends
            // the one the subscription began in, so callback gets nothing after that; the request
            // starts only when subscribe is called at the end of the chain.
            ApiClient.getApiService().createPlanWithIndustry(userId, directionId, industryId, positionId)
                    .compose(activity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback);
        } else {
            ApiClient.getApiService().createPlan(userId, directionId, positionId)
                    .compose(activity.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback);
        }
    }
    @Override
    public void validatePlan(RxAppCompatActivity activity, Subscriber<BaseModle<PlanValidateBean>> callback, int userId) {
        // The userId argument goes first, and the second argument is the id held by UserManager
        // turned into a string, not a caller-supplied value as in validatePlanCode.
        ApiClient.getApiService().validatePlan(userId, "" + UserManager.getInstance().getUserId())
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    @Override
    public void validatePlanCode(RxAppCompatActivity activity, Subscriber<BaseModle<PlanValidateBean>> callback, int userId, String randomStr)
    {
        // Same endpoint as validatePlan; only the second argument differs, here the randomStr
        // passed in by the caller.
        ApiClient.getApiService().validatePlan(userId,randomStr)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    @Override
    public void fetchCurrentPlan(RxAppCompatActivity activity, Subscriber<BaseModle<PlanCurrentBean>> callback, int userId) {
        ApiClient.getApiService().getCurrentPlan(userId)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    @Override
    public void setCurrentPlan(RxAppCompatActivity activity, Subscriber<BaseModle<PlanValidateBean>> callback, int userId, int planId) {
        // The service takes planId before userId, the reverse of this method's parameter order;
        // swapping them here would send each id in the other's place.
        ApiClient.getApiService().setCurrentPlan(planId, userId)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    @Override
    public void fetchUser(RxAppCompatActivity activity, Subscriber<BaseModle<User>> callback, int userId) {
        // The answer is the user record that PlanPresenter.loadUser hands to UserManager.
        ApiClient.getApiService().getUserDetail(userId)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    @Override
    public void fetchStudyCalendar(RxAppCompatActivity activity, Subscriber<BaseModle<StudyCalendarBean>> callback, int userId) {
        ApiClient.getApiService().getStudyCalendar(userId)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    @Override
    public void completePlan(RxAppCompatActivity activity, Subscriber<BaseModle<PlanCompleteBean>> callback, int userId, int planId) {
        // Unlike setCurrentPlan, completePlan takes userId first, then planId.
        ApiClient.getApiService().completePlan(userId,planId)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}
