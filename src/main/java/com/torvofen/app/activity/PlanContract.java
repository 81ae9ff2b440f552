/*
 * Declares the contract between the plan screen's presenter and the two sides it talks to.
 * PlanModel issues the plan, user and calendar requests, each delivering a BaseModle-wrapped
 * answer to a Subscriber tied to the given activity. PlanView takes the outcomes the presenter
 * decides on, and PlanContract only groups the two interfaces and holds no state.
 */
package com.torvofen.app.activity;

import com.torvofen.app.base.BaseView;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.PlanCompleteBean;
import com.torvofen.app.bean.PlanCreateBean;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.bean.PlanValidateBean;
import com.torvofen.app.bean.StudyCalendarBean;
import com.torvofen.app.bean.User;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;

public class PlanContract {
    public interface PlanModel {
        /**
         * In PlanModelImpl this and validatePlan reach the same validatePlan endpoint; here the
         * second argument is the caller's randomStr.
         */
        void validatePlanCode(RxAppCompatActivity rxAppCompatActivity, Subscriber<BaseModle<PlanValidateBean>> subscriber, int userId, String randomStr);
        void createPlan(RxAppCompatActivity rxAppCompatActivity, Subscriber<BaseModle<PlanCreateBean>> subscriber, int userId, int directionId, int industryId, int positionId);
        void completePlan(RxAppCompatActivity rxAppCompatActivity, Subscriber<BaseModle<PlanCompleteBean>> subscriber, int userId, int planId);
        void validatePlan(RxAppCompatActivity rxAppCompatActivity, Subscriber<BaseModle<PlanValidateBean>> subscriber, int userId);
        void fetchUser(RxAppCompatActivity rxAppCompatActivity, Subscriber<BaseModle<User>> subscriber, int userId);
        void fetchStudyCalendar(RxAppCompatActivity rxAppCompatActivity, Subscriber<BaseModle<StudyCalendarBean>> subscriber, int userId);
        void fetchCurrentPlan(RxAppCompatActivity rxAppCompatActivity, Subscriber<BaseModle<PlanCurrentBean>> subscriber, int userId);
        /**
         * The answer is typed PlanValidateBean, the same as the two validate calls.
         */
        void setCurrentPlan(RxAppCompatActivity rxAppCompatActivity, Subscriber<BaseModle<PlanValidateBean>> subscriber, int userId, int planId);
    }

    public interface PlanView extends BaseView {
        /**
         * PlanPresenter only calls this with a nonzero id taken from the create response, once the
         * server has made that plan the user's current plan.
         */
        void onPlanCreated(int planId);
        void showPlanCompleted();
        void navigateToPlan();
        void showCurrentPlan(PlanCurrentBean bean);
        /**
         * The presenter calls this right after showing a toast, whenever the current-plan request
         * ends without a plan.
         */
        void showEmptyPlan();
    }
}
