/*
 * Defines the two sides of the study-plan screen. PlanModel starts the requests for a plan's
 * detail, the user's current plan and a plan's learning partners, and tie each request to the
 * given RxFragment. Each request hands its BaseModle wrapper to the given subscriber. PlanView
 * receives the unwrapped parts for display.
 */
package com.torvofen.app.fragment.studyplan;

import com.torvofen.app.base.BaseView;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.CoursesBean;
import com.torvofen.app.bean.LectureBean;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.bean.PlanDetailBean;
import com.torvofen.app.bean.PlanLearningPartner;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Subscriber;

import java.util.ArrayList;

public class StudyPlanContract {
    public interface PlanModel {
        void loadPlanDetail(RxFragment rxFragment, int planId,Subscriber<BaseModle<PlanDetailBean>> subscriber);

        /**
         * The subscriber comes before userId here, unlike loadPlanDetail where the id comes first.
         */
        void loadCurrentPlan(RxFragment rxFragment, Subscriber<BaseModle<PlanCurrentBean>> subscriber,int userId);

        void loadPartners(RxFragment rxFragment,Subscriber<BaseModle<PlanLearningPartner>> subscriber, int planId,int number);
    }

    public interface PlanView extends BaseView {
        void showTodayStats(String timeToday,String consecutiveDays);

        void showLecture(LectureBean lecture);

        void showCurrentPlan(PlanCurrentBean bean);

        void showPartners(ArrayList<String> partners,int totalNumber);

        public void showCourses(ArrayList<CoursesBean> courses);
    }
}
