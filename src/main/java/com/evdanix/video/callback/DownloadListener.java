/*
 * Callback contract with one method, receiving the id of the video whose download changed.
 */
package com.evdanix.video.callback;

/**
 * Told by the download manager whenever a queued video changes: added, started, progressed,
 * finished, failed, stopped or removed.
 */
public interface DownloadListener {

    void onDownloadChanged(String videoId);
}
