/*
 * Runs the study plan page. With a plan, it shows a list of course steps with a two-page pager
 * (study time and calendar) as the header and a row of study partners as the footer; without one,
 * it shows an empty layout with an add-plan button. refreshPlan asks PlanPresenter for the current
 * plan, and showCurrentPlan then saves it on the user and, for a real plan, loads its details and
 * partners, whose replies return through showCourses, showLecture and showPartners. Refreshes run
 * two seconds after each resume, when the page is unhidden, and for each PlanCurrentBean posted on
 * EventBus.
 */
package com.torvofen.app.fragment.studyplan;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.utils.VideoUtils;
import com.torvofen.app.R;
import com.torvofen.app.activity.customstuplan.CustomStuPlanActivity_;
import com.torvofen.app.activity.customstuplan.SJNCustomStuPlanActivity_;
import com.torvofen.app.activity.user.LoginActivity_;
import com.torvofen.app.adapter.CourseStepAdapter;
import com.torvofen.app.adapter.FragmentsPagerAdapter;
import com.torvofen.app.adapter.StudentHeadAdapter;
import com.torvofen.app.base.BaseFragment;
import com.torvofen.app.bean.CoursesBean;
import com.torvofen.app.bean.LectureBean;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.bean.User;
import com.torvofen.app.customview.SpaceItemDecoration;
import com.torvofen.app.fragment.studyplan.presenter.PlanPresenter;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.Logger;
import com.torvofen.app.util.SpUtils;
import com.torvofen.app.util.StuPlanPopup;
import com.torvofen.app.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import com.jakewharton.rxbinding.view.RxView;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 功能：学习计划
 */

public class StudyPlanFragment extends BaseFragment implements StudyPlanContract.PlanView{
    /**
     * Its rows are the plan's courses, set in showCourses.
     */
    CourseStepAdapter stepAdapter;
     /**
      * Assigned in StudyPlanFragment_.onViewChanged and cleared in its onDestroyView, like
      * moreButton, planLayout, emptyLayout, addPlanButton, titleText and progressLayout.
      */
     ListView lessonList; //学习步骤列表
     ImageView moreButton; //更多按钮
     LinearLayout planLayout;//有学习计划时显示
     RelativeLayout emptyLayout;//没有学习计划时显示
    Button addPlanButton; //添加计划按钮
    TextView titleText;
    ViewPager pager;
    /**
     * Holds the two child pages in order, index 0 study time and index 1 calendar; updateDots
     * relies on this order.
     */
    ArrayList<Fragment> pages;
    LinearLayout progressLayout;
    /**
     * Created in initPresenter. refreshPlan and showCurrentPlan pass this fragment to it as the
     * first argument.
     */
    PlanPresenter planPresenter;
    RecyclerView partnerRecycler;
    StudentHeadAdapter partnerAdapter;
    //时间频点和日历频点
    View timeDot;
    View calendarDot;
    /** Made once: the pager made again with the view finds them in the child fragment manager. */
    StudyTimeFragment studyTimeFragment = new StudyTimeFragment_();
    StudyCalendarFragment studyCalendarFragment = new StudyCalendarFragment_();
    //popupwindow
    StuPlanPopup popupHelper;
    /**
     * popupHelper builds a new instance on each tap of moreButton.
     */
    PopupWindow planPopup;
    TextView describeText; //伙伴文字
    @Override
    protected void initView() {
        pages = new ArrayList<>();
        pages.add(studyTimeFragment);
        pages.add(studyCalendarFragment);
        // The header is inflated separately, so its dots and pager are looked up on v rather than
        // on the fragment's root view.
        View v = View.inflate(activity, R.layout.head_study_plan, null);
        timeDot = v.findViewById(R.id.v_dot1);
        calendarDot = v.findViewById(R.id.v_dot2);

        pager = (ViewPager) v.findViewById(R.id.vp_study);
        // The child fragment manager scopes both pages to this fragment, so they live and are
        // restored with it.
        pager.setAdapter(new FragmentsPagerAdapter(getChildFragmentManager(),pages));

        // Header and footer are added here, before initData calls setAdapter, because ListView
        // wraps stepAdapter in a header-and-footer adapter at that point.
        lessonList.addHeaderView(v);
        stepAdapter = new CourseStepAdapter(getActivity());
        popupHelper = new StuPlanPopup();

        View footView = View.inflate(activity,R.layout.footer_study_plan,null);
        partnerRecycler = (RecyclerView) footView.findViewById(R.id.rv_stu_head);
        describeText = (TextView) footView.findViewById(R.id.tv_describe);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Horizontal, so partner items run in a single row, spaced by SpaceItemDecoration(5).
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        partnerRecycler.setLayoutManager(layoutManager);
        partnerRecycler.addItemDecoration(new SpaceItemDecoration(5));
        partnerAdapter = new StudentHeadAdapter(activity);
        partnerRecycler.setAdapter(partnerAdapter);
        lessonList.addFooterView(footView);

        // Paired with unregister in onDestroyView, as the pager makes the view again. EventBus
        // delivers PlanCurrentBean posts to onEvent by method name.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Index 0 selects timeDot and any other index selects calendarDot, so with two pages index 1
     * lights the calendar dot.
     */
    public void updateDots(int index){
        if(index==0){
            timeDot.setBackgroundResource(R.drawable.shape_dot_select);
            calendarDot.setBackgroundResource(R.drawable.shape_dot_unselect);
        }else{
            timeDot.setBackgroundResource(R.drawable.shape_dot_unselect);
            calendarDot.setBackgroundResource(R.drawable.shape_dot_select);
        }
    }

    @Override
    protected void initData() {
        lessonList.setAdapter(stepAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible (hidden false) reloads the plan and logs a page event; hiding does
        // nothing.
        if(!hidden){
            refreshPlan();
            MobclickAgent.onEvent(activity,"sjn_xuexijihua");
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The popup is built on each click and dropped below moreButton, shifted left by the
        // button's width plus 11dp. For a 40px button with dpToPx(11f) giving 22px, the x offset
        // is -62px.
        RxView.clicks(moreButton)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        planPopup = popupHelper.createPopupWindow(activity);
                        planPopup.showAsDropDown(moreButton,-moreButton.getWidth()-
                                    SystemUtil.dpToPx(11f),0);
                    }
                });
        lessonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MobclickAgent.onEvent(activity,"sjn_xuexijihua_jieduanxx");
                // i counts the header row. getItem is asked of adapterView's adapter, which wraps
                // stepAdapter, so the offset is taken into account; the header (pager) and
                // footer (partners) rows give null and open nothing.
                CoursesBean bean = (CoursesBean) adapterView.getAdapter().getItem(i);
                if (bean != null) {
                    startCourseVideo(bean.getCourseId());
                }
            }
        });
        RxView.clicks(addPlanButton)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Logged-in users go to a plan editor chosen by package name: the first
                        // package checked gets SJNCustomStuPlanActivity_, and every other package
                        // gets CustomStuPlanActivity_. Logged-out users go to the login screen.
                        if(UserManager.getInstance().isLoggedIn()){
                            Logger.debug("PackageName",activity.getPackageName());
                            Intent intent ;
                            if(activity.getPackageName().equals("com.shejiniu.app")){
                                intent = new Intent(activity,SJNCustomStuPlanActivity_.class);
                            }else if(activity.getPackageName().equals("com.torvofen.app")){
                                intent = new Intent(activity,CustomStuPlanActivity_.class);
                            }else{
                                intent = new Intent(activity,CustomStuPlanActivity_.class);
                            }
                            // Both editors receive IS_FIRST_ADD_STU_PLAN_EXTRA set to false, under
                            // the key defined on CustomStuPlanActivity_.
                            intent.putExtra(CustomStuPlanActivity_.IS_FIRST_ADD_STU_PLAN_EXTRA,false);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(activity,LoginActivity_.class);
                            startActivity(intent);
                        }

                    }
                });
    }

    @Override
    protected void initPresenter() {
        planPresenter = new PlanPresenter(activity,this);
    }

    @Override
    public void onResume() {
        MobclickAgent.onEvent(activity,"sjn_xuexijihua");
        // Emits one empty string, delays it two seconds and then calls refreshPlan on the main
        // thread, and bindToLifecycle drops it if the fragment goes away first. onCompleted is
        // never signalled, since the source only calls onNext.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext("");
            }
        }).delay(2L, TimeUnit.SECONDS)
                .compose(this.<String>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                       handleResult((String)o);
                    }

                    public void handleResult(String s){
                        refreshPlan();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
        super.onResume();
    }

    @Override
    public void showTodayStats(String minutesText, String percentText) {

    }

    @Override
    public void showLecture(LectureBean lecture) {
        // The lecture is shown on the study-time page of the header pager.
        studyTimeFragment.showLecture(lecture);
    }

    @Override
    public void showPartners(ArrayList<String> partners,int totalNum) {
        partnerAdapter.setData(partners);
        // The text uses totalNum from the reply, not the size of partners.
        describeText.setText("有"+totalNum+"人正在为达成目标而努力");
    }

    @Override
    public void showCourses(final ArrayList<CoursesBean> courses) {
        stepAdapter.setCourses(courses);
        //保存课程ID到本地
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                UserManager.saveCourseIds(activity,courses);
                subscriber.onNext("success");
            }
        }).compose(this.<String>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                       handleResult((String)o);
                    }

                    public void handleResult(String s){
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });

        // The same course ids, in list order, also go to the study-time page.
        ArrayList<Integer> courseIds = new ArrayList<>();
        for (CoursesBean item: courses) {
            courseIds.add(item.getCourseId());
        }
        studyTimeFragment.updateLectureIds(courseIds);
    }

    @Override
    public void showCurrentPlan(PlanCurrentBean planBean) {
        titleText.setText(planBean.getDescribe());
        User user = UserManager.getInstance().getUser();
        // The user is updated and saved through refreshUser before the id check, so a plan id of 0
        // is stored too; the plan name is only replaced when describe is non-empty.
        user.setPlanId(planBean.getId());
        Logger.debug("planNmae3",planBean.getDescribe()+"3");
        if(!TextUtils.isEmpty(planBean.getDescribe())){
            user.setPlanName(planBean.getDescribe());
        }
        UserManager.getInstance().refreshUser(user);
        Logger.debug("PlanCurrent",""+planBean.getId());
        // An id of 0 means no plan: the empty layout is shown and no detail or partner request is
        // made.
        if(planBean.getId()!=0){//有学习计划
            Logger.debug("PlanCurrent","show");
            planLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            planPresenter.loadPlanDetail(this,planBean.getId());
            planPresenter.loadPartners(this,planBean.getId(),20);
            // Counts how many times a plan has been shown, stored under kjs_sp/sp_stuplan_in_time.
            // The first time, the stored 0 is below 1, so the guide shows and 1 is written; later
            // calls see 1 or more and skip the guide.
            int timesInTime = (int) SpUtils.getValue(activity,"kjs_sp","sp_stuplan_in_time",0);
            if(timesInTime<1){
                studyTimeFragment.showFirstInGuide();
            }
            SpUtils.putValue(activity,"kjs_sp","sp_stuplan_in_time",timesInTime+1);
            // progressLayout is hidden here and in showNoPlan, so it goes away once either state
            // is known.
            progressLayout.setVisibility(View.GONE);

        }else{//没有学习计划
            showNoPlan();
        }
    }

    /**
     * The page without a plan, as a user without one and a signed-out user see it. Its title
     * overrides the one set from describe in showCurrentPlan.
     */
    private void showNoPlan(){
        titleText.setText("学习计划");
        moreButton.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        planLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
    }

    public void refreshPlan(){
        // When logged out nothing loads, and the page shows its no-plan state.
        if(UserManager.getInstance().isLoggedIn()){
            planPresenter.loadCurrentPlan(this, UserManager.getInstance().getUserId());
        }else{
            showNoPlan();
        }
    }
    /**
     * EventBus calls this for each posted PlanCurrentBean, on the posting thread by default. The
     * event's contents are ignored and the plan is loaded again.
     */
    public void onEvent(PlanCurrentBean planCurrentBean){
        Logger.debug("planCurrentBean","stuPlanEvent");
        refreshPlan();
    }


    /**
     * Opens the video page for one course of the plan with the signed-in user's id; the broadcast
     * action is "video" followed by the package name.
     */
    public void startCourseVideo(int mCourseCode) {
        UserVideoInfo info = new UserVideoInfo();
        info.setUserId(UserManager.getInstance().getUser().getId());
        info.setCourseId(mCourseCode);
        info.setDicCodeId(-1);
        info.setSkuId(1);
        info.setBroadCastAction("video" + getContext().getPackageName());
        // A user without vip info is treated as non-vip.
        if (UserManager.getInstance().getUser().getVipInfo() != null) {
            info.setVipUser(UserManager.getInstance().getUser().getVipInfo().isVip());
        } else {
            info.setVipUser(false);
        }
        info.setDeleteXiaoNeng(false);
        info.setDeleteBaoban(false);
        info.setLoginOfDownload(true);
        info.setIsAllowDownload(true);
        info.setShowChapterName(false);
        info.setDeleteShare(false);
        info.setIsToListActivity(1);
        VideoUtils.getInstance().openVideoPage(getActivity(), info, 0);
    }

}
