/*
 * The fragment carries out each call as a direct view change or a screen start: the two open
 * methods start other screens, and the rest only change what the page shows.
 */
package com.torvofen.app.fragment.home.view;

import com.torvofen.app.bean.BarrageMessage;
import com.torvofen.app.bean.Carousel;
import com.torvofen.app.bean.Plan;
import com.torvofen.app.bean.RandomCourse;

import java.util.List;

/**
 * What RecommendPresenter shows on the home page.
 */
public interface RecommendView {

    void showContent();

    void showNoNet();

    void hideGoPlanLayout();

    void showFastPlanLayout();

    void hideFastPlanLayout();

    void showGoPlanLayout();

    void setGoPlanName(String name);

    void showFastPlans(List<Plan> plans);

    void showCarousels(List<Carousel> carousels);

    void setCarouselCount(int count);

    /**
     * The position may exceed the number of dots; the fragment lights dot position % count.
     */
    void setCarouselStartPosition(int position);

    void showRandomCourses(List<RandomCourse> courses);

    void openRandomCourse(RandomCourse course);

    void showBarrage(BarrageMessage message);

    void openCarousel(Carousel carousel);
}
