/*
 * Message centre with two pages in a ViewPager: teacher Q&A at index 0 and notifications at index
 * 1. Each page has a tab row whose text colour and underline follow the selected page. The pager
 * opens on notifications, and an unread check moves it to Q&A when the server reports unread
 * questions, or hides the Q&A dot otherwise. Selecting the Q&A page stores the current time as
 * question_read_time in preferences. The generated MessageActivity_ subclass binds the views, so
 * setContentView in initView must run before any field is used.
 */
package com.torvofen.app.activity.me;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.torvofen.app.R;
import com.torvofen.app.adapter.FragmentListPagerAdapter;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.bean.BaseModle;
import com.torvofen.app.bean.QuestionReadBean;
import com.torvofen.app.fragment.me.NotificationFragment_;
import com.torvofen.app.fragment.me.TecherQAFragment_;
import com.torvofen.app.http.ApiSubscriber;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.MessageManager;
import com.torvofen.app.util.SpUtils;

import java.util.ArrayList;

import rx.functions.Action1;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout backLayout;

    TextView titleText;

    RelativeLayout teacherTab;

    RelativeLayout notificationTab;

    TextView teacherTabText;

    View teacherTabLine;

    TextView notificationTabText;

    View notificationTabLine;

    ViewPager viewPager;

    View teacherDot;

    /**
     * Page order in this list fixes the indexes that onPageSelected, onClick and loadUnreadState
     * depend on.
     */
    ArrayList<Fragment> fragments;

    @Override
    public void initView() {
        setContentView(R.layout.activity_message);
        titleText.setText("消息");
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void initData() {
        fragments = new ArrayList<Fragment>();
        TecherQAFragment_ techerFragment = new TecherQAFragment_();
        NotificationFragment_ notificationFragment = new NotificationFragment_();
        // Adding order matters: Q&A must stay at index 0 and notifications at index 1.
        fragments.add(techerFragment);
        fragments.add(notificationFragment);
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        loadUnreadState();
    }

    @Override
    public void initListener() {
        teacherTab.setOnClickListener(this);
        notificationTab.setOnClickListener(this);

        RxView.clicks(backLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        });
        // Tab styling follows page selection rather than clicks, so swipes and tab taps update the
        // tabs the same way.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0){
                    // Stored as a decimal string of epoch milliseconds under file kjs_sp, key
                    // question_read_time, each time the Q&A page is selected.
                    SpUtils.putValue(MessageActivity.this,"kjs_sp","question_read_time","" + System.currentTimeMillis());
                    updateTabs(R.id.rl_techer_qa);
                }
                else
                    updateTabs(R.id.rl_notification);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the notifications page unless the unread check later switches to Q&A.
        viewPager.setCurrentItem(1);
    }

    /**
     * Tab taps only change the pager page; onPageSelected then does the styling and the read-time
     * write.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_techer_qa:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rl_notification:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Any id other than the Q&A tab styles the notification tab as active. The active tab gets
     * rh_color3 and a visible line; the other gets rh_color22 and a hidden line.
     */
    public void updateTabs(int TabId){
        if (TabId == R.id.rl_techer_qa){
            teacherTabText.setTextColor(getResources().getColor(R.color.rh_color3));
            teacherTabLine.setVisibility(View.VISIBLE);
            notificationTabText.setTextColor(getResources().getColor(R.color.rh_color22));
            notificationTabLine.setVisibility(View.GONE);
        } else {
            teacherTabText.setTextColor(getResources().getColor(R.color.rh_color22));
            teacherTabLine.setVisibility(View.GONE);
            notificationTabText.setTextColor(getResources().getColor(R.color.rh_color3));
            notificationTabLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks MessageManager whether the user has unread teacher answers, passing null as the second
     * argument and the current user id. Errors, state errors, empty results and no network are all
     * ignored, which leaves the pager where it is.
     */
    private void loadUnreadState(){
        MessageManager.loadQuestionRead(this, null, new ApiSubscriber<BaseModle<QuestionReadBean>>(this,false) {
            @Override
            public void onSuccess(BaseModle<QuestionReadBean> questionReadBeanBaseModle) {
                handleSuccess(questionReadBeanBaseModle);
            }

            @Override
            public void onException(Throwable e, BaseModle<QuestionReadBean> questionReadBeanBaseModle) {
                handleException(e, questionReadBeanBaseModle);
            }

            @Override
            public void onStateError(BaseModle<QuestionReadBean> questionReadBeanBaseModle) {
                handleStateError(questionReadBeanBaseModle);
            }

            @Override
            public void onEmpty(BaseModle<QuestionReadBean> questionReadBeanBaseModle) {
                handleEmpty(questionReadBeanBaseModle);
            }

            @Override
            public void onNoAddress() {

            }

            @Override
            public void onCompleted() {

            }

            public void handleSuccess(BaseModle<QuestionReadBean> beanBaseModle){
                // Unread answers jump to the Q&A page, which fires onPageSelected and stamps the
                // read time when the page actually changes. The dot is hidden only when nothing is
                // unread, so it stays visible on the unread path.
                if (beanBaseModle.getResInfo().isUnRead())
                    viewPager.setCurrentItem(0);
                else
                    teacherDot.setVisibility(View.GONE);
            }

            public void handleException(Throwable e,BaseModle<QuestionReadBean> beanBaseModle){

            }

            public void handleStateError(BaseModle<QuestionReadBean> beanBaseModle){

            }

            public void handleEmpty(BaseModle<QuestionReadBean> beanBaseModle){

            }

        },UserManager.getInstance().getUserId());
    }
}
