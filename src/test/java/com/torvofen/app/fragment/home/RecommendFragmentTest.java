/*
 * Runs the home page fragment inside the main screen against the test backend. It covers random
 * courses, the carousel, offline fallbacks, quick and current plans, the custom-plan entry and the
 * barrage of pushed messages. Pages are opened with HomePages.openPage, users and plans are
 * prepared through PlanPages and the API client, and results are read from the fragment's view
 * fields, Robolectric's started-activity records and the latest toast. Several checks depend on
 * backend data, such as three courses per batch and three carousels. The offline test swaps the
 * presenter's data source by reflection so that every request fails as it would with an unresolved
 * host.
 */
package com.torvofen.app.fragment.home;

import static com.torvofen.app.HomePages.openPage;
import static com.torvofen.app.PlanPages.createPlan;
import static com.torvofen.app.PlanPages.currentPlan;
import static com.torvofen.app.PlanPages.newUser;
import static com.torvofen.app.Wait.settle;
import static com.torvofen.app.HomePages.signIn;
import static com.torvofen.app.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.TestKJSApp;
import com.torvofen.app.activity.MainActivity_;
import com.torvofen.app.activity.WebActivity_;
import com.torvofen.app.activity.customstuplan.CustomStuPlanActivityTest;
import com.torvofen.app.activity.customstuplan.CustomStuPlanActivity_;
import com.torvofen.app.activity.user.LoginActivity_;
import com.torvofen.app.activity.user.OfflineActivity_;
import com.torvofen.app.adapter.RandomCourseAdapter;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.Carousel;
import com.torvofen.app.bean.Plan;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.bean.RandomCourse;
import com.torvofen.app.cache.CacheUtils;
import com.torvofen.app.fragment.home.model.HomeApi;
import com.torvofen.app.fragment.home.presenter.RecommendPresenter;
import com.torvofen.app.http.ApiClient;
import com.trello.rxlifecycle.components.support.RxFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Subscriber;

/** The home page in the main screen against the backend stand-in (seed.json "home", "courses"). */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    /**
     * Broadcast action the page listens to for pushed messages; the tests send it straight to the
     * application instead of going through a push service.
     */
    private static final String MESSAGE_ACTION = "io.yunba.android.MESSAGE_RECEIVED_ACTION";

    /**
     * Collects the ids of the adapter's current items, not of the visible rows; each call builds a
     * new list, so a result can serve as a snapshot.
     */
    private static List<Integer> shownIds(RecommendFragment page) {
        List<Integer> ids = new ArrayList<>();
        for (Object course : ((RandomCourseAdapter) page.randomCourseList.getAdapter()).getItems()) {
            ids.add(((RandomCourse) course).getId());
        }
        return ids;
    }

    /**
     * Takes and removes the next started-activity record from the application's shadow; it returns
     * null when none is left.
     */
    private static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** J14: a batch of random courses; tapping one opens its video page. */
    @Test
    public void showsRandomCoursesAndOpensOneInTheVideoPage() {
        RecommendFragment page = openPage(RecommendFragment_.class);
        // Waiting for three child views as well ensures the RecyclerView has laid out its rows, so
        // the view holder lookup below doesn't return null.
        until(() -> shownIds(page).size() == 3 && page.randomCourseList.getChildCount() == 3);

        View first = page.randomCourseList.findViewHolderForAdapterPosition(0).itemView;
        RandomCourse course = (RandomCourse) ((RandomCourseAdapter) page.randomCourseList.getAdapter()).getItem(0);
        assertEquals(course.getTitle(), ((TextView) first.findViewById(R.id.course_tv_title)).getText().toString());
        first.performClick();

        // Only the package prefix of the video screen is checked, since that class lives outside
        // this app's packages.
        assertTrue(nextStarted().getComponent().getClassName().startsWith("com.evdanix.video."));
    }

    /** J14 rule: "换一批" sends the ids shown and gets courses other than those. */
    @Test
    public void anotherBatchLeavesOutTheCoursesShown() {
        RecommendFragment page = openPage(RecommendFragment_.class);
        until(() -> shownIds(page).size() == 3);
        List<Integer> before = shownIds(page);

        page.changeBatchButton.performClick();
        // The wait ends on any change; the checks after it then demand a full batch of three with
        // no id repeated from the first batch.
        until(() -> !shownIds(page).equals(before));

        assertEquals(3, shownIds(page).size());
        for (int id : shownIds(page)) {
            assertFalse(before.contains(id));
        }
    }

    /** J15: one index dot a carousel, the first marked; a tap opens the carousel's page. */
    @Test
    public void carouselShowsItsDotsAndOpensTheImage() {
        RecommendFragment page = openPage(RecommendFragment_.class);
        // Waits for one dot per carousel item and at least one bound image before checking the
        // dots.
        until(() -> page.carouselIndexLayout.getChildCount() == 3 && page.carouselRecycler.getChildCount() > 0);

        for (int i = 0; i < 3; i++) {
            // getCreatedFromResId gives the drawable resource each dot's background came from;
            // only index 0 starts selected.
            assertEquals(i == 0 ? R.drawable.shape_home_dot_select : R.drawable.shape_home_dot_unselect,
                    Shadows.shadowOf(page.carouselIndexLayout.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        page.carouselRecycler.getChildAt(0).performClick();

        Intent started = nextStarted();
        assertEquals(WebActivity_.class.getName(), started.getComponent().getClassName());
        // The url extra is the test server address plus the carousel's relative path, and the
        // served page must contain the expected heading, so a broken link fails here.
        assertEquals(TestKJSApp.serverUrl() + "h5/carousel_vip.html", started.getStringExtra("url"));
        assertTrue(TestKJSApp.served(started.getStringExtra("url")).contains("<h1>开通会员</h1>"));
    }

    /** J14/J15 rule: with no address the cached lists are shown; with no cache the no-network panel. */
    @Test
    public void offlineShowsTheCachedListsElseTheNoNetworkPanel() throws Exception {
        RecommendFragment page = openPage(RecommendFragment_.class);
        until(() -> shownIds(page).size() == 3 && page.carouselIndexLayout.getChildCount() == 3);
        // Keeps the online ids, then clears the adapter and the dots, so anything shown after the
        // offline load must come from the cache.
        List<Integer> loaded = shownIds(page);
        ((RandomCourseAdapter) page.randomCourseList.getAdapter()).setItems(new ArrayList());
        page.carouselIndexLayout.removeAllViews();

        // Every request made by this presenter fails, so the page can only fill from what the
        // earlier online load cached.
        offlinePresenter(page).loadAll(page);
        until(() -> shownIds(page).size() == 3);
        // The cached batch must hold the same three ids in the same order.
        assertEquals(loaded, shownIds(page));
        assertEquals(3, page.carouselIndexLayout.getChildCount());
        assertEquals(View.VISIBLE, page.scrollView.getVisibility());
        assertEquals(View.GONE, page.noNetLayout.getVisibility());

        // random_course and home_carousel are the cache keys of the two lists; with both removed,
        // the failing load has nothing to show and the no-network panel replaces the scroll view.
        CacheUtils.get(page.getContext()).remove("random_course");
        CacheUtils.get(page.getContext()).remove("home_carousel");
        offlinePresenter(page).loadAll(page);
        until(() -> page.noNetLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.scrollView.getVisibility());
    }

    /** A presenter of the page whose requests fail as they do without a network: the host has no address. */
    private static RecommendPresenter offlinePresenter(RecommendFragment page) throws Exception {
        RecommendPresenter presenter = new RecommendPresenter(page.getContext(), page);
        // dataSource is private, so it is replaced by reflection; if the field is renamed this
        // throws NoSuchFieldException.
        Field dataSource = RecommendPresenter.class.getDeclaredField("dataSource");
        dataSource.setAccessible(true);
        dataSource.set(presenter, new HomeApi() {
            // Fails at once, on the calling thread, with the exception a request gives when the
            // host can't be resolved.
            private void fail(Subscriber<?> subscriber) {
                subscriber.onError(new UnknownHostException("Unable to resolve host: No address associated with hostname"));
            }

            public void loadRandomCourses(RxFragment fragment, Subscriber<BaseModle<List<RandomCourse>>> subscriber, String ids) {
                fail(subscriber);
            }

            public void loadCarousels(RxFragment fragment, Subscriber<BaseModle<List<Carousel>>> subscriber) {
                fail(subscriber);
            }

            // loadPlans fails too, though the offline test checks only the course and carousel
            // lists.
            public void loadPlans(RxFragment fragment, int number, Subscriber<BaseModle<List<Plan>>> subscriber) {
                fail(subscriber);
            }
        });
        return presenter;
    }

    /**
     * J16, signed out: three recommended plans; tapping one asks the user to sign in, and signing in
     * there turns the section into the user's current plan at once.
     */
    @Test
    public void signedOutSeesThreeQuickPlansThatAskToSignInAndThenTheCurrentPlan() {
        RecommendFragment page = openPage(RecommendFragment_.class);
        // Waits until the third label has text, taken as the sign that all three quick plans
        // arrived.
        until(() -> page.fastPlan3Text.getText().length() > 0);

        assertEquals("财务会计·会计助理", page.fastPlan1Text.getText().toString());
        assertEquals("平面设计·电商美工", page.fastPlan2Text.getText().toString());
        assertEquals("职场办公·行政文员", page.fastPlan3Text.getText().toString());
        assertEquals(View.VISIBLE, page.fastPlanContainer.getVisibility());
        // Signed out, only the quick-plan block shows; the go-plan block stays hidden.
        assertEquals(View.GONE, page.goPlanLayout.getVisibility());

        // Tapping a quick plan while signed out opens sign-in instead of creating a plan.
        page.fastPlan2Text.performClick();
        Intent signIn = nextStarted();
        assertEquals(LoginActivity_.class.getName(), signIn.getComponent().getClassName());

        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, signIn).setup().get();
        ((EditText) login.findViewById(R.id.login_et_mobile)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_et_password)).setText("123456");
        login.findViewById(R.id.login_bt_login).performClick();
        // Read straight from the API, so user 1's plan name isn't hard-coded; the page must switch
        // to it without being reopened.
        String planName = ApiClient.getApiService().getCurrentPlan(1).toBlocking().first().getResInfo().getDescribe();
        until(() -> page.goPlanLayout.getVisibility() == View.VISIBLE);
        assertEquals(planName, page.goPlanName.getText().toString());
        assertEquals(View.GONE, page.fastPlanContainer.getVisibility());
    }

    /** Counts the main screen's "plan created" events. */
    public static class PlanEvents {
        /**
         * Package-private counter read inside the test's waits.
         */
        int created;

        /**
         * EventBus matches handlers by the onEvent name and the parameter type, so only posted
         * PlanCurrentBean events are counted.
         */
        public void onEvent(PlanCurrentBean event) {
            created++;
        }
    }

    /**
     * J16, signed in without a plan: a quick plan is created through the main screen, and only once; it becomes the
     * current plan, which home and the plan page show at once.
     */
    @Test
    public void quickPlanIsCreatedThroughTheMainScreenOnlyOnceAndBecomesCurrent() {
        int userId = newUser();
        // Signed in with no current plan and no kept plan name.
        signIn(userId, 0, null);
        RecommendFragment page = openPage(RecommendFragment_.class);
        until(() -> page.fastPlan1Text.getText().length() > 0);
        PlanEvents events = new PlanEvents();
        // Registered before the tap so the creation event can't be missed, and unregistered in
        // finally so the counter stops receiving events from later tests.
        EventBus.getDefault().register(events);
        try {
            page.fastPlan1Text.performClick();
            until(() -> events.created == 1);
            // A successful creation shows no toast at all.
            assertNull(ShadowToast.getTextOfLatestToast());

            // A second tap on the same quick plan must get the server's duplicate-plan message,
            // and no second event may be posted.
            page.fastPlan1Text.performClick();
            until(() -> "创建计划重复！".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, events.created);
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // A non-zero id means the server now has a current plan for the user.
        assertTrue(currentPlan(userId) != 0);
        until(() -> page.goPlanLayout.getVisibility() == View.VISIBLE);
        assertEquals("财务会计·会计助理", page.goPlanName.getText().toString());
        ((ViewPager) page.getActivity().findViewById(R.id.vp_main)).setCurrentItem(2, false);
        until(() -> "财务会计·会计助理".equals(((TextView) page.getActivity().findViewById(R.id.tv_title)).getText().toString()));
    }

    /** J16 rule: the custom-plan image opens the custom plan screen below the plan limit, at it the server's message. */
    @Test
    public void customPlanImageOpensTheCustomPlanScreenOnlyBelowThePlanLimit() {
        int userId = newUser();
        // Two plans exist before the first tap, one below the limit of three.
        createPlan(userId, 1, 101);
        createPlan(userId, 1, 102);
        signIn(userId, 0, null);
        RecommendFragment page = openPage(RecommendFragment_.class);
        while (nextStarted() != null) ;
        page.goCreateImage.performClick();
        // The tap starts the screen only after an asynchronous step, so the test waits by peeking,
        // which keeps the record for nextStarted.
        until(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(CustomStuPlanActivity_.class.getName(), nextStarted().getComponent().getClassName());

        // A third plan reaches the limit; the same tap now shows the server's message and starts
        // nothing.
        createPlan(userId, 2, 111);
        page.goCreateImage.performClick();
        until(() -> "最多只能添加3个计划".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());
        // The server itself refuses a fourth plan with state 401.
        assertEquals(401, ApiClient.getApiService().createPlan(userId, 3, 121).toBlocking().first().getState());
    }

    /** J16: a plan made on the custom-plan screen opened from home is named on home once the screen closes. */
    @Test
    public void customPlanMadeFromHomeIsNamedThereWhenTheScreenCloses() {
        int userId = newUser();
        // the name a deleted plan left behind
        signIn(userId, 0, "财务会计·出纳");
        RecommendFragment page = openPage(RecommendFragment_.class);
        while (nextStarted() != null) ;
        page.goCreateImage.performClick();
        until(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The custom screen is built from the intent the home tap started, then a plan is made on
        // it through CustomStuPlanActivityTest's helpers.
        CustomStuPlanActivity_ custom = CustomStuPlanActivityTest.show(nextStarted());
        CustomStuPlanActivityTest.create(custom, 0, 1, 0);
        until(custom::isFinishing);
        String planName = ApiClient.getApiService().getCurrentPlan(userId).toBlocking().first().getResInfo().getDescribe();
        // The page learns of the new plan only after the custom screen closes, so the name is
        // awaited after it finishes.
        until(() -> planName.equals(page.goPlanName.getText().toString()));
        assertEquals(View.VISIBLE, page.goPlanLayout.getVisibility());
        assertEquals(View.GONE, page.fastPlanContainer.getVisibility());
    }

    /** Signed out by the session watchdog (its offline screen over the main screen), home shows the quick plans. */
    @Test
    public void signOutByTheSessionWatchdogTurnsHomeToTheQuickPlans() {
        int userId = newUser();
        int planId = createPlan(userId, 2, 112);
        ApiClient.getApiService().setCurrentPlan(planId, userId).toBlocking().first();
        signIn(userId, planId, null);
        RecommendFragment page = openPage(RecommendFragment_.class);
        // the main screen's load of the current plan names it (both blocks show until the page's first refresh)
        until(() -> page.fastPlanContainer.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.goPlanLayout.getVisibility());

        // Setting up the offline screen signs the user out; the page, still open, must switch back
        // to the quick plans.
        Robolectric.buildActivity(OfflineActivity_.class).setup();
        until(() -> page.fastPlanContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.goPlanLayout.getVisibility());
    }

    /**
     * J16, with a current plan: the go-plan block with its name, which turns the main screen to the plan
     * page; a name kept from an earlier plan gives way to the current plan's.
     */
    @Test
    public void currentPlanShowsTheGoPlanBlockThatTurnsToThePlanPage() {
        int userId = newUser();
        int planId = createPlan(userId, 2, 112);
        ApiClient.getApiService().setCurrentPlan(planId, userId).toBlocking().first();
        // With a plan id given at sign-in, the go-plan block shows at once, before any load, and
        // its name then changes from the kept one to the current plan's.
        signIn(userId, planId, "财务会计·出纳");
        RecommendFragment page = openPage(RecommendFragment_.class);

        assertEquals(View.VISIBLE, page.goPlanLayout.getVisibility());
        assertEquals(View.GONE, page.fastPlanContainer.getVisibility());
        until(() -> "平面设计·电商美工".equals(page.goPlanName.getText().toString()));

        page.goPlanLayout.performClick();
        Intent started = nextStarted();
        assertEquals(MainActivity_.class.getName(), started.getComponent().getClassName());
        // MAIN_TYPE_EXTRA 2 makes the main screen open on the plan page, the same index the
        // ViewPager uses for it.
        assertEquals(2, started.getIntExtra(MainActivity_.MAIN_TYPE_EXTRA, -1));
    }

    /** J17: a pushed message appears in the barrage; switched off, new ones wait until it is on again. */
    @Test
    public void pushedMessagesShowInTheBarrageWhileItIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        RecommendFragment page = openPage(RecommendFragment_.class);

        // The broadcast carries the barrage topic and the message text; each message becomes one
        // text view in the barrage.
        app.sendBroadcast(new Intent(MESSAGE_ACTION).putExtra("topic", "barrage").putExtra("message", "学员小王 开始学习 出纳实务入门"));
        until(() -> page.barrageLayout.getChildCount() == 1);
        assertEquals("学员小王 开始学习 出纳实务入门", ((TextView) page.barrageLayout.getChildAt(0)).getText().toString());

        // The switch hides the barrage as soon as it is clicked.
        page.barrageSwitch.performClick();
        assertEquals(View.GONE, page.barrageLayout.getVisibility());
        app.sendBroadcast(new Intent(MESSAGE_ACTION).putExtra("topic", "barrage").putExtra("message", "学员小李 完成了 UI 设计规范"));
        // settle runs the page for 1500 ms; while the barrage is hidden, the new message must not
        // be added.
        settle(1500);
        assertEquals(1, page.barrageLayout.getChildCount());

        page.barrageSwitch.performClick();
        assertEquals(View.VISIBLE, page.barrageLayout.getVisibility());
        // Switched on again, the held message appears as the last child.
        until(() -> "学员小李 完成了 UI 设计规范".equals(((TextView) page.barrageLayout
                .getChildAt(page.barrageLayout.getChildCount() - 1)).getText().toString()));
    }
}
