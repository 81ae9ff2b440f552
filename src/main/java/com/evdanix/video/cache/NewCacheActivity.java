/*
 * Lists the courses that have at least one fully downloaded lecture, grouped from
 * DownloadVideoDao's rows, and shows how many downloads DownloadManager is still running. The list
 * is rebuilt on every resume. It is also rebuilt whenever the manager reports a change while the
 * listener set in onResume is installed; onPause removes that listener. A course row hands its
 * first lecture's course data to NewHasCacheActivity, and the downloading row opens
 * NewDownloadActivity.
 */
package com.evdanix.video.cache;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdanix.video.R;
import com.evdanix.video.base.BaseActivity;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.callback.DownloadListener;
import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.download.NewDownloadActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线缓存: the courses that have downloaded lectures, plus an entry to the running downloads.
 * A course opens NewHasCacheActivity with its lectures.
 */
public class NewCacheActivity extends BaseActivity {
    private TextView titleText;
    private TextView backTitleText;
    private TextView rightText;
    private ImageView rightIcon;
    private LinearLayout backLayout;
    private RelativeLayout downloadingLayout;
    private TextView downloadingCountText;
    private ListView courseListView;
    private TextView emptyText;
    private DownloadVideoDao downloadVideoDao;
    private DownloadManager downloadManager;
    private CourseAdapter adapter;
    // one list of downloaded lectures per course, in the order the courses were first found
    private final List<List<DownLoadVideo>> courses = new ArrayList<List<DownLoadVideo>>();

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_new_cache);
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
    }

    @Override
    public void initResources() {
        downloadVideoDao = new DownloadVideoDao(this);
    }

    @Override
    public void initViews() {
        titleText = (TextView) findViewById(R.id.bar_title);
        backTitleText = (TextView) findViewById(R.id.back_title);
        rightText = (TextView) findViewById(R.id.tv_bar_right);
        rightIcon = (ImageView) findViewById(R.id.iv_bar_right);
        backLayout = (LinearLayout) findViewById(R.id.action_bar_back);
        downloadingLayout = (RelativeLayout) findViewById(R.id.rl_downloading);
        downloadingCountText = (TextView) findViewById(R.id.tv_downloading_count);
        courseListView = (ListView) findViewById(R.id.lv_cache_course);
        emptyText = (TextView) findViewById(R.id.tv_cache_empty);
    }

    @Override
    public void initData() {
        // Uses the views found in initViews, so it must run after initViews.
        titleText.setText("离线缓存");
        backTitleText.setText("返回");
        rightText.setVisibility(View.INVISIBLE);
        rightIcon.setVisibility(View.INVISIBLE);
        adapter = new CourseAdapter(this);
        courseListView.setAdapter(adapter);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every group holds at least one lecture, so get(0) always exists; that lecture's
                // course fields stand for the whole group.
                DownLoadVideo video = courses.get(position).get(0);
                Intent intent = new Intent(NewCacheActivity.this, NewHasCacheActivity.class);
                intent.putExtra("courseId", video.getCourseId());
                // dicCodeId is sent together with courseId. NewHasCacheActivity loads lectures by
                // dicCodeId unless it is -1.
                intent.putExtra("dicCodeId", video.getDiccodeId());
                intent.putExtra("skuId", video.getSkuId());
                intent.putExtra("dicCodeName", video.getDiccodeName());
                intent.putExtra("coursePicPath", video.getCoursePicPath());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initListeners() {
        backLayout.setOnClickListener(this);
        downloadingLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCourses();
        showDownloadingCount();
        // A fresh listener is set on each resume. It refreshes the count and the course list on
        // every reported change, whatever videoId that change names.
        downloadManager.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadChanged(String videoId) {
                showDownloadingCount();
                loadCourses();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listener keeps download callbacks from updating these views while another
        // screen is in front.
        downloadManager.setDownloadListener(null);
    }

    private void loadCourses() {
        // LinkedHashMap keeps the courses in the order their first downloaded lecture comes from
        // getAllVideos.
        Map<String, List<DownLoadVideo>> byCourse = new LinkedHashMap<String, List<DownLoadVideo>>();
        for (DownLoadVideo video : downloadVideoDao.getAllVideos()) {
            // Only rows whose downloadState is the exact text "true" count; any other value,
            // including null, is left out.
            if (!"true".equals(video.getDownloadState())) {
                continue;
            }
            // Groups by dic code and course together; for example, diccodeId 12 and courseId 345
            // give the key "12_345". The same course under another dic code becomes a separate
            // row.
            String key = video.getDiccodeId() + "_" + video.getCourseId();
            List<DownLoadVideo> list = byCourse.get(key);
            if (list == null) {
                list = new ArrayList<DownLoadVideo>();
                byCourse.put(key, list);
            }
            list.add(video);
        }
        // The list is cleared and refilled in place because the adapter reads this same list
        // object.
        courses.clear();
        courses.addAll(byCourse.values());
        adapter.notifyDataSetChanged();
        // The empty message shows only when no course has a finished download.
        emptyText.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showDownloadingCount() {
        int count = downloadManager.getDownloadCount();
        // For example, 3 running downloads show "3个视频正在缓存"; zero shows the fixed no-downloads
        // text.
        downloadingCountText.setText(count > 0 ? count + "个视频正在缓存" : "暂无正在缓存的视频");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_back) {
            finish();
        } else if (v.getId() == R.id.rl_downloading) {
            startActivity(new Intent(this, NewDownloadActivity.class));
        }
    }

    private class CourseAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        private CourseAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id does not follow its course across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; both texts are set again on every call, so no old course
            // shows through.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_cache_course, parent, false);
            }
            List<DownLoadVideo> videos = courses.get(position);
            ((TextView) convertView.findViewById(R.id.tv_course_name)).setText(videos.get(0).getDiccodeName());
            ((TextView) convertView.findViewById(R.id.tv_course_count)).setText("已缓存" + videos.size() + "个视频");
            return convertView;
        }
    }
}
