/*
 * Main screen that holds the top-level pages and keeps the signed-in user's data up to date.
 * initViews fills the parallel page and title lists, hands them to the pager adapter and selects
 * the page given by mainType. initData subscribes to EventBus and, for a signed-in user, runs
 * loadSignedInUser; sign-in events and PlanCurrentBean posts re-enter the same loading path later.
 * The presenter reports back through the PlanView callbacks, and showCurrentPlan and showEmptyPlan
 * store the plan id on the cached user. Pages reach the presenter through createPlanIfAllowed and
 * checkPlanExists.
 */
package com.torvofen.app.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.torvofen.app.R;
import com.torvofen.app.activity.customstuplan.CustomStuPlanActivity_;
import com.torvofen.app.activity.customstuplan.SJNCustomStuPlanActivity_;
import com.torvofen.app.adapter.FragmentTitlePagerAdapter;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.fragment.home.RecommendFragment_;
import com.torvofen.app.fragment.home.TypeFragment_;
import com.torvofen.app.fragment.me.MeFragment_;
import com.torvofen.app.fragment.studyplan.StudyPlanFragment_;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.EventMessage;
import com.torvofen.app.bean.NoticeBean;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.bean.User;
import com.torvofen.app.http.ApiSubscriber;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.MessageManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the top-level pages in a ViewPager with a title strip. The extra
 * "key_mian_type" selects the page with that index. For a signed-in user, at start and on each
 * sign-in (EventMessage 8890), it refreshes the user, the current plan and the cached study
 * calendar, checks whether the current plan is done, and opens the newest notice once as an
 * important notice. Whenever a screen posts PlanCurrentBean, it loads the current plan again.
 */
public class MainActivity extends BaseActivity implements PlanContract.PlanView {

    /**
     * Filled from the "key_mian_type" extra by MainActivity_; with no extra it stays 0, which
     * selects the first page.
     */
    int mainType;

    /**
     * Stays null until MainActivity_ binds it when the layout is set, so it must not be used
     * before setContentView.
     */
    ViewPager viewPager;

    private PlanPresenter presenter;
    private FragmentTitlePagerAdapter adapter;
    /**
     * pages and titles are parallel: the title at index i belongs to the page at index i, so both
     * are only ever appended together through addPage.
     */
    private final ArrayList<Fragment> pages = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    @Override
    public void initView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initPresenter() {
        presenter = new PlanPresenter(this, this);
    }

    @Override
    public void initViews() {
        addPages();
        adapter = new FragmentTitlePagerAdapter(getSupportFragmentManager(), pages, titles);
        viewPager.setAdapter(adapter);
        // An out-of-range type is ignored by selectPage, so the pager stays on its default first
        // page.
        selectPage(mainType);
    }

    /**
     * The top-level pages in their order; "key_mian_type" is an index into this list. Each page
     * is added here, with addPage(page, title), when it comes into the build.
     */
    private void addPages() {
        addPage(new RecommendFragment_(), "首页");
        addPage(new TypeFragment_(), "课程分类");
        addPage(new StudyPlanFragment_(), "学习计划");
        addPage(new MeFragment_(), "我的");
    }

    private void addPage(Fragment page, String title) {
        pages.add(page);
        titles.add(title);
    }

    /**
     * Shows the page with that index; an index without a page leaves the pager as it is.
     */
    private void selectPage(int type) {
        // With the four pages added here, type 3 shows the last page, while 4 or -1 leaves the
        // pager unchanged instead of reaching setCurrentItem.
        if (type >= 0 && type < adapter.getCount()) {
            viewPager.setCurrentItem(type);
        }
    }

    @Override
    protected void initData() {
        // Registered before any load starts so that sign-in and plan events are not missed;
        // onDestroy unregisters, and the two calls must stay paired.
        EventBus.getDefault().register(this);
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            // A signed-out user triggers no loads here; the same loading happens later through
            // onEvent when a sign-in event with type 8890 arrives.
            loadSignedInUser(userManager.getUserId());
        }
    }

    private void loadSignedInUser(int userId) {
        // These three presenter loads run independently; their results come back through the
        // PlanView callbacks such as showCurrentPlan or showEmptyPlan.
        presenter.loadUser(this, userId);
        presenter.loadCurrentPlan(this, userId);
        presenter.loadStudyCalendar(this, userId);
        MessageManager.loadNotices(this, null, new ApiSubscriber<BaseModle<ArrayList<NoticeBean>>>(this, false) {
            @Override
            public void onCompleted() {
            }

            @Override
            public void handleSuccess(BaseModle<ArrayList<NoticeBean>> modle) {
                // Only the first notice in the list is considered, and an empty list shows
                // nothing.
                if (!modle.getResInfo().isEmpty()) {
                    showImportantNotice(modle.getResInfo().get(0));
                }
            }
        }, userId);
    }

    private void showImportantNotice(NoticeBean notice) {
        // Opens the notice only when its id, as a string, has not been shown before and no notice
        // screen is already open, so repeated loads do not stack copies.
        if (MessageManager.isUnshownMessage(this, notice.getId() + "") && !ImportantNoticeActivity.isShowing) {
            Intent intent = new Intent(this, ImportantNoticeActivity_.class);
            intent.putExtra("key_noticebean", notice);
            startActivity(intent);
        }
    }

    /**
     * Posted by LoginPresenter with the id of the user who has just signed in.
     */
    public void onEvent(EventMessage message) {
        if (message.getMessageType() == 8890) {
            // The bean must be an Integer user id; any other type here throws a
            // ClassCastException.
            loadSignedInUser((Integer) message.getBean());
        }
    }

    /**
     * Posted where the current plan changes; its id and name are stored as they come from the server.
     */
    public void onEvent(PlanCurrentBean bean) {
        // Reloads by the stored user id; the posted bean's own contents are not read.
        presenter.loadCurrentPlan(this, UserManager.getInstance().getUserId());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because MainActivity_ re-reads "key_mian_type" inside it; for
        // example, a new intent carrying 2 makes selectPage show the third page, while an intent
        // without the key keeps the previous mainType.
        setIntent(intent);
        selectPage(mainType);
    }

    /**
     * For pages: creates a plan for the signed-in user when the server allows another one.
     */
    public void createPlanIfAllowed(int directionId, int industryId, int positionId) {
        showLoading(getString(R.string.main_plan_creating));
        presenter.createPlanIfAllowed(this, UserManager.getInstance().getUserId(), directionId, industryId, positionId);
    }

    /**
     * For pages: opens the custom plan screen when the server allows the user another plan.
     */
    public void checkPlanExists() {
        presenter.checkPlanExists(this, UserManager.getInstance().getUserId());
    }

    @Override
    public void onPlanCreated(int planId) {
        // The post reaches this activity's own onEvent(PlanCurrentBean), so a new plan leads to a
        // reload of the current plan through the same path as any other change.
        EventBus.getDefault().post(new PlanCurrentBean());
    }

    @Override
    public void showPlanCompleted() {
        showMessage(getString(R.string.main_plan_completed));
    }

    @Override
    public void navigateToPlan() {
        Intent intent;
        // The package name decides which custom plan screen opens; both screens receive the same
        // extra.
        if (getPackageName().equals("com.shejiniu.app")) {
            intent = new Intent(this, SJNCustomStuPlanActivity_.class);
        } else {
            intent = new Intent(this, CustomStuPlanActivity_.class);
        }
        // false tells the plan screen it was not reached from the splash, so leaving it closes it
        // instead of opening another main screen.
        intent.putExtra(CustomStuPlanActivity_.IS_FIRST_ADD_STU_PLAN_EXTRA, false);
        startActivity(intent);
    }

    @Override
    public void showCurrentPlan(PlanCurrentBean bean) {
        UserManager.getInstance().getUser().setPlanName(bean.getDescribe());
        // The id is saved before the check; an id of 0 is stored as "no plan", and the completion
        // check is skipped for it.
        savePlanId(bean.getId());
        if (bean.getId() != 0) {
            presenter.checkPlanCompleted(this, UserManager.getInstance().getUserId(), bean.getId());
        }
    }

    @Override
    public void showEmptyPlan() {
        // Stores 0 so that any later read of the plan id sees that no current plan exists.
        savePlanId(0);
    }

    private void savePlanId(int planId) {
        // Changes the cached user and passes it back to refreshUser so the new plan id replaces
        // the one held before.
        User user = UserManager.getInstance().getUser();
        user.setPlanId(planId);
        UserManager.getInstance().refreshUser(user);
    }
}
