/*
 * Defines the two sides of the custom plan screen: View is what the screen shows and how it learns
 * of each step, and Repository is the set of server calls that produce those steps. A plan is
 * created first and then made current in a separate call, and the View has a callback for each of
 * those steps.
 */
package com.torvofen.app.activity.customstuplan;

import com.torvofen.app.base.BaseView;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.ListPlanItemBean;
import com.torvofen.app.bean.PlanCreateBean;
import com.torvofen.app.bean.PlanValidateBean;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * View and repository of the custom plan screen.
 */
public class PlanContract {

    /**
     * The callbacks arrive in order: showPlanList after loading, then onPlanCreated or
     * onPlanCreateFailed, then onCurrentPlanSet.
     */
    public interface View extends BaseView {
        void showTip(String msg);

        void showPlanList(ArrayList<ListPlanItemBean> plans);

        void onPlanCreated(int planId);

        void onPlanCreateFailed();

        void onCurrentPlanSet(int planId);
    }

    /**
     * Each call hands its result to the given Subscriber rather than returning a value.
     */
    public interface Repository {
        void getPlanList(RxAppCompatActivity mRxAppCompatActivity, Subscriber<BaseModle<ArrayList<ListPlanItemBean>>> subscriber);

        /**
         * industryId is 0 when the chosen position has no industry selected.
         */
        void createPlan(RxAppCompatActivity mRxAppCompatActivity, Subscriber<BaseModle<PlanCreateBean>> subscriber, int userId, int directionId, int industryId, int positionId);

        /**
         * Takes the id returned by createPlan, so it only makes sense after a successful create.
         */
        void setCurrentPlan(RxAppCompatActivity mRxAppCompatActivity, Subscriber<BaseModle<PlanValidateBean>> subscriber, int planId);
    }
}
