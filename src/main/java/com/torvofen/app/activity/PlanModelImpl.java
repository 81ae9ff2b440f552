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

import f.j_2;

/**
 * Each method issues exactly one ApiClient call.
 */
public class PlanModelImpl implements PlanContract.PlanModel {
    @Override
    public void createPlan(RxAppCompatActivity activity, j_2<BaseModle<PlanCreateBean>> callback, int userId, int planTypeId, int factoryType, int plannedDurationDays) {
        // factoryType 0 selects createDefaultPlan, which takes no factoryType. Any other value,
        // negatives included, is sent to createPlan.
        if (factoryType != 0) {
            // Every method in this class applies this same chain before handing the result to the
            // callback. Keep them identical when changing one.
            ApiClient.getApiService().createPlan(userId, planTypeId, factoryType, plannedDurationDays)
                    .a(activity.p())
                    .b(f.h.a_2.c())
                    .a(f.a.b.a_2.a())
                    .b(callback);
        } else {
            ApiClient.getApiService().createDefaultPlan(userId, planTypeId, plannedDurationDays)
                    .a(activity.p())
                    .b(f.h.a_2.c())
                    .a(f.a.b.a_2.a())
                    .b(callback);
        }
    }
    @Override
    public void validatePlan(RxAppCompatActivity activity, j_2<BaseModle<PlanValidateBean>> callback, int userId) {
        // Sends both the userId argument and the UserManager's current user id. These differ
        // whenever a caller passes another id.
        ApiClient.getApiService().validatePlan(userId, UserManager.getInstance().getUserId())
                .a(activity.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(callback);
    }

    @Override
    public void validatePlanCode(RxAppCompatActivity activity, j_2<BaseModle<PlanValidateBean>> callback, int userId, String randomStr)
    {
        // randomStr is passed through unchanged. PlanPresenter supplies the current time in
        // milliseconds as a string.
        ApiClient.getApiService().validatePlanCode(userId,randomStr)
                .a(activity.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(callback);
    }

    @Override
    public void fetchCurrentPlan(RxAppCompatActivity activity, j_2<BaseModle<PlanCurrentBean>> callback, int userId) {
        ApiClient.getApiService().getCurrentPlan(userId)
                .a(activity.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(callback);
    }

    @Override
    public void fetchUser(RxAppCompatActivity activity, j_2<BaseModle<User>> callback, int userId) {
        ApiClient.getApiService().getUser(userId)
                .a(activity.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(callback);
    }

    @Override
    public void fetchStudyCalendar(RxAppCompatActivity activity, j_2<BaseModle<StudyCalendarBean>> callback, int userId) {
        ApiClient.getApiService().getStudyCalendar(userId)
                .a(activity.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(callback);
    }

    @Override
    public void completePlan(RxAppCompatActivity activity, j_2<BaseModle<PlanCompleteBean>> callback, int userId, int type) {
        ApiClient.getApiService().completePlan(userId,type)
                .a(activity.p())
                .b(f.h.a_2.c())
                .a(f.a.b.a_2.a())
                .b(callback);
    }
}
