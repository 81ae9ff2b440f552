/*
 * Shows the study-time card: minutes studied today from the upload service, consecutive study days
 * from a cached calendar, and the lecture to resume, with a button that opens the video page. Two
 * lecture sources feed it: a locally recorded Video.Lecture looked up from ids given to
 * updateLectureIds, and a LectureBean given to showLecture. The local one wins whenever its id is
 * nonzero. The push methods may run before the views exist, so each keeps its input in a field,
 * and onResume redraws everything from the fields.
 */
package com.torvofen.app.fragment.studyplan;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.utils.UploadServiceManager;
import com.evdanix.video.utils.VideoUtils;
import com.torvofen.app.R;
import com.torvofen.app.cache.CacheUtils;
import com.torvofen.app.base.BaseFragment;
import com.torvofen.app.bean.LectureBean;
import com.torvofen.app.bean.StudyCalendarBean;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.Logger;
import com.torvofen.app.util.SystemUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class StudyTimeFragment extends BaseFragment {

    TextView tvStudyTime;
    TextView tvStudyDay;

    TextView tvAllTime;
    TextView tvLastTimeTitle;
    TextView tvImmediatelyStu;
    TextView tvEncourageText;
    RelativeLayout rlFirstIn;

    ImageView ivCloseFirst;

    /**
     * Lecture from the plan response; used only while lecture is null or has id 0.
     */
    LectureBean lectureBean;
    /**
     * Locally recorded lecture found from lectureIds; a nonzero id makes it override lectureBean
     * in both the label and the button.
     */
    Video.Lecture lecture;
    /**
     * Kept across resumes, so an empty cache entry leaves the last parsed calendar in place.
     */
    StudyCalendarBean studyCalendar = null;

    RelativeLayout rlImmediatelyStu;

    TextView tvStuTimeAdd;

    /**
     * Ids handed in by updateLectureIds; onResume repeats the lookup with them on every resume.
     */
    ArrayList<Integer> lectureIds;

    /** whether the first-visit guide is to show; kept for a view bound later, dropped when it is closed */
    boolean firstInGuide;

    public void showFirstInGuide() {
        // This can be called before the view is bound or after it is destroyed; initView then shows it.
        firstInGuide = true;
        if (rlFirstIn != null)
            rlFirstIn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        if (firstInGuide) {
            rlFirstIn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        long stuTime = UploadServiceManager.getInstance(context).getStudyTime(context);
        // getStudyTime is in milliseconds: 150000 gives 2 minutes, and anything under 60000 gives
        // 0.
        long stuMin = stuTime / (60 * 1000);

        // Zero minutes gets rh_color21 and any positive count gets rh_color20, the same pairing
        // used for the day count below.
        if (stuMin < 1) {
            tvStudyTime.setTextColor(getResources().getColor(R.color.rh_color21));
        } else {
            tvStudyTime.setTextColor(getResources().getColor(R.color.rh_color20));
        }

        // The number is capped at two digits: 6000000 ms is 100 minutes, shown as 99 with
        // tvStuTimeAdd made visible.
        if (stuMin > 99) {
            tvStudyTime.setText("99");
            tvStuTimeAdd.setVisibility(View.VISIBLE);
        } else {
            tvStudyTime.setText("" + stuMin);
            tvStuTimeAdd.setVisibility(View.GONE);
        }
        tvEncourageText.setText(SystemUtil.getStudyMotto(stuMin));

        // Repeats the lookup from updateLectureIds so that a lecture recorded since then is picked
        // up; with no ids, the earlier lecture value stays.
        if (lectureIds != null && lectureIds.size() > 0) {
            Logger.log("StudyTimeFragment","size"+lectureIds.size()+"number");
            lecture=UploadServiceManager.getInstance(getActivity()).getLectureByIds(lectureIds, UserManager.getInstance().getUser().getId());
            if(lecture!=null){
                Logger.log("StudyTimeFragment","222"+lecture.getLectureName());
            }else{
                Logger.log("StudyTimeFragment","222null");
            }
        }

        if(lecture!=null&&lecture.getId()!=0) {
            Logger.log("StudyTimeFragment","lecture");
            tvLastTimeTitle.setText("第" + lecture.getLectureOrder() + "节    " + lecture.getLectureName());
            // getVideoLength must be a decimal string, since Long.parseLong throws otherwise. It
            // is divided by 60 like lectureBean.getLectureLength(), so both lengths are treated as
            // seconds.
            long lenth = Long.parseLong(lecture.getVideoLength());
            tvAllTime.setText("共" + convertToMinutes(lenth) + "分钟");
        } else {
            Logger.log("StudyTimeFragment","lectureBeanNet_not_null");
            if (lectureBean != null) {
                tvLastTimeTitle.setText("第" + lectureBean.getLectureOrder() + "节    " + lectureBean.getLectureTitle());
                tvAllTime.setText("共" + convertToMinutes(lectureBean.getLectureLength()) + "分钟");
            } else {
                Logger.log("StudyTimeFragment","lectureBeanNet_null");
            }
        }

        String studyCalendarStr = CacheUtils.getInstance(context).getString("study_calendar");
        if (!TextUtils.isEmpty(studyCalendarStr)) {
            studyCalendar = new Gson().fromJson(studyCalendarStr, StudyCalendarBean.class);
        }
        if (studyCalendar != null) {
            tvStudyDay.setText(studyCalendar.getContinuityDays() + "");
            if (studyCalendar.getContinuityDays()==0){
                tvStudyDay.setTextColor(getResources().getColor(R.color.rh_color21));
            }else{
                tvStudyDay.setTextColor(getResources().getColor(R.color.rh_color20));
            }
        } else {
            tvStudyDay.setText("0");
            tvStudyDay.setTextColor(getResources().getColor(R.color.rh_color21));
        }

        super.onResume();
    }

    /**
     * Integer division by 60 truncates: 150 becomes 2, and any value under 60 becomes 0.
     */
    public long convertToMinutes(long time) {
        return time / 60;
    }

    @Override
    protected void initListener() {
        // throttleFirst keeps the first click and ignores the others for 2 seconds, so a double
        // tap opens the video page once.
        RxView.clicks(rlImmediatelyStu)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new rx.functions.Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        MobclickAgent.onEvent(context, "sjn_xuexijihua_lijixx");
                        // Same precedence as the label: a local lecture opens its course at
                        // lecture id 0, otherwise the plan lecture opens at its own id. With
                        // neither, the click does nothing beyond the analytics event.
                        if (lecture != null && lecture.getId() != 0) {
                            startVideo(lecture.getCourseId(), 0);
                        } else {
                            if (lectureBean != null)
                                startVideo(lectureBean.getCourseId(), lectureBean.getLectureId());
                        }
                    }
                });
        ivCloseFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstInGuide = false;
                rlFirstIn.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void lazyLoad() {
    }


    /**
     * Stores the plan lecture even when the views are missing. It is drawn only if both text views
     * are bound and no local lecture with a nonzero id is set.
     */
    public void showLecture(LectureBean lectureBean) {
        Logger.log("LectureBean","LectureBean1"+(lectureBean != null ? lectureBean.getLectureTitle() : null));
        this.lectureBean = lectureBean;
        Logger.log("LectureBean","LectureBean2");
        if (lectureBean != null && tvLastTimeTitle != null && tvAllTime != null&&(lecture==null||lecture.getId()==0)) {
            Logger.log("LectureBean","LectureBean3");
            tvLastTimeTitle.setText("第" + this.lectureBean.getLectureOrder() + "节    " + this.lectureBean.getLectureTitle());
            tvAllTime.setText("共" + convertToMinutes(this.lectureBean.getLectureLength()) + "分钟");
        }
    }

    public void updateLectureIds(ArrayList<Integer> lectureIds) {
        this.lectureIds = lectureIds;
        if (lectureIds != null && lectureIds.size() > 0) {
            Logger.log("StudyTimeFragment", "size" + String.valueOf(lectureIds.get(0)));
            // With no context yet, the lookup is skipped here and left to onResume.
            if (context != null) {
                lecture = UploadServiceManager.getInstance(context).getLectureByIds(lectureIds, UserManager.getInstance().getUser().getId());
            }
            // Without bound text views, onResume shows the lecture once they are bound.
            if(lecture!=null&&lecture.getId()!=0&&tvLastTimeTitle!=null&&tvAllTime!=null){
                tvLastTimeTitle.setText("第" + lecture.getLectureOrder() + "节    " + lecture.getLectureName());
                long lenth = Long.parseLong(lecture.getVideoLength());
                tvAllTime.setText("共" + convertToMinutes(lenth) + "分钟");
            }
        }
    }

    /**
     * Builds the player request for the current user and the given course; lectureId goes to
     * openVideoPage separately and is 0 when launched from a local lecture. VIP status falls back
     * to false when the user has no vip info, and the broadcast action is "video" followed by this
     * app's package name.
     */
    public void startVideo(int courseId, int lectureId) {
        UserVideoInfo userVideoInfo = new UserVideoInfo();
        userVideoInfo.setUserId(UserManager.getInstance().getUser().getId());
        userVideoInfo.setCourseId(courseId);
        userVideoInfo.setDicCodeId(-1);
        userVideoInfo.setSkuId(1);
        userVideoInfo.setBroadCastAction("video" + getContext().getPackageName());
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

        VideoUtils.getInstance().openVideoPage(getActivity(), userVideoInfo, lectureId);
    }

}
