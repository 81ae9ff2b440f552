/*
 * Contract for three home-screen requests: random courses filtered by an ids string, carousels,
 * and a given number of recommended plans. Each result goes to a subscriber whose stream is tied
 * to a fragment.
 */
package com.torvofen.app.fragment.home.model;

import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.Carousel;
import com.torvofen.app.bean.Plan;
import com.torvofen.app.bean.RandomCourse;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Subscriber;

import java.util.List;

public interface HomeApi {

    void loadRandomCourses(RxFragment fragment, Subscriber<BaseModle<List<RandomCourse>>> subscriber, String ids);

    void loadCarousels(RxFragment fragment, Subscriber<BaseModle<List<Carousel>>> subscriber);

    void loadPlans(RxFragment fragment, int number, Subscriber<BaseModle<List<Plan>>> subscriber);

}
