/*
 * Declares the two sides of the study plan screen: Model issues the network calls and delivers
 * each result to the Subscriber it is given, and View receives each result after the presenter has
 * handled it.
 */
package com.torvofen.app.activity.stuplan;

import com.torvofen.app.base.BaseView;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.ChangeStuPlanListBean;
import com.torvofen.app.bean.PlanValidateBean;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;

import java.util.ArrayList;

public class StuPlanContract {
    /**
     * Each call is tied to the given activity, and its result reaches the subscriber and not the
     * return value.
     */
    public interface Model {
        void fetchPlanList(RxAppCompatActivity activity, Subscriber<BaseModle<ArrayList<ChangeStuPlanListBean>>> subscriber, int userId);

        void validatePlan(RxAppCompatActivity activity, Subscriber<BaseModle<PlanValidateBean>> subscriber, int studentId, String key);

        void deletePlan(RxAppCompatActivity activity, Subscriber<BaseModle<PlanValidateBean>> subscriber, int planId);

        void switchPlan(RxAppCompatActivity activity, Subscriber<BaseModle<PlanValidateBean>> subscriber, int planId);
    }

    /**
     * Callbacks take the list position the action came from, so the view can find the affected
     * item.
     */
    public interface View extends BaseView {
        void showPlanList(ArrayList<ChangeStuPlanListBean> planList);

        void onPlanValidated(PlanValidateBean planValidator);

        void onPlanDeleted(PlanValidateBean planValidator, int position);

        void onPlanSwitched(int position);

        void onCurrentPlanSet(int planId);
    }
}
