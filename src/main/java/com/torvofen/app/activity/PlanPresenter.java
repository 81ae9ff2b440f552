/*
 * Drives the plan screen by turning model replies into view calls. Five public methods each send
 * one request and map its success to navigation, a toast, a cache write or a UserManager refresh,
 * while their exception and missing-address handlers leave the view untouched. Plan creation is a
 * chain: createPlanIfAllowed validates, the private createPlan sends the create request, and
 * setCurrentPlan makes the new plan current before calling onPlanCreated. In the first two steps
 * every handler but onCompleted calls hideLoading.
 */
package com.torvofen.app.activity;

import android.content.Context;

import com.torvofen.app.cache.CacheUtils;
import com.torvofen.app.base.BasePresenter;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.PlanCompleteBean;
import com.torvofen.app.bean.PlanCreateBean;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.bean.PlanValidateBean;
import com.torvofen.app.bean.StudyCalendarBean;
import com.torvofen.app.bean.User;
import com.torvofen.app.http.ApiSubscriber;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.CommonUtil;
import com.torvofen.app.util.Logger;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

public class PlanPresenter extends BasePresenter {
    /**
     * Receives every outcome; it is held for the presenter's life and the anonymous subscribers
     * reach it through the enclosing instance.
     */
    private PlanContract.PlanView view;
    /**
     * Always a PlanModelImpl built in the constructor; there is no way to supply another model.
     */
    private PlanContract.PlanModel model;

    public PlanPresenter(Context context, PlanContract.PlanView view) {
        super(context);
        this.view = view;
        this.model = new PlanModelImpl();
    }

    /**
     * Navigates only when the answer allows another plan (exists); otherwise it shows stateInfo.
     * Exceptions and empty responses change nothing on the view.
     */
    public void checkPlanExists(RxAppCompatActivity rxAppCompatActivity, int userId) {
        this.model.validatePlan(rxAppCompatActivity, new ApiSubscriber<BaseModle<PlanValidateBean>>(this.context, false) {
            public void onNoAddress() {
            }

            public void onCompleted() {
            }

            public void handleException(Throwable throwable, BaseModle<PlanValidateBean> planValidateBeanBaseModle) {
            }

            public void handleSuccess(BaseModle<PlanValidateBean> modle) {
                if(modle.getResInfo().isExists()) {
                    view.navigateToPlan();
                } else {
                    // Here stateInfo comes from a successful reply, so the server's message is
                    // shown even though the request itself did not fail.
                    view.showToast(modle.getStateInfo());
                }

            }

            public void handleStateError(BaseModle<PlanValidateBean> planValidateBeanBaseModle) {
                // A state error shows stateInfo just as a refusal in handleSuccess does, so the
                // user sees the server text either way.
                view.showToast(planValidateBeanBaseModle.getStateInfo());
            }

            public void handleEmpty(BaseModle<PlanValidateBean> planValidateBeanBaseModle) {
            }

        }, userId);
    }

    public void loadStudyCalendar(RxAppCompatActivity rxAppCompatActivity, int userId) {
        this.model.fetchStudyCalendar(rxAppCompatActivity, new ApiSubscriber<BaseModle<StudyCalendarBean>>(this.context, false) {
            public void onCompleted() {
            }

            public void handleException(Throwable throwable, BaseModle<StudyCalendarBean> studyCalendarBeanBaseModle) {
            }

            public void handleSuccess(BaseModle<StudyCalendarBean> modle) {
                // The calendar never reaches the view; the reply body is only written to the cache
                // under the key study_calendar with the presenter's context.
                CacheUtils.saveObject(modle.getResInfo(),"study_calendar",PlanPresenter.this.context);

            }

            public void handleStateError(BaseModle<StudyCalendarBean> studyCalendarBeanBaseModle) {
            }

            public void handleEmpty(BaseModle<StudyCalendarBean> studyCalendarBeanBaseModle) {
            }

            public void onNoAddress() {
            }
        }, userId);
    }

    public void loadUser(RxAppCompatActivity rxAppCompatActivity, int userId) {
        this.model.fetchUser(rxAppCompatActivity, new ApiSubscriber<BaseModle<User>>(this.context, false) {
            public void onNoAddress() {
            }

            public void onCompleted() {
            }

            public void handleException(Throwable throwable, BaseModle<User> userBaseModle) {
            }

            public void handleSuccess(BaseModle<User> modle) {
                // Success only refreshes the UserManager singleton's user; no view method is
                // called, and every other outcome is ignored.
                UserManager.getInstance().refreshUser(modle.getResInfo());
            }

            public void handleStateError(BaseModle<User> userBaseModle) {
            }

            public void handleEmpty(BaseModle<User> userBaseModle) {

            }
        }, userId);
    }


    public void loadCurrentPlan(RxAppCompatActivity rxAppCompatActivity, int userId) {
        this.model.fetchCurrentPlan(rxAppCompatActivity, new ApiSubscriber<BaseModle<PlanCurrentBean>>(this.context, false) {
            public void onNoAddress() {
            }

            public void onCompleted() {
            }

            public void handleException(Throwable throwable, BaseModle<PlanCurrentBean> planCurrentBeanBaseModle) {
            }

            public void handleSuccess(BaseModle<PlanCurrentBean> modle) {
                PlanCurrentBean planCurrentBean = modle.getResInfo();
                // A success with no body is treated like a state error or an empty reply: toast
                // stateInfo, then showEmptyPlan, so for these three outcomes the view always ends
                // in either showCurrentPlan or showEmptyPlan.
                if (planCurrentBean != null) {
                    view.showCurrentPlan(planCurrentBean);
                } else {
                    view.showToast(modle.getStateInfo());
                    view.showEmptyPlan();
                }
            }

            public void handleStateError(BaseModle<PlanCurrentBean> planCurrentBeanBaseModle) {
                view.showToast(planCurrentBeanBaseModle.getStateInfo());
                view.showEmptyPlan();
            }

            public void handleEmpty(BaseModle<PlanCurrentBean> planCurrentBeanBaseModle) {
                view.showToast(planCurrentBeanBaseModle.getStateInfo());
                view.showEmptyPlan();
            }
        }, userId);
    }

    public void checkPlanCompleted(RxAppCompatActivity rxAppCompatActivity, int userId, int planId) {
        this.model.completePlan(rxAppCompatActivity, new ApiSubscriber<BaseModle<PlanCompleteBean>>(this.context, false) {
            public void onCompleted() {
            }

            public void onNoAddress() {
            }

            public void handleException(Throwable throwable, BaseModle<PlanCompleteBean> planCompleteBeanBaseModle) {
            }

            public void handleSuccess(BaseModle<PlanCompleteBean> modle) {
                // Only a true getExists() reaches the view; false is silent, as are all failures.
                if(modle.getResInfo().getExists()) {
                    PlanPresenter.this.view.showPlanCompleted();
                }

            }

            public void handleStateError(BaseModle<PlanCompleteBean> planCompleteBeanBaseModle) {
            }

            public void handleEmpty(BaseModle<PlanCompleteBean> planCompleteBeanBaseModle) {
            }

        }, userId, planId);
    }

    public void createPlanIfAllowed(final RxAppCompatActivity rxAppCompatActivity, final int userId, int directionId, int industryId, int positionId) {
        // 在创建计划前，检查该用户是否可以创建计划
        Logger.log("plancreate","plancreate2");
        // randomStr is the current time in milliseconds as a decimal string, so two calls a
        // millisecond or more apart send different values.
        this.model.validatePlanCode(rxAppCompatActivity, new ApiSubscriber<BaseModle<PlanValidateBean>>(this.context, false) {
            public void onCompleted() {
            }

            public void onNoAddress() {
                // Every handler except onCompleted hides the loading indicator, so each failure
                // path handled here hides it too.
                view.hideLoading();
            }

            public void handleException(Throwable throwable, BaseModle<PlanValidateBean> planValidateBeanBaseModle) {
                view.hideLoading();
            }

            public void handleSuccess(BaseModle<PlanValidateBean> modle) {
                // directionId, industryId and positionId are read from the enclosing parameters,
                // which the anonymous class may capture because none is reassigned.
                if(modle.getResInfo().isExists()) {
                    Logger.log("plancreate","plancreate3");
                    PlanPresenter.this.createPlan(rxAppCompatActivity, userId, directionId, industryId, positionId);
                } else {
                    // A refusal clears the job selection, as a zero-id create reply does, before
                    // the fixed toast.
                    CommonUtil.clearJobSelection();
                    view.showToast("无法添加更多计划！");
                }

                // This runs after createPlan has only sent its request, so loading is hidden
                // before the create reply arrives; createPlan's handlers call hideLoading again
                // when it does.
                view.hideLoading();
            }

            public void handleStateError(BaseModle<PlanValidateBean> planValidateBeanBaseModle) {
                view.showToast(planValidateBeanBaseModle.getStateInfo());
                view.hideLoading();
            }

            public void handleEmpty(BaseModle<PlanValidateBean> planValidateBeanBaseModle) {
                view.hideLoading();
            }
        }, userId, ""+System.currentTimeMillis());
    }

    /**
     * Reached only from createPlanIfAllowed after the validate reply allows another plan.
     */
    private void createPlan(RxAppCompatActivity rxAppCompatActivity, int userId, int directionId, int industryId, int positionId) {
        this.model.createPlan(rxAppCompatActivity, new ApiSubscriber<BaseModle<PlanCreateBean>>(this.context, false) {
            public void onCompleted() {
            }

            public void onNoAddress() {
                view.hideLoading();
            }

            public void handleException(Throwable throwable, BaseModle<PlanCreateBean> planCreateBeanBaseModle) {
                view.hideLoading();
            }

            public void handleSuccess(BaseModle<PlanCreateBean> modle) {
                Logger.log("plancreate","plancreate4");
                // An id of 0 means no plan was created. exists then tells a duplicate plan apart
                // from a plan with no content, and any nonzero id is made the current plan.
                if(modle.getResInfo().getId() == 0) {
                    // For example, id 0 with exists true shows the duplicate toast, id 0 with
                    // exists false the no-content toast, and id 42 calls setCurrentPlan with 42.
                    if(modle.getResInfo().isExists()) {
                        PlanPresenter.this.view.showToast("创建计划重复！");
                    } else {
                        PlanPresenter.this.view.showToast("该计划暂无内容请从新制定计划！");
                    }
                    CommonUtil.clearJobSelection();
                } else {
                    // onPlanCreated waits for this second request; the hideLoading below does not.
                    PlanPresenter.this.setCurrentPlan(rxAppCompatActivity, userId, modle.getResInfo().getId());
                }

                view.hideLoading();
            }

            public void handleStateError(BaseModle<PlanCreateBean> planCreateBeanBaseModle) {
                // A refused create shows stateInfo but, unlike a zero id, leaves the job selection
                // in place.
                view.showToast(planCreateBeanBaseModle.getStateInfo());
                view.hideLoading();
            }

            public void handleEmpty(BaseModle<PlanCreateBean> planCreateBeanBaseModle) {
                view.hideLoading();
            }
        }, userId, directionId, industryId, positionId);
    }

    /**
     * Makes the new plan the user's current plan, as the custom plan screen does, and then tells
     * the view; a refusal shows stateInfo.
     */
    private void setCurrentPlan(RxAppCompatActivity rxAppCompatActivity, int userId, int planId) {
        this.model.setCurrentPlan(rxAppCompatActivity, new ApiSubscriber<BaseModle<PlanValidateBean>>(this.context, false) {
            public void onCompleted() {
            }

            public void handleSuccess(BaseModle<PlanValidateBean> modle) {
                // planId is this method's parameter, captured by the subscriber; the reply body is
                // not read.
                view.onPlanCreated(planId);
            }

            public void handleStateError(BaseModle<PlanValidateBean> planValidateBeanBaseModle) {
                view.showToast(planValidateBeanBaseModle.getStateInfo());
            }
        }, userId, planId);
    }
}
