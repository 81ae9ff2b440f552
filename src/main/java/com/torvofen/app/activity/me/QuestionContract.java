/*
 * Declares the question-submission contract: a model that posts a type id, user id, video id and
 * text and reports through an Rx Subscriber, plus a view notified once the question is saved.
 */
package com.torvofen.app.activity.me;

import com.torvofen.app.base.BaseView;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.QuestionSaveBean;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;

public class QuestionContract {
    public interface QuestionModel {
        void submitQuestion(RxAppCompatActivity activity, Subscriber<BaseModle<QuestionSaveBean>> subscriber, int type_id,
                            int u_id, int video_id, String content);
    }

    public interface QuestionView extends BaseView {
        void onQuestionSaved();
    }
}
