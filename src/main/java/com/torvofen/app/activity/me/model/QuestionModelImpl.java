/*
 * Posts a question with its type id, user id, video id and text to the API and passes the response
 * to the caller's subscriber.
 */
package com.torvofen.app.activity.me.model;

import com.torvofen.app.activity.me.QuestionContract;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.QuestionSaveBean;
import com.torvofen.app.http.ApiClient;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionModelImpl implements QuestionContract.QuestionModel {
    @Override
    public void submitQuestion(RxAppCompatActivity activity, Subscriber<BaseModle<QuestionSaveBean>> subscriber, int type_id, int u_id, int video_id, String content) {
        // The request is bound to the activity lifecycle, executed on an io thread and observed on
        // the main thread, so the subscriber's handlers may update views.
        ApiClient.getApiService().saveQuestions(type_id, u_id, video_id, content)
                .compose(activity.<BaseModle<QuestionSaveBean>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
