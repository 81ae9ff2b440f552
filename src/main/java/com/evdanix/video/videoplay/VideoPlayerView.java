package com.evdanix.video.videoplay;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.view.DefinitionPopup;
import com.lecloud.sdk.player.MediaDataPlayer;
import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The player of the video page: the cloud player with its controls (title, study count, play
 * button, time, seek bar, definition, fullscreen and lock), the loading, error, study and
 * mobile-data overlays. Player events are handled here first and then passed on to the listener
 * the activity sets. The context must be a VideoPlayActivity.
 */
public class VideoPlayerView extends FrameLayout implements IMediaDataVideoView, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /** The controls hide by themselves this long after they were shown. */
    private static final long CONTROLS_HIDE_DELAY_MS = 5000;

    /** How often the mobile-data dialog was shown. */
    public int runoffCount = 0;
    /**
     * Length and position (ms) of the current lecture, as last reported by the player; until the
     * first report the position is the one the player is started at.
     */
    public long totalDuration = 0;
    public long currentPosition = 0;

    private VideoPlayActivity activity;
    private int courseId;
    private MediaDataPlayer player;
    private VideoViewListener videoViewListener;
    private LinkedHashMap<String, String> rates = new LinkedHashMap<String, String>();
    private String rateKey;
    /** Position (ms) to continue from once the next source starts; applied once per seek count. */
    private long lastPosition;
    private int seekCount;
    /** Time (ms) actually played since the current source was set, less what getWatchTime took. */
    private long watchTimeMs;
    private long lastReportedPosition;
    private boolean pausedByLifecycle;
    private boolean trackingSeek;
    private DefinitionPopup definitionPopup;

    private View topBar;
    private View bottomBar;
    private TextView titleView;
    private TextView numView;
    private TextView playView;
    private TextView timeView;
    private SeekBar seekBar;
    private TextView definitionView;
    private TextView fullscreenView;
    private TextView lockView;
    private View loadingLayout;
    private View errorLayout;
    private View studyLayout;
    private View runoffLayout;

    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    private final VideoViewListener playerListener = new VideoViewListener() {
        @Override
        public void onStateResult(int event, Bundle bundle) {
            switch (event) {
                case MediaDataPlayer.EVENT_PREPARED:
                    totalDuration = player.getDuration();
                    break;
                case MediaDataPlayer.EVENT_PROGRESS:
                    onProgress(bundle.getLong("position"), bundle.getLong("duration"));
                    break;
                case MediaDataPlayer.EVENT_COMPLETED:
                    onCompleted();
                    break;
                case MediaDataPlayer.EVENT_ERROR:
                    showConnError();
                    break;
                default:
                    break;
            }
            if (videoViewListener != null) {
                videoViewListener.onStateResult(event, bundle);
            }
        }

        @Override
        public String onGetVideoRateList(LinkedHashMap<String, String> rateList) {
            rates = rateList;
            String key = videoViewListener != null ? videoViewListener.onGetVideoRateList(rateList) : "";
            // Without a "高清" entry the first definition is played.
            if ((key == null || key.length() == 0) && !rateList.isEmpty()) {
                key = rateList.keySet().iterator().next();
            }
            rateKey = key;
            definitionView.setText(rateList.get(key));
            return key;
        }
    };

    public VideoPlayerView(Context context, int courseId) {
        super(context);
        this.activity = (VideoPlayActivity) context;
        this.courseId = courseId;
        LayoutInflater.from(context).inflate(R.layout.video_player_view, this, true);
        topBar = findViewById(R.id.player_top_bar);
        bottomBar = findViewById(R.id.player_bottom_bar);
        titleView = (TextView) findViewById(R.id.player_title);
        numView = (TextView) findViewById(R.id.player_num);
        playView = (TextView) findViewById(R.id.player_play);
        timeView = (TextView) findViewById(R.id.player_time);
        seekBar = (SeekBar) findViewById(R.id.player_seek);
        definitionView = (TextView) findViewById(R.id.player_definition);
        fullscreenView = (TextView) findViewById(R.id.player_fullscreen);
        lockView = (TextView) findViewById(R.id.player_lock);
        loadingLayout = findViewById(R.id.player_loading);
        errorLayout = findViewById(R.id.player_error);
        studyLayout = findViewById(R.id.player_study);
        runoffLayout = findViewById(R.id.player_runoff);

        findViewById(R.id.player_surface).setOnClickListener(this);
        findViewById(R.id.player_retry).setOnClickListener(this);
        findViewById(R.id.player_study_go).setOnClickListener(this);
        // The consult entry is handled by the activity's onClick (R.id.rl_more).
        findViewById(R.id.rl_more).setOnClickListener(activity);
        playView.setOnClickListener(this);
        definitionView.setOnClickListener(this);
        fullscreenView.setOnClickListener(this);
        lockView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        player = new MediaDataPlayer();
        player.setVideoViewListener(playerListener);
    }

    // ---- IMediaDataVideoView ----

    @Override
    public void setVideoViewListener(VideoViewListener listener) {
        this.videoViewListener = listener;
    }

    @Override
    public void setDataSource(Bundle bundle) {
        startNewSource();
        player.setDataSource(bundle);
    }

    @Override
    public void setDataSource(String path) {
        startNewSource();
        rates = new LinkedHashMap<String, String>();
        player.setDataSource(path);
    }

    private void startNewSource() {
        watchTimeMs = 0;
        lastReportedPosition = 0;
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void resetPlayer() {
        player.reset();
        updatePlayButton();
    }

    /**
     * Starts the prepared source, first seeking to the last position if this source has not
     * been seeked yet.
     */
    @Override
    public void onStart() {
        if (seekCount == 0 && lastPosition > 0) {
            player.seekTo(lastPosition);
            lastReportedPosition = lastPosition;
            seekCount++;
        }
        player.start();
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        updatePlayButton();
        showControls();
    }

    @Override
    public void onResume() {
        if (pausedByLifecycle && runoffLayout.getVisibility() != View.VISIBLE
                && studyLayout.getVisibility() != View.VISIBLE) {
            player.start();
            updatePlayButton();
        }
        pausedByLifecycle = false;
    }

    @Override
    public void onPause() {
        pausedByLifecycle = player.isPlaying();
        player.pause();
        updatePlayButton();
    }

    @Override
    public void onDestroy() {
        removeCallbacks(hideControlsTask);
        player.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        fullscreenView.setText(landscape ? "退出全屏" : "全屏");
        lockView.setVisibility(landscape ? View.VISIBLE : View.GONE);
        if (!landscape && activity.orientationLocked) {
            setLocked(false);
        }
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void setCacheWatermark(int high, int low) {
        player.setCacheWatermark(high, low);
    }

    @Override
    public void setMaxDelayTime(int maxDelayTime) {
        player.setMaxDelayTime(maxDelayTime);
    }

    @Override
    public void setCachePreSize(int preSize) {
        player.setCachePreSize(preSize);
    }

    @Override
    public void setCacheMaxSize(int maxSize) {
        player.setCacheMaxSize(maxSize);
    }

    // ---- called by the video page ----

    public void setLastPosition(long positionMs) {
        lastPosition = currentPosition = positionMs;
    }

    public void resetSeekCount() {
        seekCount = 0;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setNum(int studyNum) {
        numView.setText(studyNum + "人学习");
    }

    public void showLoading() {
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void showConnError() {
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        updatePlayButton();
    }

    /**
     * Shows or hides the definition choice; it is hidden for local files.
     */
    public void setShowDis(boolean show) {
        definitionView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setDefaultRateText() {
        definitionView.setText("标清");
    }

    /**
     * Seconds played since the current source was set or this was last read; each read takes them.
     */
    public long getWatchTime() {
        long watched = watchTimeMs / 1000;
        watchTimeMs -= watched * 1000;
        return watched;
    }

    public void resumePlayer() {
        if (player.isPrepared() && !player.isPlaying()) {
            player.start();
        }
        updatePlayButton();
    }

    public void pausePlayer() {
        player.pause();
        updatePlayButton();
    }

    /**
     * The last lecture of the chapter ended: stop at its start.
     */
    public void resetPlayState() {
        player.pause();
        player.seekTo(0);
        lastReportedPosition = 0;
        seekBar.setProgress(0);
        updatePlayButton();
    }

    public void cancelDelayTimer() {
        removeCallbacks(hideControlsTask);
    }

    public void hideControls() {
        removeCallbacks(hideControlsTask);
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Pauses and shows the prompt that this lecture needs a membership.
     */
    public void showStudyPrompt() {
        pausePlayer();
        studyLayout.setVisibility(View.VISIBLE);
    }

    public void dismissStudyAndPlay() {
        studyLayout.setVisibility(View.GONE);
    }

    /**
     * Asks whether to go on playing over mobile data. Going on is remembered in "runoffgoon".
     */
    public void showRunoffDialog() {
        runoffCount++;
        ((TextView) runoffLayout.findViewById(R.id.runoff_title)).setText("流量提醒");
        ((TextView) runoffLayout.findViewById(R.id.runoff_content)).setText("当前为非WiFi网络，继续播放将消耗流量");
        TextView goOnView = (TextView) runoffLayout.findViewById(R.id.tv_goon);
        TextView stopView = (TextView) runoffLayout.findViewById(R.id.tv_wifistate);
        goOnView.setText("继续播放");
        stopView.setText("暂不播放");
        goOnView.setOnClickListener(this);
        stopView.setOnClickListener(this);
        runoffLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches between portrait and fullscreen landscape. The orientation is held until the device
     * is turned the same way, so the activity's sensor listener does not turn it back at once.
     */
    public void clickFullscreen() {
        activity.forcedLandscape = true;
        if (activity.isFullscreen) {
            activity.portraitAllowed = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            activity.rotateAllowed = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    // ---- player reports ----

    private void onProgress(long position, long duration) {
        long played = position - lastReportedPosition;
        // A jump larger than two report intervals is a seek, not play time.
        if (played > 0 && played <= 2000) {
            watchTimeMs += played;
        }
        lastReportedPosition = position;
        currentPosition = position;
        totalDuration = duration;
        seekBar.setMax((int) duration);
        if (!trackingSeek) {
            seekBar.setProgress((int) position);
        }
        timeView.setText(PlayerUtils.formatDuration(position) + "/" + PlayerUtils.formatDuration(duration));
    }

    private void onCompleted() {
        currentPosition = totalDuration;
        updatePlayButton();
        SpUtils.putBoolean(getContext(), "videoisComple", true);
        activity.playNextLecture();
    }

    // ---- controls ----

    private void updatePlayButton() {
        playView.setText(player.isPlaying() ? "暂停" : "播放");
    }

    private void showControls() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        removeCallbacks(hideControlsTask);
        postDelayed(hideControlsTask, CONTROLS_HIDE_DELAY_MS);
    }

    private void setLocked(boolean locked) {
        activity.orientationLocked = locked;
        lockView.setText(locked ? "解锁" : "锁定");
        if (locked) {
            hideControls();
        } else {
            showControls();
        }
    }

    private void showDefinitionPopup() {
        if (rates.isEmpty()) {
            return;
        }
        final List<String> keys = new ArrayList<String>(rates.keySet());
        List<String> labels = new ArrayList<String>(rates.values());
        definitionPopup = new DefinitionPopup(getContext(), labels, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                rateKey = keys.get(position);
                definitionView.setText(rates.get(rateKey));
                player.setRate(rateKey);
                definitionPopup.dismiss();
            }
        }, Math.max(0, keys.indexOf(rateKey)));
        definitionPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.RIGHT, 0, bottomBar.getHeight());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.player_surface) {
            activity.hideLectureList();
            activity.dismissFunctionMorePopup();
            if (activity.orientationLocked) {
                return;
            }
            if (bottomBar.getVisibility() == View.VISIBLE) {
                hideControls();
            } else {
                showControls();
            }
        } else if (id == R.id.player_play) {
            if (!player.isPrepared()) {
                activity.reloadVideo();
            } else if (player.isPlaying()) {
                pausePlayer();
            } else {
                resumePlayer();
            }
            showControls();
        } else if (id == R.id.player_retry) {
            errorLayout.setVisibility(View.GONE);
            activity.reloadVideo();
        } else if (id == R.id.player_definition) {
            showDefinitionPopup();
        } else if (id == R.id.player_fullscreen) {
            clickFullscreen();
        } else if (id == R.id.player_lock) {
            setLocked(!activity.orientationLocked);
        } else if (id == R.id.player_study_go) {
            studyLayout.setVisibility(View.GONE);
        } else if (id == R.id.tv_goon) {
            SpUtils.putBoolean(getContext(), "runoffgoon", true);
            runoffLayout.setVisibility(View.GONE);
            resumePlayer();
        } else if (id == R.id.tv_wifistate) {
            runoffLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            timeView.setText(PlayerUtils.formatDuration(progress) + "/" + PlayerUtils.formatDuration(totalDuration));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        trackingSeek = true;
        removeCallbacks(hideControlsTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        trackingSeek = false;
        player.seekTo(seekBar.getProgress());
        lastReportedPosition = seekBar.getProgress();
        showControls();
    }
}
