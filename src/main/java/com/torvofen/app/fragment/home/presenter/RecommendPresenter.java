/*
 * Drives the recommend screen. It loads random courses, carousels and the plan section, pushes
 * them into a RecommendView, and forwards barrage messages from YunBaReceiver. loadAll starts all
 * three loads and registers this presenter as the receiver's listener, which unregisterListener
 * clears. Course and carousel results are copied into the presenter's own lists, which the
 * selection callbacks index into, and are saved with CacheUtils. When a request reports no
 * address, the cached copy is shown instead, or the no-network view if nothing is cached.
 */
package com.torvofen.app.fragment.home.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.torvofen.app.base.BasePresenter;
import com.torvofen.app.bean.BarrageMessage;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.Carousel;
import com.torvofen.app.bean.Plan;
import com.torvofen.app.bean.RandomCourse;
import com.torvofen.app.cache.CacheUtils;
import com.torvofen.app.fragment.home.model.HomeApi;
import com.torvofen.app.fragment.home.model.HomeApiImpl;
import com.torvofen.app.fragment.home.view.RecommendView;
import com.torvofen.app.http.ApiSubscriber;
import com.torvofen.app.receiver.YunBaReceiver;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.Logger;
import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class RecommendPresenter extends BasePresenter implements YunBaReceiver.YunBaListener {
    private RecommendView view;
    private HomeApi dataSource;
    /**
     * These lists are emptied and refilled by showRandomCourses and showCarousels but never
     * reassigned, so the view receives the same list objects each time.
     */
    private List<RandomCourse> randomCourses;
    private List<Carousel> carousels;

    public RecommendPresenter(Context context,RecommendView view) {
        super(context);
        this.view = view;
        this.dataSource = new HomeApiImpl();
        randomCourses = new ArrayList<>();
        carousels = new ArrayList<>();
    }

    public void loadAll(RxFragment fragment){
        loadRandomCourses(fragment);
        loadCarouselList(fragment);
        refreshPlanSection(fragment);
        // From here on, barrage messages reach onBarrageMessage until unregisterListener sets the
        // receiver's listener to null.
        YunBaReceiver.setListener(this);
    }

    public void refreshPlanSection(RxFragment fragment) {
        Logger.debug("planRes",UserManager.getInstance().getUser().getPlanId()+"___"+UserManager.getInstance().getUser().getPlanName());
        // The user counts as having a plan only with a nonzero plan id and a nonempty name;
        // otherwise the fast-plan layout is shown and three plans are requested.
        if (UserManager.getInstance().getUser().getPlanId() == 0 || TextUtils.isEmpty(UserManager.getInstance().getUser().getPlanName())) {
            view.hideGoPlanLayout();
            view.showFastPlanLayout();
            loadFastPlans(fragment);
        } else {
            view.hideFastPlanLayout();
            view.showGoPlanLayout();
            view.setGoPlanName(UserManager.getInstance().getUser().getPlanName());
        }
    }

    public void loadRandomCourses(RxFragment fragment) {
        // The ids of the courses currently shown are joined, each followed by a comma, so courses
        // 4 and 9 give "4,9,"; on the first load the list is empty and nothing is appended.
        String ids = "";
        for (RandomCourse randomCourse: randomCourses) {
            ids += randomCourse.getId() + ",";
        }
        dataSource.loadRandomCourses(fragment, new ApiSubscriber<BaseModle<List<RandomCourse>>>(context, true) {

            @Override
            public void onCompleted() {

            }

            @Override
            public void handleSuccess(BaseModle<List<RandomCourse>> res) {
                view.showContent();
                showRandomCourses(res.getResInfo());
                // The result is cached under random_course, the key that loadRandomCourseCache
                // reads back.
                CacheUtils.save(res.getResInfo(),"random_course", RecommendPresenter.this.context);
            }

            @Override
            public void handleException(Throwable e, BaseModle<List<RandomCourse>> res) {

            }

            @Override
            public void handleStateError(BaseModle<List<RandomCourse>> res) {

            }

            @Override
            public void handleEmpty(BaseModle<List<RandomCourse>> res) {

            }

            @Override
            public void onNoAddress() {
                // loadRandomCourseCache returns false for an empty or unreadable cache, so
                // showNoNet appears only when no cached courses could be shown.
                boolean hasCache = loadRandomCourseCache();
                if (hasCache){
                    view.showContent();
                }else {
                    view.showNoNet();
                }
            }
        }, ids);
    }

    public boolean loadCarouselCache() {
        try {
            // Any failure while reading or casting the cache counts as no cache instead of
            // propagating to the caller.
            List<Carousel> cache = (List<Carousel>) CacheUtils.read("home_carousel", new TypeToken<List<Carousel>>(){}.getType(), context);
            if (cache != null && cache.size() > 0){
                showCarousels(cache);
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public boolean loadRandomCourseCache() {
        try {
            List<RandomCourse> cache = (List<RandomCourse>) CacheUtils.read("random_course", new TypeToken<List<RandomCourse>>(){}.getType(), context);
            if (cache != null && cache.size() > 0){
                showRandomCourses(cache);
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }

    public int getCarouselCount() {
        return carousels.size();
    }

    public void loadFastPlans(RxFragment fragment) {
        // Three plans are requested; only a response with state 200 reaches the view, and errors
        // or other states leave the layout as it is.
        dataSource.loadPlans(fragment, 3, new Subscriber<BaseModle<List<Plan>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseModle<List<Plan>> listBaseModle) {
                handlePlans(listBaseModle);
            }

            private void handlePlans(BaseModle<List<Plan>> listBaseModle) {
                if (listBaseModle != null && listBaseModle.getState() == 200){
                    view.showFastPlans(listBaseModle.getResInfo());
                }
            }
        });
    }

    public void showCarousels(List<Carousel> carousels) {
        // The copy keeps the positions passed to onCarouselSelected matched to what the view was
        // given.
        this.carousels.clear();
        this.carousels.addAll(carousels);
        view.showCarousels(this.carousels);
        view.setCarouselCount(this.carousels.size());
        // The start position is a multiple of the count, so taking it modulo the count lands on
        // index 0; for example, 3 carousels give 1073741823.
        view.setCarouselStartPosition(largestMultiple(this.carousels.size()));
    }

    public void showRandomCourses(List<RandomCourse> randomCourses) {
        this.randomCourses.clear();
        this.randomCourses.addAll(randomCourses);
        view.showRandomCourses(this.randomCourses);
    }

    public void loadCarouselList(RxFragment fragment){
        dataSource.loadCarousels(fragment, new ApiSubscriber<BaseModle<List<Carousel>>>(context, false) {

            @Override
            public void onCompleted() {

            }

            @Override
            public void handleSuccess(BaseModle<List<Carousel>> res) {
                view.showContent();
                showCarousels(res.getResInfo());
                // Saves the presenter's copied list under home_carousel, the key that
                // loadCarouselCache reads.
                CacheUtils.save(carousels, "home_carousel", RecommendPresenter.this.context);
            }

            @Override
            public void handleException(Throwable e, BaseModle<List<Carousel>> res) {

            }

            @Override
            public void handleStateError(BaseModle<List<Carousel>> res) {

            }

            @Override
            public void handleEmpty(BaseModle<List<Carousel>> res) {

            }

            @Override
            public void onNoAddress() {
                boolean hasCache = loadCarouselCache();
                if (hasCache){
                    view.showContent();
                }else {
                    view.showNoNet();
                }

            }
        });
    }

    public void onRandomCourseSelected(int position) {
        // position indexes randomCourses directly, so it must lie within the list shown last.
        view.openRandomCourse(randomCourses.get(position));
    }

    public void unregisterListener() {
        YunBaReceiver.setListener(null);
    }

    @Override
    public void onBarrageMessage(BarrageMessage message) {
        view.showBarrage(message);
    }

    public void onCarouselSelected(int position) {
        // Positions may exceed the list size and are wrapped, so position 7 with 3 carousels opens
        // index 1.
        view.openCarousel(carousels.get(position % carousels.size()));
    }

    // Largest multiple of side not above 0x3FFFFFFF, 0 when side is 0
    private int largestMultiple(int side) {
        if (side == 0){
            return 0;
        }
        int result = 0x3FFFFFFF;
        // Counts down from 0x3FFFFFFF until the value divides evenly, taking at most side-1 steps;
        // side 4 gives 1073741820, because 0x3FFFFFFF leaves a remainder of 3.
        while (result%side != 0){
            result--;
        }
        return result;
    }

}
