// Stand-in for the LeCloud player SDK: a vendor renderer that no package registry serves.
package com.lecloud.sdk.videoview;

import android.os.Bundle;

import java.util.LinkedHashMap;

/**
 * Receives the player's state events. The event codes and bundle keys of this stand-in are listed
 * in {@link com.lecloud.sdk.player.MediaDataPlayer}.
 */
public interface VideoViewListener {

    void onStateResult(int event, Bundle bundle);

    /**
     * Gets the stream's definitions (key to label) and returns the key to play.
     */
    String onGetVideoRateList(LinkedHashMap<String, String> rateList);
}
