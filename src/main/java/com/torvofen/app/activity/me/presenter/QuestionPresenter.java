/*
 * Presenter that submits a question through QuestionModelImpl with a loading indicator around the
 * request. showLoading is called before the model, and every ApiSubscriber handler except
 * onCompleted calls dismissLoading, so the indicator closes on success, exception, state error,
 * empty result and missing address. Messages differ by path: no_network for a missing address,
 * text_request_fail for an exception, the server's state info for a state error.
 */
package com.torvofen.app.activity.me.presenter;

import android.content.Context;

import com.torvofen.app.R;
import com.torvofen.app.activity.me.QuestionContract;
import com.torvofen.app.activity.me.model.QuestionModelImpl;
import com.torvofen.app.base.BasePresenter;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.QuestionSaveBean;
import com.torvofen.app.http.ApiSubscriber;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

public class QuestionPresenter extends BasePresenter {
    QuestionContract.QuestionView view;
    QuestionContract.QuestionModel model;

    public QuestionPresenter(Context context, QuestionContract.QuestionView view) {
        super(context);
        this.view = view;
        this.model = new QuestionModelImpl();
    }

    public void submitQuestion(RxAppCompatActivity activity, int type_id, int u_id, int video_id, String content) {
        view.showLoading("正在提交问题...");
        model.submitQuestion(activity, new ApiSubscriber<BaseModle<QuestionSaveBean>>(context, false) {
            @Override
            public void onCompleted() {

            }

            @Override
            public void handleSuccess(BaseModle<QuestionSaveBean> result) {
                // onQuestionSaved runs before the indicator closes, so the view still has it open
                // during that callback.
                view.onQuestionSaved();
                view.dismissLoading();
            }

            @Override
            public void handleException(Throwable e, BaseModle<QuestionSaveBean> result) {
                // Exceptions close the indicator and say the request failed.
                view.showToast(QuestionPresenter.this.context.getResources().getString(R.string.text_request_fail));
                view.dismissLoading();
            }

            @Override
            public void handleStateError(BaseModle<QuestionSaveBean> result) {
                view.showToast(result.getStateInfo());
                view.dismissLoading();
            }

            @Override
            public void handleEmpty(BaseModle<QuestionSaveBean> result) {
                // An empty result closes the indicator without any message or onQuestionSaved
                // call.
                view.dismissLoading();
            }

            @Override
            public void onNoAddress() {
                // Unlike handleException, this path reports no_network rather than a generic
                // request failure.
                view.showToast(QuestionPresenter.this.context.getResources().getString(R.string.no_network));
                view.dismissLoading();
            }
        }, type_id, u_id, video_id, content);
    }
}
