/*
 * Shows the lectures of the course named in the stored user record. initData first fills the list
 * from the local ChapterDao store. Then, when the network is up, it asks the server and, on a
 * successful answer, stores it and redraws. Both paths go through showLectures, which rebuilds the
 * one lectures list that LectureAdapter and the item click both read. initData relies on
 * initResources having set userInfo and on initViews having found the views.
 */
package com.evdanix.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evdanix.video.base.BaseActivity;
import com.evdanix.video.bean.BaseModle;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.config.VideoConstants;
import com.evdanix.video.db.ChapterDao;
import com.evdanix.video.db.UserDbManager;
import com.evdanix.video.network.DuiaApiClient;
import com.evdanix.video.utils.ActivityHelper;
import com.evdanix.video.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The study list of the course in the stored user record: its lectures, from the stored course
 * data and refreshed from the server. A lecture opens the player.
 */
public class StudyActivity extends BaseActivity {
    private TextView titleText;
    private TextView backTitleText;
    private TextView rightText;
    private ImageView rightIcon;
    private LinearLayout backLayout;
    private ListView lectureListView;
    private TextView emptyText;
    private UserVideoInfo userInfo;
    private Video.Course course;
    private LectureAdapter adapter;
    /**
     * Final and shared: showLectures clears and refills this list in place, so the adapter and the
     * click listener always see the current rows.
     */
    private final List<Video.Lecture> lectures = new ArrayList<Video.Lecture>();

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_study);
    }

    @Override
    public void initResources() {
        // Read once, so a later change to the stored user is not picked up while this screen
        // lives.
        userInfo = UserDbManager.getInstance().getUserInfo(this);
    }

    @Override
    public void initViews() {
        titleText = (TextView) findViewById(R.id.bar_title);
        backTitleText = (TextView) findViewById(R.id.back_title);
        rightText = (TextView) findViewById(R.id.tv_bar_right);
        rightIcon = (ImageView) findViewById(R.id.iv_bar_right);
        backLayout = (LinearLayout) findViewById(R.id.action_bar_back);
        lectureListView = (ListView) findViewById(R.id.lv_study);
        emptyText = (TextView) findViewById(R.id.tv_study_empty);
    }

    @Override
    public void initData() {
        backTitleText.setText("返回");
        // The right-hand bar controls are hidden but keep their space in the bar.
        rightText.setVisibility(View.INVISIBLE);
        rightIcon.setVisibility(View.INVISIBLE);
        adapter = new LectureAdapter(this);
        lectureListView.setAdapter(adapter);
        lectureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes lectures directly, which lines up because the ListView has
                // no header views. course is whatever showLectures last looked up, and it can be
                // null when the store has no matching course.
                ActivityHelper.startVideoPlay(StudyActivity.this, VideoPlayActivity.class, course, 0,
                        lectures.get(position), null, 0);
            }
        });
        // Stored data is shown first so the list appears without waiting for the network.
        // fetchLectures may then replace it.
        showLectures(ChapterDao.getInstance().getVideo(this, userInfo));
        fetchLectures();
    }

    @Override
    public void initListeners() {
        backLayout.setOnClickListener(this);
    }

    private void showLectures(Video video) {
        // Cleared first so a reload replaces the rows instead of appending. A null video leaves
        // the list empty and shows the empty text.
        lectures.clear();
        if (video != null) {
            // A non-empty flat lecture list wins. Only without one are the chapters' lectures
            // joined in chapter order, with no header rows between them.
            if (video.getLectures() != null && !video.getLectures().isEmpty()) {
                lectures.addAll(video.getLectures());
            } else if (video.getChapters() != null) {
                for (Video.Chapters chapter : video.getChapters()) {
                    if (chapter.lectures != null) {
                        lectures.addAll(chapter.lectures);
                    }
                }
            }
        }
        // The course is looked up on every call, so the title follows whatever the store holds at
        // that moment.
        course = ChapterDao.getInstance().getCourse(this, userInfo.getDicCodeId(), userInfo.getCourseId());
        if (course != null) {
            titleText.setText(course.getTitle());
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(lectures.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches the course's lectures as the player does, stores them and shows them.
     */
    private void fetchLectures() {
        // When offline, the screen keeps the stored list and sends no request.
        if (!CommonUtils.isNetworkAvailable(this)) {
            return;
        }
        Observable<BaseModle<Video>> observable;
        // A global setting picks the endpoint: 1 uses the API service's lecture call, any other
        // value uses the other service's course-play call. Both answer with the same envelope
        // type.
        if (VideoConstants.defaultPageIndex == 1) {
            observable = DuiaApiClient.getApiService(this).getCourseLectures(userInfo.getCourseId());
        } else {
            observable = DuiaApiClient.getRuhangService(this).getCoursePlay(userInfo.getCourseId());
        }
        // The request runs on an io thread and the result arrives on the main thread.
        // bindToLifecycle ends the subscription with the activity's lifecycle, so onNext does not
        // touch views after the screen is gone.
        observable.subscribeOn(Schedulers.io())
                .compose(this.<BaseModle<Video>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseModle<Video>>() {
                    @Override
                    public void onNext(BaseModle<Video> baseModel) {
                        // Only state 0 with a payload is used. Any other answer is dropped
                        // silently and the stored list stays.
                        if (baseModel.getState() == 0 && baseModel.getResInfo() != null) {
                            // Stored before it is shown, so the next visit's initial list starts
                            // from this answer.
                            ChapterDao.getInstance().saveVideoData(StudyActivity.this, baseModel.getResInfo());
                            showLectures(baseModel.getResInfo());
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and the stored list stays on screen.
                        e.printStackTrace();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_back) {
            finish();
        }
    }

    private class LectureAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        private LectureAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lectures.size();
        }

        @Override
        public Object getItem(int position) {
            return lectures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_study_lecture, parent, false);
            }
            // Both text fields are set on every bind, so a recycled row never keeps the previous
            // lecture's text.
            Video.Lecture lecture = lectures.get(position);
            ((TextView) convertView.findViewById(R.id.tv_lecture_name)).setText(lecture.getLectureName());
            ((TextView) convertView.findViewById(R.id.tv_lecture_length)).setText(lecture.getVideoLength());
            return convertView;
        }
    }
}
