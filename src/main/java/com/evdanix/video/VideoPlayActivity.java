/*
 * Runs the course video screen: it works out which lecture to play from launch extras or a URI,
 * loads chapters, lectures and saved progress from local DAOs and the network, and hands the
 * player view either a downloaded file path or a stream bundle. Player events come back through
 * videoViewListener, which tunes buffering and stamps the play start time, while the lifecycle
 * callbacks save progress, the day's play time and upload history. A navigator list, fetched from
 * the server or read from a one-day file cache, decides which pages the ViewPager shows, and
 * navigator selection and pager position are kept in step. Sensor angles, configuration changes
 * and a global-layout listener switch between a portrait layout and fullscreen landscape, and
 * react to the soft keyboard of the complaint dialog. The static activityInstance, set in
 * initLayout, is the context many helpers here use.
 */
package com.evdanix.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONArray;
import com.evdanix.onlineconfig.core.ConfigManager;
import com.evdanix.video.base.BaseActivity;
import com.evdanix.video.base.BaseChapterPage;
import com.evdanix.video.base.BaseRecyclerAdapter;
import com.evdanix.video.bean.BaseModle;
import com.evdanix.video.bean.ConsultBean;
import com.evdanix.video.bean.DownLoadCourse;
import com.evdanix.video.bean.DownLoadVideo;
import com.evdanix.video.bean.NavigatEntity;
import com.evdanix.video.bean.TimestampBean;
import com.evdanix.video.bean.UploadBean;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.cache.FileCache;
import com.evdanix.video.cache.NewCacheActivity;
import com.evdanix.video.callback.DownloadListener;
import com.evdanix.video.config.VideoConstants;
import com.evdanix.video.db.ChapterDao;
import com.evdanix.video.db.CourseDao;
import com.evdanix.video.db.DownloadCourseDao;
import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.db.LocalDbHelper;
import com.evdanix.video.db.UploadDao;
import com.evdanix.video.db.UserDbManager;
import com.evdanix.video.db.WatchRecordDao;
import com.evdanix.video.download.DownloadInfo;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.lecture.AnswerQuestionPager;
import com.evdanix.video.lecture.LecturePager;
import com.evdanix.video.lecture.VideoListPager;
import com.evdanix.video.network.DuiaApiClient;
import com.evdanix.video.network.ResultHandler;
import com.evdanix.video.utils.CacheUtils;
import com.evdanix.video.utils.FileUtils;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.CommonUtils;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.utils.UploadManager;
import com.evdanix.video.utils.UploadServiceManager;
import com.evdanix.video.utils.VideoUtils;
import com.evdanix.video.videoplay.AspectRatioUtils;
import com.evdanix.video.videoplay.FunctionFragment;
import com.evdanix.video.videoplay.VideoPlayerView;
import com.evdanix.video.view.ComplainDialog;
import com.evdanix.video.view.ForceSharePopup;
import com.evdanix.video.view.VideoDownloadPopup;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.mars.xlog.Log;
import com.umeng.analytics.MobclickAgent;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class VideoPlayActivity extends BaseActivity {

    /**
     * Set to the newest instance in initLayout and returned by getInstance; syncCourseCover, the
     * network subscribers and several preference calls use it as their context instead of this.
     */
    private static VideoPlayActivity activityInstance;

    // Runtime flags for the playback session
    private boolean overlayVisible;
    /**
     * forcedLandscape, rotateAllowed and portraitAllowed work together in the orientation
     * listener: initData sets forcedLandscape with rotateAllowed false for a downloaded video, and
     * the listener releases the force only once the sensor reports a landscape angle, after which
     * normal rotation is followed again.
     */
    public boolean forcedLandscape = false;
    public boolean rotateAllowed = true;
    public boolean portraitAllowed = true;
    /**
     * Kept in step with the real orientation by onConfigurationChanged, true in landscape and
     * false in portrait, and read by the back key, the orientation listener and showBottomPopup to
     * pick a layout.
     */
    public Boolean isFullscreen = false;
    /**
     * onBackPressed sets result code 2 only when this set holds at least two ids; a HashSet
     * ignores duplicates, so watching one lecture again does not count twice.
     */
    private HashSet<Integer> watchedLectureIds = new HashSet<Integer>();

    Animation videoSetAnim;

    /**
     * video player view
     */
    public IMediaDataVideoView videoView;

    public UploadManager uploadController;

    Animation slideBottomOutAnim;
    Animation slideBottomInAnim;
    Animation slideTopInAnim;
    Animation slideTopOutAnim;
    Animation alphaHideAnim;
    Animation alphaShowAnim;
    Animation pushRightInAnim;
    Animation pushLeftOutAnim;
    Animation pushLeftInAnim;
    Animation pushRightOutAnim;

    /**
     * Local database interface
     */
    public LocalDbHelper localDbHelper;
    /**
     * Download rows keyed by lecture id; loadVideoById and the network receiver treat a download
     * state of "true" as a finished file that can be played offline.
     */
    public DownloadVideoDao downloadVideoDao;
    private DownloadCourseDao downloadCourseDao;

    private OrientationEventListener orientationListener;
    /**
     * pager adapter for the navigator pages
     */
    private PlayPageAdapter pageAdapter;
    /**
     * used to show video chapter and lecture data
     */
    public ChapterDao videoDataManager;
    /**
     * The bottom popup
     */
    private ForceSharePopup bottomPopup;

    private RelativeLayout videoPlayAllLayout;
    /**
     * Dropdown menu for download operations
     */
    private VideoDownloadPopup downloadPopup;

    private ImageView shareImage;
    private FileCache fileCache;
    private NavigatorAdapter navigatorAdapter;
    private RecyclerView navigatorRecyclerView;
    private FunctionFragment functionFragment;
    /**
     * Bottom of the visible display frame, measured at the end of initViews before any keyboard is
     * up; keyboardLayoutListener compares later frames with it to tell whether the soft keyboard
     * is open.
     */
    int screenHeight;
    private RelativeLayout videoContainerLayout;
    private RelativeLayout showListLayout;
    private LinearLayout bottomLayout;
    public ListView fullscreenListView;
    public ImageView firstBarImage;
    private Timer hideTimer;
    private TimerTask hideTimerTask;
    private Timer showTimer;
    private TimerTask showTimerTask;

    /**
     * content navigator entries
     */
    private List<NavigatEntity> navigatorItems;
    public LectureListAdapter listAdapter;
    private List<NavigatEntity> secondaryNavigatorItems;

    public Video.Course course;
    public boolean hasSdCard = false;
    /**
     * cacheVideoPath is a one-shot input, taken from the launch intent or the download table and
     * cleared by loadVideoById once copied; localPlayPath is what the player actually uses, and
     * null there means stream playback.
     */
    public String cacheVideoPath = "";
    public String localPlayPath;

    private Context appContext;
    private ViewPager viewPager;
    private DownloadManager downloadController;

    /**
     * Defaults to 1; initResources overwrites it with the index of a chapter that contains
     * videoId, and because that scan does not stop at a match, the last such chapter wins.
     */
    private int chapterIndex = 1;
    /**
     * With chapter names shown, this list carries one extra row per chapter: the chapter's first
     * lecture object is added once as a heading row and again with the rest, so a chapter of 3
     * lectures takes 4 rows.
     */
    public List<Video.Lecture> lectures = new ArrayList<>();
    public VideoListPager lecturePlayManager;
    public LecturePager chapterPlayManager;
    public AnswerQuestionPager webPlayManager;
    private List<BaseChapterPage> pageViews;
    /**
     * Sum of getStudyNum over the loaded lectures, shown on the player through setNum; recomputed
     * in initResources and again in applyCourseData after a network refresh.
     */
    private int totalStudyNum = 0;
    public UserVideoInfo userInfo;
    private List<Video.Chapters> chapters;
    private List<UploadBean> uploadBeans;
    /**
     * positions in the lecture list that end each chapter
     */
    private List<Integer> chapterEndIndexes;
    /**
     * Stream parameters rebuilt before every network play; fetchLectureList checks its "uuid"
     * entry, which is null when the activity was opened by URI, to decide whether to start the
     * current row itself.
     */
    private Bundle playBundle;
    /**
     * Set by loadVideoById: false when a finished download path is used, true for every other
     * case.
     */
    boolean fromNetwork = true;
    /**
     * While true, the sensor listener, onConfigurationChanged and the back key all ignore input,
     * so the screen keeps its current layout.
     */
    public boolean orientationLocked = false;
    public String lsVideoId;
    public String lsUuId;
    public int currentIndex;
    public String chapterRank;
    public int dicCodeId;
    public int skuId;
    public int courseId;
    public int chapterId;
    /**
     * Read from the launch extras and moved back by 5 000 when larger than 5 000; onNewIntent
     * reads it without that adjustment.
     */
    public long playProgress;
    public int lectureId;
    public String videoId;
    public String videoName;
    public String dicCodeName;
    public String chapterName;
    public String coverUrl;
    private String userIdString;
    private String canShare = "";
    private int retryCount = 0;


    /**
     * video play time
     */
    public long playStartTime = 0;
    /**
     * Running play time for the current day, restored in initResources only when the stored date
     * is today and grown by savePlayTime on each pause.
     */
    private long totalPlayTime = 0;
    /**
     * Skips resetPlayer for the very first data source; every play path sets it false afterwards,
     * so later switches reset the player before loading.
     */
    private boolean firstPlay = true;
    /**
     * Last keyboard state seen by keyboardLayoutListener, so the dialog's gravity change and the
     * pause or resume happen once per keyboard open or close.
     */
    private boolean keyboardShown = false;
    InputMethodManager inputMethodManager;
    /**
     * Replaced by the player's rate list on each onGetVideoRateList call; a LinkedHashMap keeps
     * the order the player supplied.
     */
    LinkedHashMap<String, String> videoRates = new LinkedHashMap<String, String>();

    /**
     * Every player state event passes through all three handlers in this order; of the three, only
     * dispatchPlayerEvent acts on event codes.
     */
    VideoViewListener videoViewListener = new VideoViewListener() {
        @Override
        public void onStateResult(int event, Bundle bundle) {
            onPlayerPrepared(event, bundle);
            dispatchPlayerEvent(event, bundle);
            onPlayerBuffering(event, bundle);
        }

        @Override
        public String onGetVideoRateList(LinkedHashMap<String, String> rateList) {
            videoRates = rateList;
            for (Map.Entry<String, String> entry : rateList.entrySet()) {
                if (entry.getValue().equals("高清")) {
                    return entry.getKey();
                }
            }
            return "";
        }
    };

    /**
     * This handler is passed to ForceSharePopup and to CommonUtils.shareToWechat, so the codes
     * here are the ones they post.
     */
    private Handler messageHandler = new ResultHandler() {
        // Code 2 marks the overlay visible and raises the share popup, code 3 clears the overlay
        // flag only when no popup is left open, and code 1 plays the share icon animation.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    showOverlay();
                    showBottomPopup();
                    break;
                case 3:
                    clearOverlayIfHidden();
                    break;
                case 1:
                    animateShareIcon();
                    break;
                // sharing failed because WeChat is missing or outdated
                case 2184:
                    ToastUtils.showToast(getApplicationContext(), "目前您的微信版本过低或未安装微信，需要安装微信才能使用", Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    /**
     * init db helpers
     */
    private void initDbHelpers() {
        // All three helpers must exist before loadVideoById or syncCourseCover run; releaseLocalDb
        // later closes and nulls only localDbHelper.
        localDbHelper = new LocalDbHelper(this);
        downloadVideoDao = new DownloadVideoDao(this);
        downloadCourseDao = new DownloadCourseDao(this);
        videoDataManager = ChapterDao.getInstance();
    }

    /**
     * destory db helper
     */
    public void releaseLocalDb() {
        localDbHelper.close();
        localDbHelper = null;
    }

    /**
     * load video by id, playing the downloaded file when there is one
     *
     * @param videoId
     */
    public void loadVideoById(String videoId) {
        // An empty cacheVideoPath is refilled from the download table, but only for a lecture
        // whose state is "true"; videoId must be numeric, or Integer.valueOf throws
        // NumberFormatException.
        if(TextUtils.isEmpty(cacheVideoPath)){
            if (downloadVideoDao.exists(Integer.valueOf(videoId))) {
                if(downloadVideoDao.getDownloadState(Integer.valueOf(videoId)).equals("true")){
                    cacheVideoPath = downloadVideoDao.getFilePath(Integer.valueOf(videoId));
                }else{
                    cacheVideoPath = "";
                }
            } else {
                cacheVideoPath = "";
            }
        }

        // A local path takes precedence over streaming; cacheVideoPath is cleared after copying,
        // so the next call, for another lecture, looks the table up again instead of reusing this
        // file.
        if (!cacheVideoPath.equals("")) {
            fromNetwork = false;
            localPlayPath = cacheVideoPath;
            cacheVideoPath = "";
            startPlayback();
        } else {
            localPlayPath = null;
            fromNetwork = true;
            // Both branches call startPlayback, which checks the network itself and shows the
            // connection error when there is none.
            if (!CommonUtils.isNetworkAvailable(this)) {
                startPlayback();
            } else {
                startPlayback();
            }
        }

        // append the lectureId parameter to the exam page url
        AnswerQuestionPager.urlParam = "";
        // urlParam is rebuilt from empty on each load and joined with & or ? depending on the page
        // URL: for a URL already holding "?a=1" and lectureId 42 it becomes "&lectureId=42",
        // otherwise "?lectureId=42".
        if (webPlayManager.getUrl().contains("?")) {
            AnswerQuestionPager.urlParam += "&lectureId=" + lectureId;
        } else {
            AnswerQuestionPager.urlParam += "?lectureId=" + lectureId;
        }

        // The lecture-notes page and the answer page are moved to the newly loaded lecture after
        // the player has been given its source.
        chapterPlayManager.setLectureIndex(currentIndex);
        webPlayManager.reloadChapters();

    }

    /**
     * Seeks to the saved position when an upload record with progress exists for this lecture and
     * user, otherwise to 0, then prepares the player view and loads either localPlayPath or a
     * stream bundle.
     */
    public void startPlayback() {
        //断点数据
        UploadBean uploadBean = UploadDao.getInstance().getUpload(lectureId, userInfo.getUserId(), this);
        if (uploadBean != null && !TextUtils.isEmpty(uploadBean.getProgress())) {
            Video.Lecture lecture = ChapterDao.getInstance().getLecture(this, lectureId);
            //断点续传播放
            int currentPlayPosition = VideoUtils.getInstance().computeVideoPosition(lecture, uploadBean);
            ((VideoPlayerView) videoView).setLastPosition(currentPlayPosition);
        } else {
            ((VideoPlayerView) videoView).setLastPosition(0);
        }
        //重新设置视频名称
        ((VideoPlayerView) videoView).setTitle(videoName);
        ((VideoPlayerView) videoView).showLoading();
        ((VideoPlayerView) videoView).cancelDelayTimer();
        ((VideoPlayerView) videoView).dismissStudyAndPlay();
        //播放参数初始化
        if (TextUtils.isEmpty(localPlayPath)) {
            // Without a network the player only shows its connection error and no data source is
            // set; firstPlay is still cleared at the end of the method.
            if (CommonUtils.isNetworkAvailable(this)) {
                if (!firstPlay) {
                    videoView.resetPlayer();
                }

                // A fresh bundle each time, so the stream ids of the current lecture are used; the
                // same four keys are built in initResources, restartPlayback and reloadVideo.
                playBundle = new Bundle();
                playBundle.putInt("playMode", 10000);
                playBundle.putString("uuid", lsUuId);
                playBundle.putString("vuid", lsVideoId);
                playBundle.putString("pu", "0");
                Log.e("videoplay",lsUuId);
                Log.e("videoplay",lsVideoId);
                videoView.setDataSource(playBundle);

                ((VideoPlayerView) videoView).setShowDis(true);
                ((VideoPlayerView) videoView).setClickable(true);
            } else {
                ((VideoPlayerView) videoView).showConnError();
            }
        } else {
            // Local files are played with setShowDis(false), setClickable(false) and the default
            // rate text, the opposite of the stream branch's settings.
            Log.e("videoplay",localPlayPath);
            videoView.setDataSource(localPlayPath);
            ((VideoPlayerView) videoView).setShowDis(false);
            ((VideoPlayerView) videoView).setClickable(false);
            ((VideoPlayerView) videoView).setDefaultRateText();
        }

        ((VideoPlayerView) videoView).resetSeekCount();
        firstPlay = false;
    }

    /**
     * handle player state events
     */
    private void dispatchPlayerEvent(int event, Bundle bundle) {
        // Event 208 starts the view and stamps playStartTime, which savePlayTime later subtracts;
        // event 8003 carries a "usehls" flag that picks the cache profile. Any other code is
        // ignored.
        switch (event) {
            case 208:
                if (videoView != null) {
                    videoView.onStart();
                    playStartTime = System.currentTimeMillis();
                }
                break;
            case 8003:
                applyCacheSettings(bundle.getBoolean("usehls"));
                break;
            default:
                break;
        }
    }

    private void onPlayerBuffering(int event, Bundle bundle) {
    }

    private void onPlayerPrepared(int event, Bundle bundle) {
    }

    /**
     * set player cache sizes, larger ones when the stream uses HLS
     */
    private void applyCacheSettings(boolean useHls) {

        // The HLS profile uses larger values throughout: watermark 1000/100 against 500/100, delay
        // 50000 against 1000, pre-size 1000 against 200 and maximum size 40000 against 10000.
        if (useHls) {
            videoView.setCacheWatermark(1000, 100);
            videoView.setMaxDelayTime(50000);
            videoView.setCachePreSize(1000);
            videoView.setCacheMaxSize(40000);
        } else {
            videoView.setCacheWatermark(500, 100);
            videoView.setMaxDelayTime(1000);
            videoView.setCachePreSize(200);
            videoView.setCacheMaxSize(10000);
        }
    }

    /**
     * start to moitor screen rotation events
     */
    private void startOrientationListener() {
        // A new listener is created on each call and enabled at once; stopOrientationListener,
        // called from releaseResources, disables it.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                Log.e("VideoPLayActivity", "startOrientationListener 屏幕旋转了：" + orientation);
                // Sensor angles are split into a portrait band (0 to 60, 150 to 210, 300 and up)
                // and a landscape band (61 to 149, 211 to 299); OrientationEventListener reports
                // -1 when the device lies flat, which falls in neither band and changes nothing.
                if (!orientationLocked) {
                    if ((orientation >= 0 && orientation <= 60) || (orientation >= 300) || (orientation >= 150 && orientation <= 210)) {
                        // With a forced landscape, a portrait angle clears the force only when the
                        // screen is not fullscreen or rotation is allowed; initData sets
                        // rotateAllowed false and isFullscreen true, so a downloaded video stays
                        // in landscape here.
                        if (forcedLandscape) {
                            if (!isFullscreen || rotateAllowed) {
                                portraitAllowed = true;
                                forcedLandscape = false;
                                isFullscreen = false;
                            }
                        } else {
                            // Without a force this only requests the new orientation; isFullscreen
                            // itself is updated later by onConfigurationChanged.
                            if (isFullscreen) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            }
                        }
                    } else if (((orientation > 60 && orientation < 150) || (orientation > 210 && orientation < 300)) && (null == downloadPopup || !downloadPopup.isShowing()) && (null == complainDialog || !complainDialog.getShowsDialog())) {
                        // The landscape band is acted on only while neither the download popup nor
                        // the complaint dialog is showing. A forced landscape is released here
                        // with rotateAllowed set true, so later portrait angles are followed
                        // again.
                        if (forcedLandscape) {
                            if (isFullscreen || portraitAllowed) {
                                rotateAllowed = true;
                                forcedLandscape = false;
                                isFullscreen = true;
                            }
                        } else {
                            if (!isFullscreen) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            }
                        }
                    }
                }
            }
        };

        orientationListener.enable();
    }

    /**
     * stop listening to rotation events
     */
    private void stopOrientationListener() {
        // The null check covers a destroy that happens before startOrientationListener has run.
        if (orientationListener != null) {
            orientationListener.disable();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player gets the new configuration first; the activity then resizes its own
        // containers, unless orientationLocked is set.
        if (videoView != null) {
            videoView.onConfigurationChanged(newConfig);
        }

        if (!orientationLocked) {
            // Portrait: the container takes the full width and 0.55 of it as height, e.g. a width
            // of 1080 gives a height of 594; an open fullscreen list is slid out and the bottom
            // bar restored.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                isFullscreen = false;
                ViewGroup.LayoutParams params = videoContainerLayout.getLayoutParams();
                params.width = getScreenWidth();
                params.height = (int) (getScreenWidth() * 0.55f);
                videoContainerLayout.setLayoutParams(params);
                orientationLocked = false;//default not lock
                if (fullscreenListView.getVisibility() == View.VISIBLE) {
                    fullscreenListView.setVisibility(View.GONE);
                    fullscreenListView.startAnimation(pushRightOutAnim);
                }
                bottomLayout.setVisibility(View.VISIBLE);
                showListLayout.setVisibility(View.GONE);
                if (userInfo != null && !userInfo.isVipUser() && !userInfo.isDeleteXiaoNeng()) {
                }
                // An open share popup is switched to its portrait layout rather than closed.
                if (bottomPopup != null) {
                    if (bottomPopup.isShowing()) {
                        bottomPopup.showPortraitLayout();
                    }
                }
            }

            // Landscape: the container fills the screen and the fullscreen list takes 3/7 of the
            // width, e.g. 1920 gives 822 after integer division.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                int screenWidth = getScreenWidth();
                int screenHeight = getScreenHeight();
                ViewGroup.LayoutParams params = videoContainerLayout.getLayoutParams();
                params.width = screenWidth;
                params.height = screenHeight;
                videoContainerLayout.setLayoutParams(params);
                Log.e("VideoPlayActivity", "onConfigurationChanged 横屏下屏幕的宽高------" + "screenWidth：" + screenWidth + ",screenHeight:" + screenHeight);

                ViewGroup.LayoutParams listParams = fullscreenListView.getLayoutParams();
                listParams.width = screenWidth * 3 / 7;
                fullscreenListView.setLayoutParams(listParams);

                bottomLayout.setVisibility(View.GONE);
                isFullscreen = true;
                showListLayout.setVisibility(View.VISIBLE);
                if (bottomPopup != null) {
                    if (bottomPopup.isShowing()) {
                        bottomPopup.showLandscapeLayout();
                    }
                }
            }
        }

    }

    /**
     * Onclick listener for the download popup
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The close button toggles the popup, which closes it when open; the cache management
            // item dismisses the popup before opening NewCacheActivity.
            if (view.getId() == R.id.pop_close_fl) {
                toggleDownloadPopup();
            }
            else if (view.getId() == R.id.po_down_hcgl) {//缓存管理图标
                if (downloadPopup.isShowing()) {
                    downloadPopup.dismiss();
                }
                Intent intent = new Intent(VideoPlayActivity.this,
                        NewCacheActivity.class);
                startActivity(intent);

            }
            else if (view.getId() == R.id.pop_down_choosepath_tv) {
                // Choosing a download path needs an external SD card, detected once in initLayout.
                if (hasSdCard) {
                    showChoosePathPopup();
                } else {

                    ToastUtils.showToast(VideoPlayActivity.this, "您的手机缺少外置SD卡,无法选择!",
                            Toast.LENGTH_SHORT);
                }
            }
        }
    };

    private ComplainDialog complainDialog;
    /**
     * listen to keyboard layout changed
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Does nothing until the complaint dialog exists and has a dialog window.
            if (complainDialog == null ||complainDialog !=null && complainDialog.getDialog() == null) {
                return;
            }

            // The visible frame's bottom rises above screenHeight, making r.bottom smaller, while
            // the soft keyboard is open.
            Rect r = new Rect();
            videoPlayAllLayout .getWindowVisibleDisplayFrame(r);
            Log.e("xlog"," videoPlayActivity  onGlobalLayout:"+r.bottom+"screenHeight:"+screenHeight);

            // The keyboard counts as closed when the gap is at most 130 and keyboardShown was set;
            // the dialog returns to the bottom and playback resumes unless an alert is open or the
            // player already plays. Because this test needs keyboardShown, a small gap with the
            // flag clear falls to the next branch and counts as open.
            if (complainDialog != null && complainDialog.getDialog().isShowing() && screenHeight - r.bottom <= 130 && keyboardShown) {
                keyboardShown = false;
                complainDialog.setWindowGravity(Gravity.BOTTOM);
                if ((complainDialog.getAlertDialog() == null || !complainDialog.getAlertDialog().isShowing()) && !videoView.isPlaying()) {
                    ((VideoPlayerView) videoView).resumePlayer();
                }

            } else if (complainDialog != null && complainDialog.getDialog().isShowing() && r.bottom < screenHeight) {
                // Keyboard open: the dialog moves to the top so the keyboard does not cover it,
                // and playback is paused.
                keyboardShown = true;
                complainDialog.setWindowGravity(Gravity.TOP);
                ((VideoPlayerView) videoView).pausePlayer();
            }
        }
    };


    /**
     * Finds the row whose id equals videoId, stopping at the first match, and plays a later row,
     * skipping extra rows when chapter names are shown; when videoId matches no row nothing is
     * played.
     */
    public void playNextLecture() {
        int i = 0;
        int j = 0;
        while (i < lecturePlayManager.lectures.size()) {

            Log.e("NewVideoPager", "playNext video_id:" + videoId);
            if (videoId.equals(String.valueOf(lecturePlayManager.lectures.get(i).id))) {
                // The last row ends the chapter: the player state is reset, progress saved, the
                // list refreshed and endLectureIndex set to this row.
                if (i == lecturePlayManager.lectures.size() - 1) {

                    endLectureIndex = i;
                    ToastUtils.showToast(VideoPlayActivity.this, "本章视频结束!", Toast.LENGTH_SHORT);

                    ((VideoPlayerView) videoView).resetPlayState();
                    lecturePlayManager.saveProgress(((VideoPlayerView) videoView).getWatchTime());
                    lecturePlayManager.refreshAdapter();
                } else {
                    // When the current row is second to last and the last row has the same id, the
                    // same lecture closes the list twice, so this also counts as the end, with
                    // endLectureIndex pointing at the last row.
                    if (lecturePlayManager.lectures.size() > 1 && (i < lecturePlayManager.lectures.size() - 1 && (i == lecturePlayManager.lectures.size() - 2))
                            && lecturePlayManager.lectures.get(i).id == lecturePlayManager.lectures.get(i + 1).id) {


                        // 不播放下一节,在这判断
                        endLectureIndex = i + 1;
                        ToastUtils.showToast(VideoPlayActivity.this, "本章视频结束!", Toast.LENGTH_SHORT);
                        lecturePlayManager.saveProgress(((VideoPlayerView) videoView).getWatchTime());
                        lecturePlayManager.refreshAdapter();
                    } else {
                        if (userInfo.isShowChapterName()) {
                            // With chapter names shown, the first matching end position decides
                            // the jump: an end at 2 with i at 0 or 1 plays row i+3 (i=1 plays 4);
                            // an end at i or i+1, or i equal to 0, plays row i+2 (i=5 with an end
                            // at 6 plays 7). Without a match it falls through to i+1.
                            for (; j < lecturePlayManager.chapterEndPositions.size(); j++) {
                                Log.e("NewVideoPager", "playNext i:" + i + " j:" + j);

                                if (lecturePlayManager.chapterEndPositions.get(j) == 2 && i < 2) {

                                    i += 3;
                                    lecturePlayManager.playOtherVideo(i);
                                    return;
                                }

                                if (lecturePlayManager.chapterEndPositions.get(j) == i + 1 || lecturePlayManager.chapterEndPositions.get(j) == i || i == 0) {
                                    i += 2;
                                    lecturePlayManager.playOtherVideo(i);
                                    return;
                                }
                            }
                        }
                        Log.e("NewVideoPager", "playNext i:" + i);
                        // Default step: the row right after the current one.
                        lecturePlayManager.playOtherVideo(++i);
                    }
                }
                break;
            }
            i++;

        }

    }

    /**
     * Row at which playNextLecture last found the chapter's end.
     */
    public int endLectureIndex = 0;


    @Override
    public void initLayout() {
        // Keeps the screen on while this activity is visible and sets the static activityInstance
        // before anything below uses it as a context.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_videoplay);
        ShareSDK.initSDK(this);
        activityInstance = this;
        appContext = getApplicationContext();
        downloadController = DownloadService.getDownloadManager(appContext);
        // Holds the navigator JSON written by fetchNavigatorConfig and read back in initViews, in
        // a folder under the app's files directory.
        fileCache = FileCache.get(new File(getFilesDir(), "MyACache"), 50 * 1000 * 1000, Integer.MAX_VALUE);

        // Both flags start false on each launch; the network receiver, the list tap handler and
        // onResume read them.
        SpUtils.put(activityInstance, "runoffgoon", false);
        SpUtils.put(activityInstance, "isgoonvideo", false);

        hasSdCard = CacheUtils.hasExternalSdCard(this);
        // Without an external SD card, downloads whose save path contains "sdcard" are removed.
        // The Observable emits once only to move the loop onto the computation scheduler, and an
        // exception inside the loop is caught and printed.
        if (!hasSdCard) {
            // without an external sd card, drop downloads saved on the sd card
            Observable.create(new Observable.OnSubscribe() {
                @Override
                public void call(Object subscriber) {
                    ((Subscriber) subscriber).onNext(0);
                }

            }).compose(bindToLifecycle()).subscribeOn(Schedulers.computation()).subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object value) {
                    if (downloadController.getDownloadCount() > 0) {
                        List<DownloadInfo> downloadInfoList = downloadController.getDownloadList();
                        if (downloadInfoList != null) {
                            if (downloadInfoList.size() > 0) {
                                try {
                                    for (final DownloadInfo downloadInfo : downloadInfoList) {
                                        if (downloadInfo.getFileSavePath().contains("sdcard")) {
                                            downloadController.removeDownload(downloadInfo);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }

            });
        }


    }

    @Override
    public void initResources() {
        // Reads the user and launch parameters, fills the lecture list with its saved progress and
        // starts the network requests; initViews later relies on lectures, totalStudyNum, videoId
        // and playBundle set here.
        canShare = ConfigManager.getInstance().getConfigParams(this, "CAN_SHARE");

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initDbHelpers();
        uploadController = UploadServiceManager.getUploadManager(this);

        userInfo = UserDbManager.getInstance().getUserInfo(this);
        navigatorItems = new ArrayList<>();
        secondaryNavigatorItems = new ArrayList<>();
        uploadBeans = new ArrayList<UploadBean>();
        pageViews = new ArrayList<>();

        Intent intent = getIntent();
        // Launches from inside the app pass stream ids and names as extras, with dicCode, course
        // and sku taken from the stored user; other launches carry only lectureId, courseId and
        // skuId as URI query parameters, and Integer.valueOf throws if one is missing or not
        // numeric.
        if (intent.getBooleanExtra("fromapp", false)) {
            lsUuId = intent.getStringExtra("lsuu");
            lsVideoId = intent.getStringExtra("lsvu");
            videoName = intent.getStringExtra("videoName");
            lectureId = intent.getIntExtra("id", 0);
            chapterId = intent.getIntExtra("chapterId", 0);
            chapterRank = intent.getStringExtra("chapterRank");
            dicCodeName = intent.getStringExtra("diccodeName");
            playProgress = intent.getLongExtra("play_progress", 0);
            cacheVideoPath = intent.getStringExtra("cacheVideoPlayPath");
            // Starts 5 000 earlier than the saved progress: 12 000 becomes 7 000, while 4 000 is
            // kept as it is.
            if (playProgress > 5 * 1000) {
                playProgress = playProgress - 5 * 1000;
            }
            videoId = String.valueOf(lectureId);
            dicCodeId = userInfo.getDicCodeId();
            courseId = userInfo.getCourseId();
            skuId = userInfo.getSkuId();
        } else {
            Uri u = getIntent().getData();
            lectureId = Integer.valueOf(u.getQueryParameter("lectureId"));
            courseId = Integer.valueOf(u.getQueryParameter("courseId"));
            skuId = Integer.valueOf(u.getQueryParameter("skuId"));
        }
        userIdString = String.valueOf(userInfo.getUserId());
        // Pending history is uploaded only for a user id above 0.
        if (userInfo != null && userInfo.getUserId() > 0) {
            uploadController.uploadHistory(userInfo.getUserId());
        }
        // The running total carries over only within the same day; otherwise it stays 0. A failure
        // in the date check is logged and also leaves it at 0.
        try {
            //获取累计时长
            if (CommonUtils.isToday(SpUtils.get(activityInstance, "playvideoDate", 0L))) {
                totalPlayTime = SpUtils.get(activityInstance, "playVideoTime", 0L);
            }
        } catch (Exception e) {
            Log.e("UploadManager", "time IsToday:" + e.toString());
        }

        //动态注册网络监听广播
        IntentFilter filter = new IntentFilter();
        // Registered here and unregistered in releaseResources, so the receiver lives from
        // initResources until onDestroy.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);

        //通过课程id查询课程信息
        if (courseId != -1) {
            // A courseId of -1 switches the lookup to dicCodeId.
            course = CourseDao.getInstance().getCourseById(this, courseId);
        } else {
            course = CourseDao.getInstance().getCourseByDicCode(this, dicCodeId);
        }

        // Only a launch carrying a lecture and both stream ids builds the lecture list locally and
        // then refreshes it with needResetData true; otherwise fetchLectureList(false) lets
        // applyCourseData choose the first lecture. A URI launch always takes the second path
        // because it sets no stream ids.
        if (lectureId != 0 && !TextUtils.isEmpty(lsUuId) && !TextUtils.isEmpty(lsVideoId)) {
            if (videoDataManager.getChapterByLecture(this, lectureId) != null) {
                chapterName = videoDataManager.getChapterByLecture(this, lectureId).getChapterName();
            } else {
                chapterName = "";
            }
            if (course != null) {
                coverUrl = course.getCoverUrl();
            }
            if (userInfo.isShowChapterName()) {
                chapters = new ArrayList<>();
                chapters.clear();
                // chapters is replaced by the stored chapters; a null result leaves lectures empty
                // and shows a toast.
                chapters = ChapterDao.getInstance().getVideoData(this, userInfo).getChapters();
                lectures = new ArrayList<>();
                if (chapters == null) {
                    Log.e("VideoPLayActivity","获取全局数据失败！+++++++++++++++++++++");
                    ToastUtils.showToast(this, "获取数据失败！", Toast.LENGTH_SHORT);
                } else {
                    chapterEndIndexes = new ArrayList<>();
                    // Scans every chapter for videoId without breaking, so chapterIndex ends at
                    // the last chapter that holds it.
                    for (int tempIndex = 0; tempIndex < chapters.size(); tempIndex++) {

                        List<Video.Lecture> chapterLectures = chapters.get(tempIndex).lectures;
                        for (int i = 0; i < chapterLectures.size(); i++) {
                            if (videoId.equals(String.valueOf(chapterLectures.get(i).id))) {
                                chapterIndex = tempIndex;
                                Log.e("VideoPLayActivity","来自：+++++++++++++++++++++"+ chapterIndex);

                            }
                        }
                    }

                    // Each end index is the running lecture count plus one heading row per chapter
                    // so far: chapters of 3 and 2 lectures give 4 and 7, the heading of the second
                    // chapter and the slot after the list. Each chapter needs at least one
                    // lecture, or get(0) throws.
                    int currentPosition = 0;
                    for (int i = 0; i < chapters.size(); i++) {
                        currentPosition += chapters.get(i).lectures.size();
                        chapterEndIndexes.add(currentPosition + 1 + i);
                        if (userInfo != null && userInfo.isShowChapterName()) {

                            lectures.add(chapters.get(i).lectures.get(0));

                        }
                        lectures.addAll(chapters.get(i).lectures);

                    }
                }
            } else {
                List<Video.Lecture> lectureList = ChapterDao.getInstance().getVideoData(activityInstance,
                        userInfo).getLectures();
                if (lectureList != null) {
                    lectures.addAll(lectureList);
                }

            }


            // Saved progress is merged into the local list right away, before the network refresh
            // arrives.
            mergeUploadProgress(lectures);
            fetchLectureList(true);
        } else {
            fetchLectureList(false);
        }

        fetchConsultCount();
        totalStudyNum = 0;
        // Counted from the local list; applyCourseData recounts after a network refresh with
        // needResetData false.
        if (lectures != null && lectures.size() > 0) {
            for (Video.Lecture lecture : lectures) {
                totalStudyNum = totalStudyNum + lecture.getStudyNum();
            }
        }

        // initialize the player
        playBundle = new Bundle();
        // Initial stream bundle; its "uuid" is null for URI launches, which fetchLectureList uses
        // to start the current row once data arrives.
        playBundle.putInt("playMode", 10000);
        playBundle.putString("uuid", lsUuId);
        playBundle.putString("vuid", lsVideoId);
        playBundle.putString("pu", "0");
        // Runs in the background and only stores the clock offset; nothing else here waits for it.
        requestTimestamp();
    }

    @Override
    public void initViews() {
        // The player view is added to the container with 16:9 layout params and reports back
        // through videoViewListener.
        videoView = new VideoPlayerView(this, courseId);
        videoView.setVideoViewListener(videoViewListener);
        functionFragment = new FunctionFragment();
        RelativeLayout container = (RelativeLayout) findViewById(R.id.videoContainer);
        (container).addView((View) videoView, AspectRatioUtils.createLayoutParams(this, 16,
                9));

        lecturePlayManager = new VideoListPager(this);
        chapterPlayManager = new LecturePager(this);
        // Links tapped in the answer page open in its own WebView.
        AnswerQuestionPager.setUrlListener(new AnswerQuestionPager.UrlOverrideListener() {
            @Override
            public boolean shouldOverride(String url, int courseId, int lectureId) {
                return false;
            }
        });
        webPlayManager = new AnswerQuestionPager(this);
        shareImage = (ImageView) findViewById(R.id.iv_videoshare);
        videoPlayAllLayout = (RelativeLayout) findViewById(R.id.rl_videoplayall);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_function, functionFragment).commit();
        navigatorRecyclerView = (RecyclerView) findViewById(R.id.rc_contentNavigator);
        navigatorAdapter = new NavigatorAdapter(this);
        navigatorRecyclerView.setAdapter(navigatorAdapter);
        // Navigator taps and pager swipes both call selectNavigatorItem, keeping the highlighted
        // item and the shown page in step.
        navigatorAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectNavigatorItem(position);
                viewPager.setCurrentItem(position);
                chapterPlayManager.setLectureIndex(currentIndex);
                pageAdapter.notifyDataSetChanged();
            }
        });

        downloadPopup = new VideoDownloadPopup(this, popupClickListener, "VideoPlay");
        bottomPopup = new ForceSharePopup(this, messageHandler);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        videoContainerLayout = (RelativeLayout) findViewById(R.id.rl_video_play);
        fullscreenListView = (ListView) findViewById(R.id.listView_fullscreen);
        showListLayout = (RelativeLayout) findViewById(R.id.show_liebiao);
        firstBarImage = (ImageView) findViewById(R.id.iv_videobar_show_first);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageAdapter = new PlayPageAdapter();
        viewPager.setAdapter(pageAdapter);
        // Keeps up to two pages on each side alive, so with three or fewer pages none is destroyed
        // while switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectNavigatorItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //缓存由path改为key
        String getCourseConfigKey = VideoConstants.navigatorContentKey;
        String courseConfigCache = fileCache.getAsString(getCourseConfigKey);

        // The cached navigator is used when it is present and was fetched less than 86 400 000 ms
        // (one day) ago. The fetch time is stored when the request is sent, not when it succeeds.
        if (!TextUtils.isEmpty(courseConfigCache)
                && (System.currentTimeMillis() - SpUtils.get(activityInstance,
                "getCourseConfigTime", 0L) <= (24 * 60 * 60 * 1000))) {


            navigatorItems.clear();
            // The cache is written with Gson and read back here with fastjson into the same
            // NavigatEntity type.
            navigatorItems.addAll(JSONArray.parseArray(courseConfigCache, NavigatEntity.class));


            String functionConfigKey = VideoConstants.navigatorFunctionKey;
            String functionConfigCache = fileCache.getAsString(functionConfigKey);
            secondaryNavigatorItems.clear();
            secondaryNavigatorItems.addAll(JSONArray.parseArray(functionConfigCache, NavigatEntity.class));
            refreshNavigatorUi();
        } else {
            SpUtils.put(activityInstance, "getCourseConfigTime", System.currentTimeMillis());
            Log.e("NewVideoPager", "getCourseConfigs  appType: " + VideoUtils.getInstance().getAppType(this) + "  sku:" + userInfo.getSkuId());

            fetchNavigatorConfig(VideoUtils.getInstance().getAppType(this), userInfo.getSkuId());
        }


        ((VideoPlayerView)videoView).setTitle(videoName);
        ((VideoPlayerView)videoView).setNum(totalStudyNum);


        // Loaded here, before the lecture list is set up and before the first video is loaded.
        loadAnimations();

        startOrientationListener();
        setupLectureList();

        // Plays at once only when videoId is set and not "0"; a URI launch has no videoId yet and
        // waits for fetchLectureList.
        if (!TextUtils.isEmpty(videoId) && !videoId.equals("0")) {
            loadVideoById(videoId);
        }
        Rect rect = new Rect();
        videoPlayAllLayout .getWindowVisibleDisplayFrame(rect);
        // Baseline for keyboardLayoutListener, taken before that listener is added.
        screenHeight = rect.bottom;
        Log.e("videoPlayActivity"," videoPlayActivity  init rect.bottom:"+rect.bottom+"screenHeight:"+screenHeight);
        videoPlayAllLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

    }

    /**
     * The grid gets one column per navigator item, so all items fit in a single row, and the first
     * item is selected; the page list is rebuilt even when there are no items.
     */
    private void refreshNavigatorUi() {
        if (navigatorItems != null && navigatorItems.size() > 0) {
            navigatorItems.get(0).setSelect(true);
            navigatorRecyclerView.setLayoutManager(new GridLayoutManager(this, navigatorItems.size()));
            if (navigatorAdapter != null) {
                navigatorAdapter.setItems(navigatorItems);
            }
        }
        buildPageList();

        // Page managers are told the current lecture before the adapter reloads its pages.
        if (pageAdapter != null) {
            chapterPlayManager.setLectureIndex(currentIndex);
            webPlayManager.reloadChapters();
            pageAdapter.notifyDataSetChanged();
        }
    }

    private void buildPageList() {
        // Pages are added in navigator order. A classify-1 item with an unknown content code adds
        // no page, so pager positions match navigator positions only when every item produces a
        // page. The list is built anew on each refresh.
        pageViews.clear();
        for (NavigatEntity entity : navigatorItems) {
            if (entity.getClassify() == 1) {
                if (entity.getContent().equals(VideoConstants.functionCodeVideoList)) {
                    pageViews.add(lecturePlayManager);
                } else if (entity.getContent().equals(VideoConstants.functionCodeLectureNotes)) {
                    pageViews.add(chapterPlayManager);
                }
            } else if (entity.getClassify() == 2) {
                webPlayManager.setUrl(entity.getContent());
                pageViews.add(webPlayManager);
            }
        }
    }

    /**
     * Exactly one item ends up selected; a position beyond the list leaves none selected.
     */
    private void selectNavigatorItem(int position) {
        for (int i = 0; i < navigatorItems.size(); i++) {
            if (i == position) {
                navigatorItems.get(i).setSelect(true);
            } else {
                navigatorItems.get(i).setSelect(false);
            }
        }
        navigatorAdapter.setItems(navigatorItems);
    }

    /**
     * retrieve chapter list from server
     *
     * @param needResetData whether to reset data
     */
    public void fetchLectureList(final boolean needResetData) {
        // Needs a user and a network; otherwise nothing is requested and the local list stays as
        // it is.
        if (null == userInfo || !CommonUtils.isNetworkAvailable(activityInstance)) {
            return;
        }
        Observable<BaseModle<Video>> listObservable = null;
        // defaultPageIndex chooses between two services that return the same Video result.
        if (VideoConstants.defaultPageIndex == 1) {
            listObservable = DuiaApiClient.getApiService(activityInstance).getCourseLectures(courseId);
        } else {
            listObservable = DuiaApiClient.getRuhangService(activityInstance).getCoursePlay(courseId);
        }
        Subscriber<BaseModle<Video>> listSubscriber = new Subscriber<BaseModle<Video>>() {

            @Override
            public void onNext(BaseModle<Video> baseModel) {
                switch (baseModel.getState()) {

                    case 0:
                        // The course image becomes the cover URL before saving. Saving comes first
                        // because syncCourseCover and applyCourseData both read chapters and
                        // lectures back from ChapterDao.
                        if (null != baseModel.getResInfo()) {
                            coverUrl = baseModel.getResInfo().getCourse().getImage();
                            baseModel.getResInfo().getCourse().setCoverUrl(baseModel.getResInfo().getCourse().getImage());

                            ChapterDao.getInstance().saveVideoData(activityInstance, baseModel.getResInfo());
                            syncCourseCover();
                            applyCourseData(needResetData);

                        }
                        lecturePlayManager.refresh();
                        // When no stream was chosen at launch, as for a URI launch, the current
                        // row of the list is played once the data is in.
                        if (baseModel.getResInfo() != null && playBundle.getString("uuid") == null) {
                            lecturePlayManager.playOtherVideo(lecturePlayManager.currentIndex);
                        }
                        // 获取最新数据后，重新加载
                        chapterPlayManager.loadUserData();
                        webPlayManager.reloadChapters();

                        // 更新右侧列表数据
                        if (listAdapter != null) {
                            listAdapter.refreshData();
                            listAdapter.notifyDataSetChanged();
                        }
                        break;
                    // State -1 is only logged; the screen keeps its existing data.
                    case -1:
                        if (!TextUtils.isEmpty(baseModel.getStateInfo())) {
                            Log.e("videoPlayActivity", "getDataByNet " +
                                    "联网获取视频列表数据" +
                                    " server " + "exception:" + baseModel.getStateInfo());
                        }
                        break;
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e("videoPlayActivity", "getDataByNet " +
                        "联网获取视频列表数据" +
                        " onError " + "exception:" + e.toString());
            }
        };

        // The request runs on the io scheduler and onNext is delivered on the main thread, so
        // views can be changed inside it.
        listObservable.subscribeOn(Schedulers.io()).compose(this.<BaseModle<Video>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(listSubscriber);


    }

    /**
     * when no lecture was passed in, take the first lecture of the course
     *
     * @param needResetData
     */
    private void applyCourseData(boolean needResetData) {

        // Only a launch without a lecture takes the first lecture of the current chapter, or of
        // the whole course when there is no current chapter. Without a stored course the title
        // stays null.
        if (!needResetData) {
            course = ChapterDao.getInstance().getCourse(activityInstance, userInfo.getDicCodeId(),userInfo.getCourseId());
            Video.Chapters newChapter = ChapterDao.getInstance().getCurrentChapter(activityInstance, userInfo);
            if (null != newChapter) {
                lectures = ChapterDao.getInstance().getLecturesByChapter(activityInstance,newChapter.getId());
                if (lectures != null && lectures.size() > 0 && course != null) {
                    lsUuId = lectures.get(0).getLsUuId();
                    lsVideoId = lectures.get(0).getLsVideoId();
                    videoName = lectures.get(0).getLectureName();
                    lectureId = lectures.get(0).getId();
                    videoName = lectures.get(0).getLectureName();
                    videoId = String.valueOf(
                            lectures.get(0).getId());
                }
            } else {
                lectures = ChapterDao.getInstance().getVideoData(activityInstance,
                        userInfo).getLectures();
                if (lectures != null && lectures.size() > 0 && course != null) {
                    lsUuId = lectures.get(0).getLsUuId();
                    lsVideoId = lectures.get(0).getLsVideoId();
                    videoName = lectures.get(0).getLectureName();
                    lectureId = lectures.get(0).getId();
                    videoName = lectures.get(0).getLectureName();
                    videoId = String.valueOf(
                            lectures.get(0).getId());
                }

            }
            // Study totals are recounted from the new list and pushed to the player when the view
            // already exists.
            totalStudyNum = 0;
            if (lectures != null && lectures.size() > 0) {
                for (Video.Lecture lecture : lectures) {
                    totalStudyNum = totalStudyNum + lecture.getStudyNum();
                }
            }
            if(videoView!=null){
                ((VideoPlayerView)videoView).setNum(totalStudyNum);
            }

            mergeUploadProgress(lectures);
            // chapterId is reset to 0 and videoId rebuilt from lectureId, so both follow the
            // lecture chosen above or the one kept from launch.
            chapterId = 0;
            dicCodeName = course == null ? null : course.getTitle();
            videoId = String.valueOf(lectureId);
            dicCodeId = userInfo.getDicCodeId();
            skuId = userInfo.getSkuId();
            userIdString = String.valueOf(userInfo.getUserId());


            // The download popup lists lectures, so it is refreshed to match the new list.
            if (downloadPopup != null) {
                downloadPopup.refreshList();
            }
        }
    }

    /**
     * get consult count
     */
    public void fetchConsultCount() {
        // Requests at most once per 86 400 000 ms per course, only when defaultPageIndex is 1 and
        // a network is up. The time key includes courseId and is written only after a successful
        // result, so a failed request is tried again on the next call.
        long lastTime = SpUtils.get(this, "consultlast" + courseId, 0l);
        if (System.currentTimeMillis() - lastTime > 24 * 60 * 60 * 1000 && CommonUtils.isNetworkAvailable(activityInstance) && VideoConstants.defaultPageIndex == 1) {
            Observable<BaseModle<ConsultBean>> consultObservable = DuiaApiClient.getApiService(activityInstance).getZixunCount(courseId);
            Subscriber<BaseModle<ConsultBean>> consutlSubscriber = new Subscriber<BaseModle<ConsultBean>>() {
                @Override
                public void onNext(BaseModle<ConsultBean> consultBeanBaseModel) {
                    switch (consultBeanBaseModel.getState()) {
                        case 0:
                            if (null != consultBeanBaseModel.getResInfo() && (null != functionFragment)) {
                                SpUtils.put(VideoPlayActivity.this, "consultlast" + VideoPlayActivity.this.courseId, System.currentTimeMillis());
                                SpUtils.put(VideoPlayActivity.this, "consult" + VideoPlayActivity.this.courseId, consultBeanBaseModel.getResInfo().getCount());

                                // The count is also stored under "consult" plus courseId before
                                // being shown in the function fragment.
                                functionFragment.setConsultCount(consultBeanBaseModel.getResInfo().getCount());
                            }

                            break;
                        case -1:
                            if (!TextUtils.isEmpty(consultBeanBaseModel.getStateInfo())) {
                                Log.e("videoPlayActivity", "getDataByNet " +
                                        "联网获取咨询人数" +
                                        " server " + "exception:" + consultBeanBaseModel.getStateInfo());
                            }
                            break;
                    }
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Log.e("videoPlayActivity", "getDataByNet " +
                            "联网获取咨询人数" +
                            " onError " + "exception:" + e.toString());
                }
            };

            consultObservable.subscribeOn(Schedulers.io()).compose(this.<BaseModle<ConsultBean>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(consutlSubscriber);


        }


    }

    /**
     * merge upload data and video list
     *
     * @param lectures show all lectures for chapter
     */
    public void mergeUploadProgress(List<Video.Lecture> lectures) {
        // Upload records are read by courseId, or by dicCodeId when courseId is -1, and each
        // record is copied onto the first lecture with the same id.
        if (courseId != -1) {
            uploadBeans = UploadDao.getInstance().getUploadList(this, courseId, userInfo.getUserId());
        } else {
            uploadBeans = UploadDao.getInstance().getUploadList(this, dicCodeId, userInfo.getUserId());
        }
        if (uploadBeans != null && uploadBeans.size() > 0 && lectures != null && lectures.size() > 0) {
            Log.e("UploadManager", " uploadVideoLecture uploadBeanList size:" + uploadBeans.size());
            for (UploadBean uploadBean : uploadBeans) {
                for (Video.Lecture lecture : lectures) {
                    if (uploadBean.getLectureId() == lecture.getId()) {
                        // Progress is treated as a percentage of the duration: with progress "50"
                        // and length "600", the position is 50*600/100*1000 = 300000. A length
                        // containing ":" is converted by parseDuration first; any other length
                        // must be a plain integer, or parseInt throws.
                        if (lecture.videoLength.contains(":")) {
                            int videoDuration = CommonUtils.parseDuration(lecture.videoLength);
                            int currentPosition = (int) ((Float.valueOf(uploadBean.getProgress()) * videoDuration / 100) * 1000);
                            lecture.setVideoPosition(currentPosition);
                        } else {
                            int videoDuration = Integer.parseInt(lecture.videoLength);
                            int currentPosition = (int) ((Float.valueOf(uploadBean.getProgress()) * videoDuration / 100) * 1000);
                            lecture.setVideoPosition(currentPosition);
                        }
                        // The cast drops the fraction, so a progress of "37.9" becomes 37.
                        lecture.setProgress((int) (1 * Float.valueOf(uploadBean.getProgress())));
                        Log.e("UploadManager", "uploadVideoLecture lectureId:" + lecture.getId() + " progress:" + lecture.getProgress() + "videopostion:" + lecture.getVideoPosition());
                        // Stops at the first lecture with that id; in the chapter-name list the
                        // heading row is the same object as the chapter's first lecture, so both
                        // rows show the progress.
                        break;
                    }
                }
            }
        }
    }

    /**
     * sync downloaded videos with the new chapter data and update the course cover
     */
    private void syncCourseCover() {
        // With chapter names shown, every downloaded video of the dicCode, or of the course when
        // dicCodeId is -1, gets its chapter and rank updated from the freshly saved chapters, or
        // its file and row deleted when its lecture is in no chapter. The synced flag makes this
        // pass run once per dicCode or course.
        if (userInfo.isShowChapterName()) {
            if (userInfo.getDicCodeId() != -1) {
                if (!downloadCourseDao.isDicCodeSynced(userInfo.getDicCodeId())) {
                    for (DownLoadVideo downloadVideo : downloadVideoDao.getDownloadedByDiccode(userInfo.getDicCodeId())) {
                        int chapterRank = ChapterDao.getInstance().getChapterRank(downloadVideo.getDuiaId(), getInstance());
                        Video.Chapters chapter = ChapterDao.getInstance().getChapterByLecture(getInstance(), downloadVideo.getDuiaId());
                        if (chapter != null) {
                            downloadVideoDao.updateChapter(downloadVideo.getDuiaId(), chapter, chapterRank);
                        } else {
                            // delete
                            FileUtils.deleteFile(downloadVideoDao.getFilePath(downloadVideo.getDuiaId()));
                            downloadVideoDao.deleteVideoAndCheckDiccode(downloadVideo.getDuiaId(), userInfo.getDicCodeId());
                        }
                    }
                    downloadCourseDao.setDicCodeSynced(userInfo.getDicCodeId(), true);
                }
            } else {
                if (!downloadCourseDao.isCourseSynced(userInfo.getCourseId())) {
                    for (DownLoadVideo downloadVideo : downloadVideoDao.getDownloadedByCourse(userInfo.getCourseId())) {
                        int chapterRank = ChapterDao.getInstance().getChapterRank(downloadVideo.getDuiaId(), getInstance());
                        Video.Chapters chapter = ChapterDao.getInstance().getChapterByLecture(getInstance(), downloadVideo.getDuiaId());
                        if (chapter != null) {
                            downloadVideoDao.updateChapter(downloadVideo.getDuiaId(), chapter, chapterRank);
                        } else {
                            // delete
                            FileUtils.deleteFile(downloadVideoDao.getFilePath(downloadVideo.getDuiaId()));
                            downloadVideoDao.deleteVideoAndCheckCourse(downloadVideo.getDuiaId(), userInfo.getCourseId());
                        }
                    }
                    downloadCourseDao.setCourseSynced(userInfo.getCourseId(), true);
                }
            }
        } else {
            // Without chapter names no video rows are rewritten; the dicCode or course is only
            // marked as synced.
            if (dicCodeId != -1) {
                downloadCourseDao.setDicCodeSynced(dicCodeId, true);
            } else {
                downloadCourseDao.setCourseSynced(courseId, true);
            }
        }

        // update course cover
        DownLoadCourse downLoadCourse = null;
        // The stored download course then receives the current course cover URL whenever the two
        // differ.
        if (userInfo.getDicCodeId() != -1) {
            downLoadCourse = downloadCourseDao.getByDicCode(userInfo.getDicCodeId());
        } else {
            downLoadCourse = downloadCourseDao.getByCourse(userInfo.getCourseId());
        }
        if (downLoadCourse != null) {
            if (userInfo.getDicCodeId() != -1) {
                com.evdanix.video.bean.Video.Course course = CourseDao.getInstance().getCourseByDicCode(getInstance(), userInfo.getDicCodeId());
                if (course != null && !course.getCoverUrl().equals(downLoadCourse.getPicpath())) {
                    downloadCourseDao.updateCoverUrl(userInfo.getDicCodeId(), course.getCoverUrl());
                }
            } else {
                com.evdanix.video.bean.Video.Course course = CourseDao.getInstance().getCourseById(getInstance(), userInfo.getCourseId());
                if (course != null && !course.getCoverUrl().equals(downLoadCourse.getPicpath())) {
                    downloadCourseDao.updateCoverUrl(userInfo.getCourseId(), course.getCoverUrl());
                }
            }
        }
    }

    /**
     * setup lecture list listener in fullscreen mode
     */
    public void setupLectureList() {
        listAdapter = new LectureListAdapter(this);
        fullscreenListView.setAdapter(listAdapter);
        fullscreenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // chapter title rows are not playable
                for (int i = 0; i < lecturePlayManager.chapterEndPositions.size(); i++) {
                    // Rows at a chapter end position are not playable, so a tap on one does
                    // nothing.
                    if (lecturePlayManager.chapterEndPositions.get(i) == position) {
                        return;
                    }
                }
                // runoffCount is reset when either preference allows it, before the tapped row is
                // played.
                if (SpUtils.get(activityInstance, "runoffgoon", false)
                        || SpUtils.get(activityInstance, "wifisee", true)) {
                    ((VideoPlayerView) videoView).runoffCount = 0;
                }
                lecturePlayManager.playOtherVideo(position);
                refreshLectureList();
                // The list closes 1 000 ms after the tap, so the new selection is briefly visible.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fullscreenListView.setVisibility(View.GONE);
                        fullscreenListView.startAnimation(pushRightOutAnim);
                    }
                }, 1000);

            }
        });
    }

    /**
     * refresh lecture list ui
     */
    public void refreshLectureList() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            // Scrolls so the row above the current one is at the top, keeping the current row in
            // view; at index 0 the scroll position is left alone.
            if (lecturePlayManager.currentIndex > 0) {
                fullscreenListView.setSelection(lecturePlayManager.currentIndex - 1);
            }
        }
    }

    /**
     * preload all animations for ui layout
     */
    private void loadAnimations() {
        // Every animation used by the list, the share icon and the first-use hint is loaded once
        // here.
        slideBottomOutAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_bttom_out);
        slideBottomInAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_bottom_in);
        slideTopInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
        slideTopOutAnim = AnimationUtils.loadAnimation(this,
                R.anim.slide_top_out);
        alphaHideAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_hide);
        alphaShowAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
        pushRightInAnim = AnimationUtils.loadAnimation(this,
                R.anim.push_right_in);
        pushLeftOutAnim = AnimationUtils.loadAnimation(this,
                R.anim.push_left_out);
        pushLeftInAnim = AnimationUtils.loadAnimation(this,
                R.anim.push_left_in);
        pushRightOutAnim = AnimationUtils.loadAnimation(this,
                R.anim.push_right_out);
        videoSetAnim = AnimationUtils.loadAnimation(this, R.anim.video_set);

    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public void initData() {
        // Applies the same portrait size as onConfigurationChanged, 0.55 of the screen width.
        ViewGroup.LayoutParams params = videoContainerLayout.getLayoutParams();
        params.width = getScreenWidth();
        params.height = (int) (getScreenWidth() * 0.55f);
        videoContainerLayout.setLayoutParams(params);

        // a downloaded video starts in landscape
        if (!TextUtils.isEmpty(cacheVideoPath)) {
            // loadVideoById clears cacheVideoPath once it copies it, so this only sees a path not
            // yet handed to the player. Together these flags make the orientation listener hold
            // landscape until the device itself is turned to a landscape angle.
            rotateAllowed = false;
            isFullscreen = true;
            forcedLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }


    /**
     * animate share red packet icon
     */
    private void animateShareIcon() {
        // The view animation's end listener, set in initListeners, hides the icon again, while the
        // Y rotation of 360 degrees runs for 2 000 ms after a 2 000 ms delay.
        shareImage.setVisibility(View.VISIBLE);
        shareImage.startAnimation(videoSetAnim);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animatorYRotation = ObjectAnimator.ofFloat(shareImage, "rotationY", new float[]{0F, 360F});
        animatorYRotation.setDuration(2000L);
        animatorYRotation.setStartDelay(2000L);
        animatorSet.play(animatorYRotation);
        animatorSet.start();
        animatorYRotation.start();
    }

    /**
     * show bottom force share popup
     */
    private void showBottomPopup() {
        // A pending show timer and its task are cancelled first, since the popup is being shown
        // now.
        if (null != showTimerTask) {
            showTimerTask.cancel();
            showTimerTask = null;
        }
        if (null != showTimer) {
            showTimer.cancel();
            showTimer = null;
        }

        // The popup layout follows isFullscreen at the moment it opens; onConfigurationChanged
        // switches it if the orientation changes while it is open.
        if (isFullscreen) {
            bottomPopup.showLandscapeLayout();
        } else {
            bottomPopup.showPortraitLayout();
        }
        bottomPopup.showAtLocation(videoPlayAllLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void saveWatchProgress(long position) {
        // The index guard means nothing is saved when currentIndex is past the end, which includes
        // an empty list.
        if (lecturePlayManager.lectures.size() > lecturePlayManager.currentIndex) {
            WatchRecordDao.getInstance().saveWatchRecord(activityInstance, lecturePlayManager.lectures
                    .get(lecturePlayManager.currentIndex), dicCodeName, position);
        }
    }

    /**
     * sync download states with the files on disk
     */
    private void syncDownloadState() {
        // A background thread reconciles download rows with files: a missing file with state
        // "true" is set to "1", and an existing file with state "1" goes back to "true". It also
        // drops localPlayPath when this lecture has no download row.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!downloadVideoDao.exists(lectureId)) {
                    if (localPlayPath != null) {
                        localPlayPath = null;
                        if (localPlayPath == null)
                            cacheVideoPath = "";
                    }

                }
                List<DownLoadVideo> videos = downloadVideoDao.getVideosByDiccode(dicCodeId);
                for (DownLoadVideo downLoadVideo : videos) {
                    String path = downLoadVideo.getFilePath();
                    File file = new File(path);
                    if (!file.exists()) {
                        if (downLoadVideo.getDownloadState().equals("true")) {
                            downloadVideoDao.updateDownloadState(downLoadVideo.getDuiaId(),
                                    "1");
                        }
                    }
                    if (file.exists()) {
                        if (downLoadVideo.getDownloadState().equals("1")) {
                            downloadVideoDao.updateDownloadState(downLoadVideo.getDuiaId(),
                                    "true");
                        }
                    }
                }
            }
        }).start();
        // Set right after starting the thread, without waiting for it; onPause clears it, so
        // download changes refresh the list and count only while resumed.
        downloadController.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadChanged(String videoId) {
                lecturePlayManager.refreshAdapter();
                if (downloadPopup != null && downloadPopup.isShowing()) {
                    downloadPopup.refreshDownloadCount();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Downloads are reconciled and play-time counting restarts before the user is reloaded,
        // since it may change while the activity is paused.
        syncDownloadState();
        if (videoView != null) {
            videoView.onResume();
            playStartTime = System.currentTimeMillis();
        }

        userInfo = UserDbManager.getInstance().getUserInfo(this);
        if (lecturePlayManager != null) {
            lecturePlayManager.setUserInfo(userInfo);
        }
        if (userInfo != null && !userInfo.isVipUser() && !userInfo.isDeleteBaoban()) {

        }
        if (!userInfo.isDeleteShare()) {
        }
        if (userInfo != null && !userInfo.isVipUser() && !userInfo.isDeleteXiaoNeng() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
        // Starts the download at the popup's clicked position when the popup is still open and the
        // isgoonvideo preference is true.
        if (downloadPopup != null && downloadPopup.isShowing() && SpUtils.get(activityInstance, "isgoonvideo", false)) {
            downloadPopup.startDownload(downloadPopup.clickedPosition);
        }

        if (webPlayManager != null) {
            webPlayManager.reloadChapters();
        }
        if (lecturePlayManager != null) {
            lecturePlayManager.refresh();


            // A share icon left visible is hidden without animation, and the overlay flag is
            // cleared if no popup is open.
            if (shareImage.getVisibility() == View.VISIBLE) {
                shareImage.clearAnimation();
                shareImage.setVisibility(View.GONE);
            }
            clearOverlayIfHidden();
        }
        // Paired with the onPageEnd and onPause calls in onPause.
        MobclickAgent.onPageStart("视频播放页面");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        Log.e("VideoPlayActivity", "生命周期：onPause" + System.currentTimeMillis());
        super.onPause();
        // Play time is added to the day's total, and the position and watch time of the current
        // row are saved, before history is uploaded.
        if (videoView != null) {
            videoView.onPause();
            savePlayTime();
            saveWatchProgress(videoView.getCurrentPosition());
            if (lecturePlayManager != null) {
                lecturePlayManager.saveProgress(((VideoPlayerView) videoView).getWatchTime());
            }
        }
        // Matches the listener that syncDownloadState sets on each resume.
        downloadController.setDownloadListener(null);
        if (userInfo != null && userInfo.getUserId() > 0) {
            uploadController.uploadHistory(userInfo.getUserId());
        }
        MobclickAgent.onPageEnd("视频播放页面");
        MobclickAgent.onPause(this);

    }


    /**
     * statistic play time
     */
    public void savePlayTime() {
        //获取累计时长
        totalPlayTime = totalPlayTime + (System.currentTimeMillis() - playStartTime);
        // Adds the time since playStartTime, which onResume and event 208 reset: a stored 60 000
        // plus 30 000 since the stamp gives 90 000. The date is stored with it so initResources
        // drops the total on another day.
        SpUtils.put(this, "playvideoDate", System.currentTimeMillis());
        SpUtils.put(this, "playVideoTime", totalPlayTime);
    }

    /**
     * clear overlay if no popup is visible
     */
    private void clearOverlayIfHidden() {
        // Both popups must be closed or absent before the flag is cleared.
        if ((null == downloadPopup || !downloadPopup.isShowing()) && (null == bottomPopup || !bottomPopup.isShowing())) {
            if (overlayVisible) {
                overlayVisible = false;
            }
        }
    }

    private void showOverlay() {
        overlayVisible = true;
    }


    @Override
    protected void onDestroy() {
        Log.e("VideoPlayActivity", "生命周期：onDestroy" + "  " + System.currentTimeMillis());

        // The player and the PDF are released first, then the orientation listener, database,
        // share SDK and receiver in releaseResources, then the timers.
        if (null != videoView) {
            videoView.onDestroy();
        }
        if (null != chapterPlayManager) {
            chapterPlayManager.releasePdf();
        }
        releaseResources();
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (hideTimerTask != null) {
            hideTimerTask.cancel();
            hideTimerTask = null;
        }
        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }
        if (showTimerTask != null) {
            showTimerTask.cancel();
            showTimerTask = null;
        }
        if (uploadController != null) {
            uploadController.cancelDownloads();
        }
        // Added in initViews; it refers to this activity's views and dialog, so it is detached
        // here.
        if (null != videoPlayAllLayout) {
            videoPlayAllLayout
                    .getViewTreeObserver()
                    .removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        // Both stored play positions are reset to 0 when the screen is destroyed.
        SpUtils.put(this, "playVipOtherPosition", 0);
        SpUtils.put(this, "playOtherPosition", 0);
        super.onDestroy();
    }


    private void releaseResources() {
        stopOrientationListener();
        // Nulls localDbHelper, so it is unavailable from this point on.
        releaseLocalDb();
        ShareSDK.stopSDK(this);
        if(networkReceiver != null){
            unregisterReceiver(networkReceiver);
        }
    }


    @Override
    public void initListeners() {
        // The activity itself handles these clicks in onClick; closing the download popup
        // refreshes the lecture list so download marks stay current.
        showListLayout.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        downloadPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lecturePlayManager.refreshAdapter();
            }
        });
        videoSetAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shareImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The more button broadcasts code 5 through VideoUtils.
        if (v.getId() == R.id.rl_more) {
            VideoUtils.getInstance().sendBroadcastWithVideo(VideoPlayActivity.this, 5, null, null);
        } else if (v.getId() == R.id.show_liebiao) {//课程列表显示
            // The list only opens here; it is closed by the back key, a row tap, hideLectureList
            // or a turn to portrait.
            if (fullscreenListView.getVisibility() == View.GONE) {
                fullscreenListView.setVisibility(View.VISIBLE);
                fullscreenListView.startAnimation(pushLeftInAnim);
                refreshLectureList();
                ((VideoPlayerView) videoView).hideControls();

                // The first-use hint appears 500 ms after opening and disappears at 3 500 ms, when
                // the preference is cleared so it is not shown again.
                boolean isFirstShowLiebiao = SpUtils.get(this, "is_first_show_liebiao", true);
                if (isFirstShowLiebiao) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            firstBarImage.setVisibility(View.VISIBLE);
                            firstBarImage.startAnimation(alphaShowAnim);
                        }
                    }, 500);
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            firstBarImage.setVisibility(View.GONE);
                            SpUtils.put(VideoPlayActivity.this, "is_first_show_liebiao", false);
                        }
                    }, 3500);
                }
            }

        } else if (v.getId() == R.id.iv_videoshare) {//分享
            shareVideo();
        }

    }

    private void shareVideo() {
        // Results and failures of the share, such as code 2184, come back to messageHandler.
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.ssx_no_net), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "正在启动微信，请稍后...", Toast.LENGTH_SHORT).show();
            CommonUtils.shareToWechat(this, "【最新高清】《" + dicCodeName + "》", "http://www.course-share.example/mobile/showCourse/" + courseId + "?appType=" + VideoUtils.getInstance().getAppType(this), messageHandler);
        }

    }


    @Override
    public void onBackPressed() {
        // Order matters: an open share popup or a lock swallows the key; then the fullscreen list,
        // path popup, runoff popup and download popup close one at a time; then fullscreen is
        // left; only in portrait does the activity finish.
        if (bottomPopup != null && bottomPopup.isShowing()) {
            return;
        }
        if (orientationLocked) {
            return;
        }
        if (isFullscreen && fullscreenListView.getVisibility() == View.VISIBLE) {
            fullscreenListView.setVisibility(View.GONE);
            fullscreenListView.startAnimation(pushRightOutAnim);

        } else if (pathPopup != null && pathPopup.isShowing()) {
            pathPopup.dismiss();
        } else {

            // The complaint dialog saves its input and closes, but the same press keeps going
            // through the checks below.
            if (complainDialog != null && complainDialog.getShowsDialog()) {
                complainDialog.saveInput();
                complainDialog.dismiss();
            }
            if (runoffPopup != null && runoffPopup.isShowing()) {
                runoffPopup.dismiss();
            } else if (downloadPopup.isShowing()) {
                downloadPopup.dismiss();

            } else {
                if (isFullscreen && videoView != null) {
                    ((VideoPlayerView) videoView).clickFullscreen();
                } else {
                    // Result code 2 with the video name, id and chapter name is set only when at
                    // least two lecture ids were recorded.
                    if (watchedLectureIds.size() >= 2) {
                        Intent mIntent = new Intent();
                        mIntent.putExtra("videoname", videoName);
                        mIntent.putExtra("videoid", videoId);
                        mIntent.putExtra("chaptername", chapterName);
                        setResult(2, mIntent);
                    }
                    super.onBackPressed();
                }
            }
        }

    }

    public void showComplainDialog() {
        // Created once and shown again on later calls.
        if (null == complainDialog) {
            complainDialog = new ComplainDialog();

        }
        complainDialog.show(getFragmentManager(), "complain");
    }

    /**
     * toggle the download popup window
     */
    private void toggleDownloadPopup() {
        // Refreshes the lecture list, opens or closes the popup at the bottom, and on every toggle
        // empties downloadedPositions when it exists.
        lecturePlayManager.refreshAdapter();
        if (downloadPopup.isShowing()) {
            downloadPopup.dismiss();
        } else {
            downloadPopup.showAtLocation(videoPlayAllLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            downloadPopup.refreshDownloadCount();
        }

        if (null != downloadPopup.downloadedPositions) {
            downloadPopup.downloadedPositions.clear();
        }

    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change to a network whose type name is not WIFI is acted on; losing the
            // network entirely is ignored.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                Log.e("VideoPlayActivity", "网络状态已经改变");
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    Log.e("VideoPlayActivity", "当前网络名称：" + name);
                    //判断网络
                    if (!"WIFI".equals(name)) {
                        //非wifi环境下
                        String currentState = downloadVideoDao.getDownloadState(lectureId);
                        // Pauses and prompts only when continuing on mobile data is not allowed,
                        // the wifisee preference is on (default true), the current lecture is not
                        // a finished download and the player is running; the row index is saved
                        // under playOtherPosition. Every other case shows a warning toast.
                        if (!SpUtils.get(context, "runoffgoon", false) && SpUtils.get(context, "wifisee", true) && !currentState.equals("true") && videoView.isPlaying()) {
                            videoView.onPause();
                            SpUtils.put(context, "playOtherPosition", lecturePlayManager.currentIndex);
                            if (null != videoView) {
                                ((VideoPlayerView) videoView).showRunoffDialog();
                            }
                        } else {
                            ToastUtils.showToast(getBaseContext(), getString(R.string.allow234_warn4), Toast.LENGTH_LONG);
                        }

                    }

                }
            }

        }
    };
    /**
     * show choose file path pop
     */
    public PopupWindow pathPopup = null;

    /**
     * The current choice from NetworkUtils.isUseSdCard is drawn in one color and the other option
     * in the second; picking either stores it and closes the full-screen popup.
     */
    public void showChoosePathPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);// 上下文
        View popView = inflater.inflate(R.layout.dialog_choose_path, null);
        TextView phoneTV = (TextView) popView.findViewById(R.id.tv_space_phone1);
        TextView sdTV = (TextView) popView.findViewById(R.id.tv_space_sd1);
        if (NetworkUtils.isUseSdCard(this)) {

            phoneTV.setTextColor(getResources().getColor(R.color.download_video_ing_numtv_color));
            sdTV.setTextColor(getResources().getColor(R.color.video_bottom));

        } else {
            phoneTV.setTextColor(getResources().getColor(R.color.video_bottom));
            sdTV.setTextColor(getResources().getColor(R.color.download_video_ing_numtv_color));
        }

        pathPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pathPopup.setFocusable(true);// 取得焦点
        pathPopup.setOutsideTouchable(true);
        pathPopup.showAtLocation(videoPlayAllLayout, Gravity.NO_GRAVITY, 0, 0);
        // Records that the path chooser has been shown.
        NetworkUtils.setPathChooserShown(this, true);
        phoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.setUseSdCard(VideoPlayActivity.this, false);
                pathPopup.dismiss();
            }
        });
        sdTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.setUseSdCard(VideoPlayActivity.this, true);
                pathPopup.dismiss();
            }
        });
    }

    /**
     * called by the download popup when the storage for downloads cannot be written
     */
    public void onStorageUnavailable() {
        ToastUtils.showToast(this, "存储空间不可用，请检查手机存储或SD卡", Toast.LENGTH_SHORT);
    }

    // goon pop
    public PopupWindow runoffPopup = null;

    /**
     * Returns the instance stored in initLayout.
     */
    public static VideoPlayActivity getInstance() {
        return activityInstance;
    }

    public void showRunoffPopup() {
        // Texts come from string resources; the PopupWindow is created on the first call only.
        LayoutInflater inflater = LayoutInflater.from(activityInstance);
        View popView = inflater.inflate(
                R.layout.dialog_choose_runoff,
                null);
        TextView title = (TextView) popView.findViewById(R.id.runoff_title);
        TextView content = (TextView) popView
                .findViewById(R.id.runoff_content);
        TextView yesTV = (TextView) popView.findViewById(R.id.tv_goon);
        TextView noTV = (TextView) popView.findViewById(R.id.tv_wifistate);
        title.setText(getString(R.string.video_vip_course_pop_title));
        content.setText(getString(R.string.video_vip_course_pop_content));
        yesTV.setText(getString(R.string.video_vip_course_pop_yes));
        noTV.setText(getString(R.string.video_vip_course_pop_no));
        if (null == runoffPopup) {
            runoffPopup = new PopupWindow(popView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        runoffPopup.setFocusable(true);// 取得焦点
        runoffPopup.setOutsideTouchable(true);
        runoffPopup.showAtLocation(videoPlayAllLayout, Gravity.NO_GRAVITY, 0, 0);
        // Continuing broadcasts code 6 through VideoUtils; either button closes the popup.
        yesTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoUtils.getInstance().sendBroadcastWithVideo(VideoPlayActivity.this, 6, null, null);
                runoffPopup.dismiss();
            }
        });
        noTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runoffPopup.dismiss();
            }
        });
    }

    /**
     * dismiss the more popup of the function fragment
     */
    public void dismissFunctionMorePopup() {
        if (null != functionFragment) {
            functionFragment.dismissMorePopup();
        }

    }

    /**
     * hide the list layout in fullscreen mode
     */
    public void hideLectureList() {
        // Before closing, scrolls the row above the current one to the top and refreshes the
        // adapter.
        if (fullscreenListView.getVisibility() == View.VISIBLE) {
            fullscreenListView.setSelection(lecturePlayManager.currentIndex - 1);
            listAdapter.notifyDataSetChanged();
            fullscreenListView.setVisibility(View.GONE);
            fullscreenListView.startAnimation(pushRightOutAnim);
        }
    }

    /**
     * show the study prompt on the player
     */
    public void pausePlayerView() {
        ((VideoPlayerView) videoView).showStudyPrompt();
    }

    /**
     * play the lecture at the saved vip position
     */
    public void restoreVipPosition() {
        // Plays the row stored under playVipOtherPosition, or currentIndex when nothing is stored;
        // onDestroy resets that key to 0.
        if (lecturePlayManager != null) {
            lecturePlayManager.playOtherVideo(SpUtils.get(this, "playVipOtherPosition",
                    currentIndex));
        }
    }

    public void restartPlayback() {

        // Unlike startPlayback, this checks localPlayPath for null only, does not check the
        // network and sets no resume position; a null lsUuId skips loading a stream.
        if (localPlayPath == null) {
            if (!firstPlay) {
                videoView.resetPlayer();
            }

            playBundle = new Bundle();
            playBundle.putInt("playMode", 10000);
            playBundle.putString("uuid", lsUuId);
            playBundle.putString("vuid", lsVideoId);
            playBundle.putString("pu", "0");

            if (playBundle.get("uuid") != null) {

                videoView.setDataSource(playBundle);

            }
        } else {


            videoView.setDataSource(localPlayPath);
        }
        ((VideoPlayerView)videoView).setTitle(videoName);
        ((VideoPlayerView)videoView).setNum(totalStudyNum);
        ((VideoPlayerView) videoView).setClickable(true);
        firstPlay = false;
    }

    /**
     * play the current lecture again, or reload the course data if there is none
     */
    public void reloadVideo() {
        // With a lecture and stream ids it reloads the way startPlayback does, but without a
        // resume position; without them it fetches the navigator and the lecture list again, and
        // applyCourseData picks the first lecture.
        if (lectureId != 0 && lsUuId != null && lsVideoId != null) {

            //重新设置视频名称
            ((VideoPlayerView) videoView).setTitle(videoName);
            ((VideoPlayerView) videoView).showLoading();
            ((VideoPlayerView) videoView).cancelDelayTimer();
            ((VideoPlayerView) videoView).dismissStudyAndPlay();
            //播放参数初始化
            if (TextUtils.isEmpty(localPlayPath)) {
                if (CommonUtils.isNetworkAvailable(this)) {
                    if (!firstPlay) {
                        videoView.resetPlayer();
                    }

                    playBundle = new Bundle();
                    playBundle.putInt("playMode", 10000);
                    playBundle.putString("uuid", lsUuId);
                    playBundle.putString("vuid", lsVideoId);
                    playBundle.putString("pu", "0");
                    Log.e("videoplay",lsUuId);
                    Log.e("videoplay",lsVideoId);
                    videoView.setDataSource(playBundle);

                    ((VideoPlayerView) videoView).setShowDis(true);
                    ((VideoPlayerView) videoView).setClickable(true);
                } else {
                    ((VideoPlayerView) videoView).showConnError();
                }
            } else {
                Log.e("videoplay",localPlayPath);
                videoView.setDataSource(localPlayPath);
                ((VideoPlayerView) videoView).setShowDis(false);
                ((VideoPlayerView) videoView).setClickable(false);
                ((VideoPlayerView) videoView).setDefaultRateText();
            }
            ((VideoPlayerView) videoView).resetSeekCount();
            firstPlay = false;
        } else {
            fetchNavigatorConfig(VideoUtils.getInstance().getAppType(this), userInfo.getSkuId());
            fetchLectureList(false);
        }


    }

    /**
     * open the download popup if the user may download
     */
    public void openDownloadPopup() {
        // Needs a user, a network and the download permission for the user's dicCode and course
        // before the popup is toggled.
        if (userInfo != null) {
            if (!CommonUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast(this, getResources().getString(R.string.ssx_no_net), Toast.LENGTH_SHORT);
            } else if (VideoUtils.getInstance().checkDownloadPermission(this, userInfo.getDicCodeId(), userInfo.getCourseId())) {
                toggleDownloadPopup();
            }
        }
    }

    /**
     * save the difference between local time and server time
     */
    private void requestTimestamp() {
        // Stores local time minus the server timestamp under letimestamp: a local clock of 1 000
        // 500 and a server value of 1 000 000 store 500. A null body or a non-zero state stores
        // nothing.
        DuiaApiClient.getApiService(activityInstance).getTimestamp().enqueue(new retrofit2.Callback<BaseModle<TimestampBean>>() {
            @Override
            public void onResponse(Call<BaseModle<TimestampBean>> call, Response<BaseModle<TimestampBean>> response) {
                BaseModle<TimestampBean> timestampModel = response.body();
                if (timestampModel != null && timestampModel.getState() == 0) {
                    long timestamp = timestampModel.getResInfo().getTimestamp();
                    long currentTime = System.currentTimeMillis();
                    SpUtils.put(activityInstance, "letimestamp", currentTime - timestamp);
                }
            }

            @Override
            public void onFailure(Call<BaseModle<TimestampBean>> call, Throwable e) {
                Log.e("xlog", "getLeTimeStamp onFailure exception:" + e.toString());
            }
        });
    }

    /**
     * load the navigator configuration from server and cache it
     */
    public void fetchNavigatorConfig(int appType, int userSkuId) {
        // Type 1 entries become navigator pages and type 2 entries go to the function fragment;
        // entries of any other type are dropped.
        Observable<BaseModle<List<NavigatEntity>>> configObservable = DuiaApiClient.getApiService(activityInstance).getCourseConfigs(appType, userSkuId);
        Subscriber<BaseModle<List<NavigatEntity>>> configSubscriber = new Subscriber<BaseModle<List<NavigatEntity>>>() {
            @Override
            public void onNext(BaseModle<List<NavigatEntity>> configModel) {
                switch (configModel.getState()) {
                    case 0:
                        List<NavigatEntity> resInfo = configModel.getResInfo();
                        navigatorItems.clear();
                        secondaryNavigatorItems.clear();
                        for (NavigatEntity entity : resInfo) {
                            switch (entity.getType()) {
                                case 1:
                                    navigatorItems.add(entity);
                                    break;
                                case 2:
                                    secondaryNavigatorItems.add(entity);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Orders by orderNum ascending and returns 0 for equal values;
                        // Collections.sort is stable, so ties keep the server's order.
                        Comparator<NavigatEntity> orderComparator = new Comparator<NavigatEntity>() {
                            @Override
                            public int compare(NavigatEntity first, NavigatEntity second) {
                                int result = 0;
                                if (first.getOrderNum() < second.getOrderNum()) {
                                    result = -1;
                                } else if (first.getOrderNum() != second.getOrderNum()
                                        && first.getOrderNum() > second.getOrderNum()) {
                                    result = 1;
                                }
                                return result;
                            }
                        };
                        Collections.sort(navigatorItems, orderComparator);
                        Collections.sort(secondaryNavigatorItems, orderComparator);
                        // Both lists are written to the file cache as Gson JSON, so initViews can
                        // reuse them for a day.
                        fileCache.remove(VideoConstants.navigatorContentKey);
                        fileCache.put(VideoConstants.navigatorContentKey, new com.google.gson.Gson().toJson(navigatorItems));
                        fileCache.remove(VideoConstants.navigatorFunctionKey);
                        fileCache.put(VideoConstants.navigatorFunctionKey, new com.google.gson.Gson().toJson(secondaryNavigatorItems));
                        refreshNavigatorUi();
                        if (functionFragment != null) {
                            functionFragment.setNavigates(secondaryNavigatorItems);
                        }
                        break;
                    case -1:
                        if (!TextUtils.isEmpty(configModel.getStateInfo())) {
                            Log.e("xlog", "getCourseConfigs server exception :" + configModel.getStateInfo());
                        }
                        break;
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("xlog", "getCourseConfigs app request exception:" + e.toString());
            }
        };

        configObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaseModle<List<NavigatEntity>>>bindToLifecycle())
                .subscribe(configSubscriber);
    }

    /**
     * commit a new consult
     */
    public void commitConsult() {
        // The response is ignored; only an error is logged.
        Observable<BaseModle> observable = DuiaApiClient.getApiService(activityInstance).commitZixun(courseId);
        Subscriber<BaseModle> consultSubscriber = new Subscriber<BaseModle>() {


            @Override
            public void onNext(BaseModle goodModle) {
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("xlog", "commitConsult exception:" + e.toString());
            }
        };

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaseModle>bindToLifecycle())
                .subscribe(consultSubscriber);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Rereads the lecture as initResources does, but without moving playProgress back and
        // without taking dicCode, course or sku from the user; a URI intent keeps the earlier
        // stream ids. loadVideoById then plays it and the list refreshes.
        if (intent.getBooleanExtra("fromapp", false)) {
            lsUuId = intent.getStringExtra("lsuu");
            lsVideoId = intent.getStringExtra("lsvu");
            videoName = intent.getStringExtra("videoName");
            lectureId = intent.getIntExtra("id", 0);
            chapterId = intent.getIntExtra("chapterId", 0);
            chapterRank = intent.getStringExtra("chapterRank");
            dicCodeName = intent.getStringExtra("diccodeName");
            playProgress = intent.getLongExtra("play_progress", 0);
            cacheVideoPath = intent.getStringExtra("cacheVideoPlayPath");
            videoId = String.valueOf(lectureId);

        } else {
            Uri u = intent.getData();
            lectureId = Integer.valueOf(u.getQueryParameter("lectureId"));
            courseId = Integer.valueOf(u.getQueryParameter("courseId"));
            skuId = Integer.valueOf(u.getQueryParameter("skuId"));
            videoId = String.valueOf(lectureId);
        }
        loadVideoById(videoId);
        if (lecturePlayManager != null) {
            lecturePlayManager.refresh();
        }
    }


    /**
     * Pages come straight from pageViews, so notifyDataSetChanged has to follow each rebuild of
     * that list, as refreshNavigatorUi does.
     */
    private class PlayPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page supplies its own view through getView. The same view is returned as the
            // key and removed again in destroyItem.
            container.addView(pageViews.get(position).getView());
            return pageViews.get(position).getView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks the view up again by position rather than using the key object passed in.
            container.removeView(pageViews.get(position).getView());
        }
    }
}
