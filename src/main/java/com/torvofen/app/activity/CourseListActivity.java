/*
 * Shows a paged list of courses filtered either by direction and industry or by direction and
 * position, chosen by the flag that intentForIndustry or intentForPosition puts in the launching
 * intent. initData reads those extras and fetches the first page, and each load-more event calls
 * loadCourses again. loadCourses raises pageIndex, sends the request to a user-specific or
 * anonymous endpoint depending on login state, and appends results to the adapter on the main
 * thread; every failure callback lowers pageIndex again. The header text and open-VIP link are
 * refreshed on every resume from the user's VIP flag, and tapping a course opens the video page.
 */
package com.torvofen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.utils.VideoUtils;
import com.torvofen.app.R;
import com.torvofen.app.adapter.CourseListAdapter;
import com.torvofen.app.activity.me.PayWebActivty_;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.Course;
import com.torvofen.app.bean.User;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.http.ApiSubscriber;
import com.torvofen.app.user.UserListener;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.SystemUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.umeng.analytics.MobclickAgent;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 课程列表页
 */
public class CourseListActivity extends BaseActivity implements UserListener {

    /**
     * Extra keys written by the two intent builders and read back in initData, so both sides must
     * use the same key.
     */
    private static String KEY_LIST_FLAG = "courseListIntentFlag";
    private static String KEY_DIRECTION_ID = "directionId";
    private static String KEY_POSITION_ID = "positionId";
    private static String KEY_INDUSTRY_ID = "industryId";
    /**
     * Filter ids taken from the intent; 0 is the value when an extra is absent.
     */
    private int directionId = 0;
    private int positionId = 0;
    private int industryId = 0;
    /**
     * 0 selects the industry endpoints and 1 the position endpoints; -1, the value when the intent
     * has no flag, sends loadCourses to the branch that makes no request.
     */
    private int listFlag = -1;

    /**
     * These view fields are not assigned in this class: CourseListActivity_ fills them in
     * onViewChanged when setContentView runs, so they are null before that.
     */
    TextView titleText;

    LinearLayout backButton;

    TextView helloText;

    UltimateRecyclerView recyclerView;

    TextView openVipText;

    RelativeLayout noCourseLayout;

    RelativeLayout noNetLayout;

    /**
     * Holds the rows on screen; each loaded page is appended here, and onRetryClick clears it.
     */
    private CourseListAdapter adapter;
    private List<Course> courses;
    /**
     * Replaced on every loadCourses call, so it refers only to the subscriber of the latest
     * request.
     */
    private Subscriber<BaseModle<List<Course>>> loadSubscriber;
    private int offset = 0;
    /**
     * Pages start at 1 because loadCourses increments this before each request, and a failed
     * request takes its step back. onRetryClick resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Rows asked for per request; sent with pageIndex to each of the four endpoints.
     */
    private int pageSize = 10;

    @Override
    public void initView() {
        // setContentView must come first because it triggers the view binding in
        // CourseListActivity_; the next line would otherwise hit a null titleText.
        setContentView(R.layout.activity_course_list);
        titleText.setText(getString(R.string.course_list_title));
        // Only shows the no-network layout; a later successful page hides it again in
        // handleCourses.
        if (!SystemUtil.isNetworkAvailable(this)) {
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not once, so coming back from the pay page opened by openVipText
        // shows the current VIP state.
        refreshVipState();
    }

    @Override
    protected void initExtras() {

    }

    @Override
    public void initData() {
        courses = new ArrayList<Course>();
        adapter = new CourseListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        recyclerView.setEmptyView(R.layout.item_course_footer, 0);
        // Turns on the recycler's load-more, which drives the loadMore callback set in
        // initListeners.
        recyclerView.reenableLoadmore();
        recyclerView.setAdapter(adapter);

        Intent intent = getIntent();
        // Absent extras leave ids at 0 and the flag at -1, which sends loadCourses to the
        // no-course branch.
        if (intent != null) {
            directionId = intent.getIntExtra(KEY_DIRECTION_ID, 0);
            listFlag = intent.getIntExtra(KEY_LIST_FLAG, -1);
            positionId = intent.getIntExtra(KEY_POSITION_ID, 0);
            industryId = intent.getIntExtra(KEY_INDUSTRY_ID, 0);
        }
        // Requests page 1, because loadCourses raises pageIndex from 0 to 1 before the call.
        loadCourses();
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The two int arguments are not used; the next page number comes only from pageIndex.
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int i, int i1) {
                loadCourses();
            }
        });
        // throttleFirst drops further taps within one second of the first, so a double tap opens
        // one pay page; bindToLifecycle ends the subscription with the activity.
        RxView.clicks(openVipText)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        MobclickAgent.onEvent(CourseListActivity.this, "sjn_kechenglb_kthy");
                        Intent intent = new Intent(FeedbackAPI.mContext, PayWebActivty_.class);
                        intent.putExtra("title", "开通会员");
                        // Logged-in users get their user id in the query ahead of client=1;
                        // anonymous users get client=1 alone.
                        if (UserManager.getInstance().isLoggedIn()) {
                            intent.putExtra("url", ApiClient.getH5Url() + "vip_open.html?userId=" + UserManager.getInstance().getUserId()+ "&client=1");
                        } else {
                            intent.putExtra("url", ApiClient.getH5Url() + "vip_open.html?client=1");
                        }
                        startActivity(intent);
                    }
                });
        // An empty listener still makes the no-course layout clickable, so it takes taps instead
        // of the views behind it.
        noCourseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        adapter.setOnCourseClickListener(new CourseListAdapter.OnCourseClickListener() {
            @Override
            public void onCourseClick(View view, int position) {
                MobclickAgent.onEvent(CourseListActivity.this,"sjn_kechengliebiao_kechengfm");
                // position is the one CourseListAdapter passes in, and the course is looked up in
                // that adapter.
                Course course = adapter.getCourse(position);
                UserVideoInfo userVideoInfo = new UserVideoInfo();
                userVideoInfo.setUserId(UserManager.getInstance().getUser().getId()); 				// 用户Id
                userVideoInfo.setCourseId(course.getId()); 			                                // 课程Id
                userVideoInfo.setDicCodeId(-1);
                userVideoInfo.setSkuId(1);
                userVideoInfo.setBroadCastAction("video"+FeedbackAPI.mContext.getPackageName());

                // Missing vip info counts as non-VIP, the same rule refreshVipState uses.
                if (UserManager.getInstance().getUser().getVipInfo() != null){
                    userVideoInfo.setVipUser(UserManager.getInstance().getUser().getVipInfo().isVip());// vip用户，true：vip用户
                }else {
                    userVideoInfo.setVipUser(false);
                }

                userVideoInfo.setDeleteXiaoNeng(false); 									// 删除小能       false：不删除。  true：删除
                userVideoInfo.setDeleteBaoban(false); 												// 删除报班       false：不删除。  true：删除
                userVideoInfo.setLoginOfDownload(true);
                userVideoInfo.setIsAllowDownload(true); 											//是否准许下载视频，true 代表可以下载，false代表不能下载
                userVideoInfo.setShowChapterName(false);
                userVideoInfo.setDeleteShare(false);
                userVideoInfo.setIsToListActivity(1);
                // The video page is started from this activity: the application context cannot start it.
                VideoUtils.getInstance().openVideoPage(CourseListActivity.this, userVideoInfo,0);
            }
        });
    }

    /**
     * The welcome header appears only when the user is logged in, has vip info and isVip is true;
     * logged out, no vip info or isVip false all show the open-VIP prompt.
     */
    public void refreshVipState() {
        if (UserManager.getInstance().isLoggedIn()) {
            if (UserManager.getInstance().getUser().getVipInfo() != null
                    && UserManager.getInstance().getUser().getVipInfo().isVip()) {
                showVipWelcome();
            } else {
                showOpenVipPrompt();
            }
        } else {
            showOpenVipPrompt();
        }
    }

    public void showVipWelcome() {
        helloText.setText("尊贵的会员，您好！");
        openVipText.setVisibility(View.GONE);
    }

    public void showOpenVipPrompt() {
        helloText.setText("开通会员，免费观看所有课程");
        openVipText.setVisibility(View.VISIBLE);
    }

    /**
     * Raises pageIndex before building the request so it asks for the next page, and each failure
     * path lowers it again so the same page is retried. Example: after pages 1 and 2 load
     * pageIndex is 2; a failed third request moves it to 3 and back to 2, so the next load-more
     * asks for page 3 again.
     */
    private void loadCourses() {
        showLoading(null);
        pageIndex++;
        // Callbacks run on the main thread because of observeOn below, which is why they can touch
        // views directly.
        loadSubscriber = new ApiSubscriber<BaseModle<List<Course>>>(this, false) {
            @Override
            public void onEmpty(BaseModle<List<Course>> modle) {
                showNoCourses(modle);
            }

            @Override
            public void onException(Throwable e, BaseModle<List<Course>> modle) {
                handleError(e, modle);
            }

            @Override
            public void onStateError(BaseModle<List<Course>> modle) {
                handleStateError(modle);
            }

            @Override
            public void onSuccess(BaseModle<List<Course>> modle) {
                handleCourses(modle);
            }

            @Override
            public void onCompleted() {
                CourseListActivity.this.hideLoading();
            }

            // Treated like an error: the page number goes back one and loading is hidden.
            @Override
            public void onNoAddress() {
                pageIndex--;
                CourseListActivity.this.hideLoading();
            }

            // Appends the page after the rows already shown and hides the no-network layout. The
            // no-course layout appears only when this page has no items and the adapter also
            // reports none, as when page 1 comes back empty; an empty later page leaves the list
            // as it is.
            public void handleCourses(BaseModle<List<Course>> modle) {
                if (modle != null && modle.getResInfo() != null) {
                    adapter.addCourses(modle.getResInfo());
                    noNetLayout.setVisibility(View.GONE);
                    if (modle.getResInfo().size() == 0 && adapter.getItemCount() == 0) {
                        noCourseLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Going back one page makes the next load-more request the page that failed.
            public void handleError(Throwable e, BaseModle<List<Course>> modle) {
                pageIndex--;
                CourseListActivity.this.hideLoading();
            }

            public void handleStateError(BaseModle<List<Course>> modle) {
                pageIndex--;
                CourseListActivity.this.hideLoading();
            }

            public void showNoCourses(BaseModle<List<Course>> modle) {
                CourseListActivity.this.hideLoading();
                noCourseLayout.setVisibility(View.VISIBLE);
            }
        };

        // listFlag picks the query family and login decides whether the user id is sent; all four
        // calls run on an io thread and deliver to loadSubscriber on the main thread.
        if (listFlag == 0) {
            if (UserManager.getInstance().isLoggedIn()) {
                ApiClient.getApiService().getCoursesByUserDirectionIndustry(UserManager.getInstance().getUserId(), directionId, industryId , pageIndex, pageSize)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(loadSubscriber);
            } else {
                ApiClient.getApiService().getCoursesByDirectionIndustry(directionId, industryId, pageIndex, pageSize)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(loadSubscriber);
            }
        } else if (listFlag == 1) {
            if (UserManager.getInstance().isLoggedIn()) {
                // Sends positionId along with directionId, the same filters as the anonymous call
                // below.
                ApiClient.getApiService().getCoursesByUserDirection(UserManager.getInstance().getUserId(), directionId, positionId, pageIndex, pageSize)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(loadSubscriber);
            } else {
                ApiClient.getApiService().getCoursesByDirectionPosition(directionId, positionId, pageIndex, pageSize)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(loadSubscriber);
            }
        } else {
            // Any flag other than 0 or 1 makes no request and only shows the no-course layout.
            noCourseLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flag 0 launch intent; it targets CourseListActivity_, the subclass that binds the views this
     * class uses, and positionId stays 0.
     */
    public static Intent intentForIndustry(Context context,int industryId, int directionId) {
        Intent intent = new Intent(context, CourseListActivity_.class);
        intent.putExtra(KEY_INDUSTRY_ID, industryId);
        intent.putExtra(KEY_DIRECTION_ID, directionId);
        intent.putExtra(KEY_LIST_FLAG, 0);
        return intent;
    }

    /**
     * Flag 1 launch intent; industryId is not set and reads back as 0.
     */
    public static Intent intentForPosition(Context context, int positionId, int directionId) {
        Intent intent = new Intent(context, CourseListActivity_.class);
        intent.putExtra(KEY_POSITION_ID, positionId);
        intent.putExtra(KEY_DIRECTION_ID, directionId);
        intent.putExtra(KEY_LIST_FLAG, 1);
        return intent;
    }

    /**
     * Restarts from page 1: pageIndex goes to 0 and the rows are cleared before loadCourses raises
     * it to 1. CourseListActivity_ calls this when the no-network layout is tapped.
     */
    void onRetryClick(View view) {
        pageIndex = 0;
        adapter.clearCourses();
        loadCourses();
    }

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {

    }

    @Override
    public void onUserInfoChanged(User user) {

    }
}
