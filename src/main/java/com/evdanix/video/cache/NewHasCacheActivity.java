/*
 * Shows one course's downloaded lectures, reloaded from DownloadVideoDao on every resume and on
 * every change DownloadManager reports while this screen is in front. initResources reads the
 * intent extras and writes them into the stored user record before any popup can be shown. Tapping
 * a row plays the local file, and the handout link appears only for lectures with a lecturePath.
 * The download popup is built on first use and then kept; its close and choose-path buttons route
 * to popupClickListener. The path chooser stores the phone-or-SD choice through NetworkUtils.
 */
package com.evdanix.video.cache;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.base.BaseActivity;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.callback.DownloadListener;
import com.evdanix.video.db.ChapterDao;
import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.db.UserDbManager;
import com.evdanix.video.db.UserVideoInfoSaver;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.utils.CacheUtils;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.view.VideoDownloadPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded lectures of one course (extras courseId, dicCodeId, skuId, dicCodeName,
 * coursePicPath). A lecture plays from its file, its lecture page opens in
 * ShowCacheLectureActivity; more lectures are queued through the download
 * popup, which reads the course from the stored user record, so that record is pointed at this
 * course first.
 */
public class NewHasCacheActivity extends BaseActivity {
    public boolean hasSdCard;
    public DownloadVideoDao downloadVideoDao;
    public ChapterDao videoDataManager;
    public int chapterId = 0;
    public int courseId;
    public int dicCodeId;
    public int skuId;
    public String dicCodeName;
    public String coursePicPath;

    private TextView titleText;
    private TextView backTitleText;
    private TextView rightText;
    private ImageView rightIcon;
    private LinearLayout backLayout;
    private ListView lectureListView;
    private TextView downloadMoreText;
    private View rootLayout;
    private DownloadManager downloadManager;
    private VideoDownloadPopup downloadPopup;
    private PopupWindow pathPopup;
    private LectureAdapter adapter;
    private final List<DownLoadVideo> videos = new ArrayList<DownLoadVideo>();

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_new_has_cache);
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        // Leave to carry on over mobile data is asked for again on each visit.
        SpUtils.put(this, "isgoonvideo", false);
    }

    @Override
    public void initResources() {
        Intent intent = getIntent();
        // Missing extras fall back to -1 for courseId and dicCodeId and 0 for skuId. A dicCodeId
        // of -1 makes loadVideos query by courseId instead.
        courseId = intent.getIntExtra("courseId", -1);
        dicCodeId = intent.getIntExtra("dicCodeId", -1);
        skuId = intent.getIntExtra("skuId", 0);
        dicCodeName = intent.getStringExtra("dicCodeName");
        coursePicPath = intent.getStringExtra("coursePicPath");
        // Checked only here, so a card inserted or removed later is not seen until the screen is
        // created again.
        hasSdCard = CacheUtils.hasExternalSdCard(this);
        downloadVideoDao = new DownloadVideoDao(this);
        videoDataManager = ChapterDao.getInstance();

        UserVideoInfo userInfo = UserDbManager.getInstance().getUserInfo(this);
        // The record is a single row with id 1, so the id is forced before saving, whatever
        // getUserInfo returned.
        userInfo.setId(1);
        userInfo.setCourseId(courseId);
        userInfo.setDicCodeId(dicCodeId);
        userInfo.setSkuId(skuId);
        // Saved here, before the popup can be opened, so the popup never reads the previous
        // course.
        UserVideoInfoSaver.getInstance().save(userInfo, this);
    }

    @Override
    public void initViews() {
        titleText = (TextView) findViewById(R.id.bar_title);
        backTitleText = (TextView) findViewById(R.id.back_title);
        rightText = (TextView) findViewById(R.id.tv_bar_right);
        rightIcon = (ImageView) findViewById(R.id.iv_bar_right);
        backLayout = (LinearLayout) findViewById(R.id.action_bar_back);
        lectureListView = (ListView) findViewById(R.id.lv_cache_lecture);
        downloadMoreText = (TextView) findViewById(R.id.tv_download_more);
        rootLayout = findViewById(R.id.rl_has_cache_root);
    }

    @Override
    public void initData() {
        // getStringExtra gives null when the extra is missing, which leaves the title empty.
        titleText.setText(dicCodeName);
        backTitleText.setText("离线缓存");
        rightText.setVisibility(View.INVISIBLE);
        rightIcon.setVisibility(View.INVISIBLE);
        adapter = new LectureAdapter(this);
        lectureListView.setAdapter(adapter);
        lectureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index videos directly, since the adapter shows the same list.
                playVideo(videos.get(position));
            }
        });
    }

    @Override
    public void initListeners() {
        backLayout.setOnClickListener(this);
        downloadMoreText.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadVideos();
        // Each change reloads the list and, if the popup is open, its count; the videoId argument
        // is not used.
        downloadManager.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadChanged(String videoId) {
                loadVideos();
                if (downloadPopup != null && downloadPopup.isShowing()) {
                    downloadPopup.refreshDownloadCount();
                }
            }
        });
        // Coming back from DialogActivity with leave to use mobile data: queue the tapped lecture.
        if (downloadPopup != null && downloadPopup.isShowing() && SpUtils.getBoolean(this, "isgoonvideo", false)) {
            // clickedPosition is the lecture tapped in the popup. The flag was reset to false in
            // initLayout, so this runs only after leave was given on this visit.
            downloadPopup.startDownload(downloadPopup.clickedPosition);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the listener set in onResume, so only the visible screen receives download
        // changes.
        downloadManager.setDownloadListener(null);
    }

    private void loadVideos() {
        // The list is cleared and refilled in place because the adapter reads this list; the DAO's
        // Sorted queries give the display order.
        videos.clear();
        if (dicCodeId != -1) {
            videos.addAll(downloadVideoDao.getDownloadedByDiccodeSorted(dicCodeId));
        } else {
            videos.addAll(downloadVideoDao.getDownloadedByCourseSorted(courseId));
        }
        adapter.notifyDataSetChanged();
    }

    private void playVideo(DownLoadVideo video) {
        // A stored row alone does not prove the file is there. A missing file gives a toast asking
        // to download again, and nothing opens.
        if (!new File(video.getFilePath()).exists()) {
            ToastUtils.showToast(this, "视频文件不存在，请重新缓存", Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(this, VideoPlayActivity.class);
        intent.putExtra("fromapp", true);
        intent.putExtra("lsuu", video.getUu());
        intent.putExtra("lsvu", video.getVu());
        intent.putExtra("videoName", video.getTitle());
        intent.putExtra("id", video.getDuiaId());
        intent.putExtra("chapterId", video.getChapterId());
        intent.putExtra("diccodeName", dicCodeName);
        // Passes the player the file path that was just checked, along with the lecture's ids,
        // chapter and names.
        intent.putExtra("cacheVideoPlayPath", video.getFilePath());
        startActivity(intent);
    }

    /**
     * Called by the download popup when the chosen storage cannot be written.
     */
    public void onStorageUnavailable() {
        ToastUtils.showToast(this, "存储空间不可用，请检查手机存储或SD卡", Toast.LENGTH_SHORT);
    }

    private final View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The same listener serves the popup's close and choose-path buttons; other view ids
            // are ignored.
            if (view.getId() == R.id.pop_close_fl) {
                downloadPopup.dismiss();
            } else if (view.getId() == R.id.pop_down_choosepath_tv) {
                // Without an external card there is no second location, so a toast shows instead
                // of the chooser.
                if (hasSdCard) {
                    showChoosePathPopup();
                } else {
                    ToastUtils.showToast(NewHasCacheActivity.this, "您的手机缺少外置SD卡,无法选择!", Toast.LENGTH_SHORT);
                }
            }
        }
    };

    private void showChoosePathPopup() {
        View popView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_path, null);
        TextView phoneText = (TextView) popView.findViewById(R.id.tv_space_phone1);
        TextView sdText = (TextView) popView.findViewById(R.id.tv_space_sd1);
        // The chosen storage is shown in the highlight colour.
        if (NetworkUtils.isUseSdCard(this)) {
            // The current choice gets video_bottom and the other option the second colour, worked
            // out once each time the chooser opens.
            phoneText.setTextColor(getResources().getColor(R.color.download_video_ing_numtv_color));
            sdText.setTextColor(getResources().getColor(R.color.video_bottom));
        } else {
            phoneText.setTextColor(getResources().getColor(R.color.video_bottom));
            sdText.setTextColor(getResources().getColor(R.color.download_video_ing_numtv_color));
        }
        // Fills the screen over rootLayout and is focusable, so it takes input before the views
        // beneath it.
        pathPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pathPopup.setFocusable(true);
        pathPopup.setOutsideTouchable(true);
        pathPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
        // Records that the chooser has been shown, before any choice is made.
        NetworkUtils.setPathChooserShown(this, true);
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice is stored and closes the chooser; the highlight is recomputed the
                // next time the chooser opens.
                NetworkUtils.setUseSdCard(NewHasCacheActivity.this, false);
                pathPopup.dismiss();
            }
        });
        sdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.setUseSdCard(NewHasCacheActivity.this, true);
                pathPopup.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_back) {
            finish();
        } else if (v.getId() == R.id.tv_download_more) {
            // Built once and reused, with the tag "HasCache", so clickedPosition survives between
            // openings and can be read in onResume.
            if (downloadPopup == null) {
                downloadPopup = new VideoDownloadPopup(this, popupClickListener, "HasCache");
            }
            // The count is refreshed before each show, since downloads may have finished while the
            // popup was closed.
            downloadPopup.refreshDownloadCount();
            downloadPopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private class LectureAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        private LectureAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_cache_lecture, parent, false);
            }
            // final so the handout click listener can use this row's lecture.
            final DownLoadVideo video = videos.get(position);
            ((TextView) convertView.findViewById(R.id.tv_lecture_name)).setText(video.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_lecture_size)).setText(video.getVideoSize());
            TextView handoutText = (TextView) convertView.findViewById(R.id.tv_lecture_handout);
            // TextUtils.isEmpty treats null and "" alike, so either one hides the handout link.
            if (TextUtils.isEmpty(video.getLecturePath())) {
                // Both branches set visibility because a recycled row may still carry the other
                // state from a previous lecture.
                handoutText.setVisibility(View.GONE);
            } else {
                handoutText.setVisibility(View.VISIBLE);
                handoutText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewHasCacheActivity.this, ShowCacheLectureActivity.class);
                        intent.putExtra("lectureName", video.getTitle());
                        intent.putExtra("lecturePath", video.getLecturePath());
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }
    }
}
