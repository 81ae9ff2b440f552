// Stand-in for the LeCloud player SDK: a vendor renderer that no package registry serves.
package com.lecloud.sdk.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lecloud.sdk.videoview.VideoViewListener;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * The player behind a video view. This stand-in decodes nothing: it keeps a play clock over a
 * fixed nominal length and reports on the main thread what a real player reports, through
 * {@link VideoViewListener#onStateResult}:
 * <ul>
 * <li>{@link #EVENT_STREAM_INFO} (8003) for a cloud stream, bundle boolean "usehls";</li>
 * <li>{@link #EVENT_PREPARED} (208) once a source is ready, after which the caller starts it;</li>
 * <li>{@link #EVENT_PROGRESS} every second while playing, bundle longs "position" and "duration" (ms);</li>
 * <li>{@link #EVENT_COMPLETED} when the clock reaches the end;</li>
 * <li>{@link #EVENT_ERROR} for a source that cannot be played, bundle string "reason".</li>
 * </ul>
 * A cloud stream also offers its definitions through onGetVideoRateList before it is prepared.
 */
public class MediaDataPlayer {

    public static final int EVENT_PREPARED = 208;
    public static final int EVENT_STREAM_INFO = 8003;
    public static final int EVENT_PROGRESS = 9001;
    public static final int EVENT_COMPLETED = 9002;
    public static final int EVENT_ERROR = 9003;

    /** Nominal length of every source, since nothing is decoded. */
    public static final long DURATION_MS = 10 * 60 * 1000L;
    private static final long PROGRESS_INTERVAL_MS = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoViewListener listener;
    private boolean prepared;
    private boolean playing;
    private long basePosition;
    private long startedAt;
    private String rate;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            long position = getCurrentPosition();
            Bundle bundle = new Bundle();
            bundle.putLong("position", position);
            bundle.putLong("duration", DURATION_MS);
            report(EVENT_PROGRESS, bundle);
            if (position >= DURATION_MS) {
                basePosition = DURATION_MS;
                playing = false;
                report(EVENT_COMPLETED, new Bundle());
            } else {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public void setVideoViewListener(VideoViewListener listener) {
        this.listener = listener;
    }

    /**
     * A cloud source: "uuid" and "vuid" name the stream.
     */
    public void setDataSource(Bundle bundle) {
        reset();
        if (bundle == null || TextUtils.isEmpty(bundle.getString("uuid")) || TextUtils.isEmpty(bundle.getString("vuid"))) {
            postError("no stream id");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<String, String> rates = new LinkedHashMap<String, String>();
                rates.put("sd", "标清");
                rates.put("hd", "高清");
                if (listener != null) {
                    String chosen = listener.onGetVideoRateList(rates);
                    rate = TextUtils.isEmpty(chosen) ? "sd" : chosen;
                }
                Bundle info = new Bundle();
                info.putBoolean("usehls", false);
                report(EVENT_STREAM_INFO, info);
                prepared = true;
                report(EVENT_PREPARED, new Bundle());
            }
        });
    }

    /**
     * A local file.
     */
    public void setDataSource(String path) {
        reset();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            postError("file not found");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                report(EVENT_PREPARED, new Bundle());
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (basePosition >= DURATION_MS) {
            basePosition = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
    }

    public void pause() {
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(progressTask);
        }
    }

    public void seekTo(long positionMs) {
        basePosition = Math.max(0, Math.min(positionMs, DURATION_MS));
        startedAt = SystemClock.uptimeMillis();
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        playing = false;
        basePosition = 0;
    }

    public void release() {
        reset();
        listener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public long getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        return Math.min(DURATION_MS, basePosition + SystemClock.uptimeMillis() - startedAt);
    }

    public long getDuration() {
        return prepared ? DURATION_MS : 0;
    }

    /** Switches the stream to the definition with this key. */
    public void setRate(String rateKey) {
        rate = rateKey;
    }

    public void setCacheWatermark(int high, int low) {
    }

    public void setMaxDelayTime(int maxDelayTime) {
    }

    public void setCachePreSize(int preSize) {
    }

    public void setCacheMaxSize(int maxSize) {
    }

    private void postError(final String reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("reason", reason);
                report(EVENT_ERROR, bundle);
            }
        });
    }

    private void report(int event, Bundle bundle) {
        if (listener != null) {
            listener.onStateResult(event, bundle);
        }
    }
}
