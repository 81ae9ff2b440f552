/*
 * Fills the home page from RecommendPresenter's callbacks and turns the user's taps into presenter
 * calls or screen starts. The base class's hooks build the page in steps, and they must run in
 * this order: initView sets the layout managers, initPresenter makes the presenter, initData
 * creates the adapters and starts loading with that presenter, and initListener hangs click
 * handlers on those adapters. Sign-in changes arrive through UserObservable and reload the plan
 * section. onDestroyView unregisters that listener and stops the barrage and the presenter.
 */
package com.torvofen.app.fragment.home;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.utils.VideoUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.R;
import com.torvofen.app.activity.MainActivity;
import com.torvofen.app.activity.MainActivity_;
import com.torvofen.app.activity.WebActivity_;
import com.torvofen.app.adapter.CarouselAdapter;
import com.torvofen.app.adapter.RandomCourseAdapter;
import com.torvofen.app.base.BaseFragment;
import com.torvofen.app.base.BaseRecyclerAdapter;
import com.torvofen.app.bean.BarrageMessage;
import com.torvofen.app.bean.Carousel;
import com.torvofen.app.bean.Plan;
import com.torvofen.app.bean.RandomCourse;
import com.torvofen.app.bean.User;
import com.torvofen.app.customview.BarrageLinearLayout;
import com.torvofen.app.customview.KJSScrollView;
import com.torvofen.app.fragment.home.presenter.RecommendPresenter;
import com.torvofen.app.fragment.home.view.RecommendView;
import com.torvofen.app.user.UserListener;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.user.UserObservable;
import com.torvofen.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page: carousel, quick plans or the current plan, the learners' barrage and random
 * courses. RecommendFragment_ binds the views; the data comes from RecommendPresenter. The plan
 * section follows the stored user: it is shown again whenever sign-in, sign-out or the current plan
 * changes.
 */
public class RecommendFragment extends BaseFragment implements RecommendView, UserListener {

    /** the plan page's index among the main screen's pages */
    private static final int PLAN_PAGE = 2;

    /**
     * Package-private so the binding subclass in this package can assign them; each is null until
     * it does.
     */
    RecyclerView randomCourseList;
    BarrageLinearLayout barrageLayout;
    RecyclerView carouselRecycler;
    LinearLayout carouselIndexLayout;
    CheckBox barrageSwitch;
    TextView changeBatchButton;
    TextView fastPlan1Text;
    TextView fastPlan2Text;
    TextView fastPlan3Text;
    View fastPlan1Line;
    View fastPlan2Line;
    SimpleDraweeView goCreateImage;
    LinearLayout fastPlanLayout;
    RelativeLayout fastPlanContainer;
    RelativeLayout goPlanLayout;
    TextView goPlanName;
    SimpleDraweeView goPlanImage;
    KJSScrollView scrollView;
    RelativeLayout noNetLayout;

    /**
     * Set in initPresenter and null before that, which is why onDestroyView tests it.
     */
    private RecommendPresenter presenter;
    private RandomCourseAdapter randomCourseAdapter;
    private CarouselAdapter carouselAdapter;
    private LinearLayoutManager carouselLayoutManager;
    /**
     * The plans last given to showFastPlans; the fast-plan click handler reads them by slot index.
     */
    private final List<Plan> fastPlans = new ArrayList<Plan>();

    @Override
    protected void initView() {
        randomCourseList.setLayoutManager(new GridLayoutManager(context, 3));
        // Lets the enclosing scroll view carry the scrolling, so the grid moves with the page
        // instead of scrolling on its own.
        randomCourseList.setNestedScrollingEnabled(false);
        carouselLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        carouselRecycler.setLayoutManager(carouselLayoutManager);
        // Snapping leaves one carousel item fully in place after a fling, which is why the first
        // visible position on idle is the item shown.
        new PagerSnapHelper().attachToRecyclerView(carouselRecycler);
    }

    @Override
    protected void initPresenter() {
        presenter = new RecommendPresenter(context, this);
    }

    @Override
    protected void initData() {
        // The adapters are made here because initListener attaches item click handlers to them.
        randomCourseAdapter = new RandomCourseAdapter(context);
        randomCourseList.setAdapter(randomCourseAdapter);
        carouselAdapter = new CarouselAdapter(context);
        carouselRecycler.setAdapter(carouselAdapter);
        presenter.loadAll(this);
    }

    @Override
    protected void initListener() {
        // Paired with removeListener in onDestroyView, so a destroyed page gets no user callbacks.
        UserObservable.getInstance().addListener(this);
        randomCourseAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                presenter.onRandomCourseSelected(position);
            }
        });
        carouselAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                presenter.onCarouselSelected(position);
            }
        });
        carouselRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findFirstVisibleItemPosition gives -1 when nothing is visible, and
                    // selectCarouselIndex ignores that value.
                    selectCarouselIndex(carouselLayoutManager.findFirstVisibleItemPosition());
                }
            }
        });
        View.OnClickListener fastPlanClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the slot by the identity of the tapped view: the first text is 0, the
                // second is 1 and anything else is 2.
                int index = v == fastPlan1Text ? 0 : v == fastPlan2Text ? 1 : 2;
                // The size check comes first, so a tap on a slot with no plan behind it does
                // nothing, even for a signed-in user; only after that does checkLoggedIn decide.
                if (index < fastPlans.size() && CommonUtil.checkLoggedIn(context)) {
                    Plan plan = fastPlans.get(index);
                    ((MainActivity) activity).createPlanIfAllowed(plan.getDirectionId(), plan.getIndustryId(), plan.getPositionId());
                }
            }
        };
        fastPlan1Text.setOnClickListener(fastPlanClick);
        fastPlan2Text.setOnClickListener(fastPlanClick);
        fastPlan3Text.setOnClickListener(fastPlanClick);
        goCreateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtil.checkLoggedIn(context)) {
                    ((MainActivity) activity).checkPlanExists();
                }
            }
        });
        View.OnClickListener goPlanClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen at page PLAN_PAGE (2); the plan name row and the plan
                // image share this handler.
                Intent intent = new Intent(context, MainActivity_.class);
                intent.putExtra(MainActivity_.MAIN_TYPE_EXTRA, PLAN_PAGE);
                startActivity(intent);
            }
        };
        goPlanLayout.setOnClickListener(goPlanClick);
        goPlanImage.setOnClickListener(goPlanClick);
        barrageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchBarrage(isChecked);
            }
        });
        // A checked-change listener fires only on changes, so the starting state is applied once
        // by hand here.
        switchBarrage(barrageSwitch.isChecked());
    }

    /**
     * 换一批: asks for courses other than the ones shown.
     */
    void onChangeBatchClick() {
        presenter.loadRandomCourses(this);
    }

    private void switchBarrage(boolean on) {
        // The barrage is either visible and started, or stopped and GONE, so a hidden barrage
        // takes no space in the page.
        if (on) {
            barrageLayout.setVisibility(View.VISIBLE);
            barrageLayout.start();
        } else {
            barrageLayout.stop();
            barrageLayout.setVisibility(View.GONE);
        }
    }

    private void selectCarouselIndex(int position) {
        int count = carouselIndexLayout.getChildCount();
        // When there are no dots yet, or no visible item (-1), the dots are left as they are.
        if (count == 0 || position < 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // The modulo lets positions past the dot count still light a dot: with 3 dots,
            // position 7 lights dot 1.
            carouselIndexLayout.getChildAt(i).setBackgroundResource(i == position % count
                    ? R.drawable.shape_home_dot_select : R.drawable.shape_home_dot_unselect);
        }
    }

    @Override
    public void onLoginStateChanged(boolean isLogedIn) {
        // Both sign-in and sign-out reload the plan section, whichever value arrives.
        presenter.refreshPlanSection(this);
    }

    /**
     * Profile edits leave the home page as it is.
     */
    @Override
    public void onUserInfoChanged(User user) {
    }

    @Override
    public void onDestroyView() {
        UserObservable.getInstance().removeListener(this);
        // These null checks allow for a view or presenter that was never set.
        if (barrageLayout != null) {
            barrageLayout.stop();
        }
        if (presenter != null) {
            presenter.unregisterListener();
        }
        super.onDestroyView();
    }

    @Override
    public void showContent() {
        // showContent and showNoNet swap the page and the no-network panel, leaving exactly one of
        // them visible.
        noNetLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoNet() {
        scrollView.setVisibility(View.GONE);
        noNetLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideGoPlanLayout() {
        goPlanLayout.setVisibility(View.GONE);
    }

    @Override
    public void showFastPlanLayout() {
        fastPlanContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFastPlanLayout() {
        fastPlanContainer.setVisibility(View.GONE);
    }

    @Override
    public void showGoPlanLayout() {
        goPlanLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setGoPlanName(String name) {
        goPlanName.setText(name);
    }

    /**
     * Up to three plans, one a slot; an unused slot and the line before it are hidden.
     */
    @Override
    public void showFastPlans(List<Plan> plans) {
        fastPlans.clear();
        // A null list counts as empty, which hides all three slots and both lines.
        if (plans != null) {
            fastPlans.addAll(plans);
        }
        TextView[] texts = {fastPlan1Text, fastPlan2Text, fastPlan3Text};
        // lines[i] is the divider before slot i, and the first slot has none, hence null. With two
        // plans, slot 3 and fastPlan2Line are hidden, while slots 1 and 2 and fastPlan1Line show.
        View[] lines = {null, fastPlan1Line, fastPlan2Line};
        for (int i = 0; i < texts.length; i++) {
            int visibility = i < fastPlans.size() ? View.VISIBLE : View.GONE;
            texts[i].setText(i < fastPlans.size() ? fastPlans.get(i).getDescribe() : "");
            texts[i].setVisibility(visibility);
            if (lines[i] != null) {
                lines[i].setVisibility(visibility);
            }
        }
    }

    @Override
    public void showCarousels(List<Carousel> carousels) {
        carouselAdapter.setItems(carousels);
    }

    /**
     * One index dot a carousel.
     */
    @Override
    public void setCarouselCount(int count) {
        // Clearing first keeps repeat calls from stacking dots.
        carouselIndexLayout.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.home_carousel_dot);
        for (int i = 0; i < count; i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half a dot of margin on each side puts one dot's width between neighbours: a size of
            // 8 px gives 4 + 4 = 8 px.
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            // A dot gets no background here; it shows only once selectCarouselIndex colours it.
            carouselIndexLayout.addView(dot, params);
        }
    }

    @Override
    public void setCarouselStartPosition(int position) {
        carouselRecycler.scrollToPosition(position);
        // The dot is set directly instead of through the scroll listener, which reacts only to
        // scroll state changes.
        selectCarouselIndex(position);
    }

    @Override
    public void showRandomCourses(List<RandomCourse> courses) {
        randomCourseAdapter.setItems(courses);
    }

    /**
     * Opens the course's video page the way the course list does.
     */
    @Override
    public void openRandomCourse(RandomCourse course) {
        UserVideoInfo userVideoInfo = new UserVideoInfo();
        // Needs a stored user from UserManager; only its id and VIP info are used.
        userVideoInfo.setUserId(UserManager.getInstance().getUser().getId());
        userVideoInfo.setCourseId(course.getId());
        userVideoInfo.setDicCodeId(-1);
        userVideoInfo.setSkuId(1);
        userVideoInfo.setBroadCastAction("video" + context.getPackageName());
        // A user without VIP info opens the page as a non-VIP.
        if (UserManager.getInstance().getUser().getVipInfo() != null) {
            userVideoInfo.setVipUser(UserManager.getInstance().getUser().getVipInfo().isVip());
        } else {
            userVideoInfo.setVipUser(false);
        }
        userVideoInfo.setDeleteXiaoNeng(false);
        userVideoInfo.setDeleteBaoban(false);
        userVideoInfo.setLoginOfDownload(true);
        userVideoInfo.setIsAllowDownload(true);
        userVideoInfo.setShowChapterName(false);
        userVideoInfo.setDeleteShare(false);
        userVideoInfo.setIsToListActivity(1);
        VideoUtils.getInstance().openVideoPage(activity, userVideoInfo, 0);
    }

    @Override
    public void showBarrage(BarrageMessage message) {
        // A message that arrives while the layout field is null is dropped.
        if (barrageLayout == null) {
            return;
        }
        // Inflated against the barrage layout to get its layout params but not attached; the pool
        // receives it. The item layout's root must be a TextView for the cast to work.
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_home_barrage, barrageLayout, false);
        item.setText(message.getContent());
        barrageLayout.addToPool(item);
    }

    /**
     * A carousel carries only its image, which is shown in the web page screen.
     */
    @Override
    public void openCarousel(Carousel carousel) {
        Intent intent = new Intent(context, WebActivity_.class);
        intent.putExtra(WebActivity_.URL_EXTRA, carousel.getImgurl());
        startActivity(intent);
    }
}
