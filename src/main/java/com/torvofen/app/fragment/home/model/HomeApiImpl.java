/*
 * Implements HomeApi by sending each request through ApiClient's service and delivering it to the
 * caller's subscriber. All three methods chain the same way. bindToLifecycle ends the stream along
 * with the fragment's lifecycle, subscribeOn runs the request on the io scheduler, and observeOn
 * moves results to the Android main thread so subscribers can update views.
 */
package com.torvofen.app.fragment.home.model;

import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.Carousel;
import com.torvofen.app.bean.Plan;
import com.torvofen.app.bean.RandomCourse;
import com.torvofen.app.http.ApiClient;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public class HomeApiImpl implements HomeApi {
    @Override
    public void loadRandomCourses(RxFragment fragment,Subscriber<BaseModle<List<RandomCourse>>> subscriber,String ids) {
        // subscribe starts the request immediately, and the method returns before any result
        // arrives.
        ApiClient.getApiService()
                .getRandomCourses(ids)
                .compose(fragment.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void loadCarousels(RxFragment fragment, Subscriber<BaseModle<List<Carousel>>> subscriber) {
        ApiClient.getApiService()
                .getCarousels()
                .compose(fragment.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void loadPlans(RxFragment fragment, int number, Subscriber<BaseModle<List<Plan>>> subscriber) {
        // number is passed through unchanged; RecommendPresenter asks for 3.
        ApiClient.getApiService()
                .getRecommendedPlans(number)
                .compose(fragment.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
