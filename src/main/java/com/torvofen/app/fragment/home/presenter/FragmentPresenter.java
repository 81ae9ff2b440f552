/*
 * Presenter that holds a RecommendFragmentView and a RecommendSourceImpl. It also exposes a public
 * subscriber that logs each received string under the net tag and each error message under
 * net_err.
 */
package com.torvofen.app.fragment.home.presenter;

import android.content.Context;
import android.util.Log;

import com.torvofen.app.base.BasePresenter;
import com.torvofen.app.fragment.home.model.RecommendSource;
import com.torvofen.app.fragment.home.model.RecommendSourceImpl;
import com.torvofen.app.fragment.home.view.RecommendFragmentView;

import rx.Subscriber;

public class FragmentPresenter extends BasePresenter {
    RecommendFragmentView view;
    RecommendSource source;

    public FragmentPresenter(Context context, RecommendFragmentView view) {
        super(context);
        this.view = view;
        this.source = new RecommendSourceImpl();
    }

    /**
     * onNext casts every item to String before logging it. String.valueOf turns a null error
     * message into the text null, so the log call always gets a string.
     */
    public Subscriber<String> subscriber = new Subscriber() {
        @Override
        public void onCompleted() {


        }

        @Override
        public void onError(Throwable e) {
            Log.d("net_err", String.valueOf(e.getMessage()));
        }

        @Override
        public void onNext(Object o) {
            handleResult((String) o);
        }

        public void handleResult(String s) {
            Log.d("net", s);

        }

    };
}
