// Stand-in for the LeCloud player SDK: a vendor renderer that no package registry serves.
package com.lecloud.sdk.videoview;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A video view that plays cloud streams (given by a bundle) or local files (given by a path).
 */
public interface IMediaDataVideoView {

    void setVideoViewListener(VideoViewListener listener);

    void setDataSource(Bundle bundle);

    void setDataSource(String path);

    void resetPlayer();

    void onStart();

    void onResume();

    void onPause();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    boolean isPlaying();

    long getCurrentPosition();

    void setCacheWatermark(int high, int low);

    void setMaxDelayTime(int maxDelayTime);

    void setCachePreSize(int preSize);

    void setCacheMaxSize(int maxSize);
}
