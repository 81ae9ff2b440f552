/*
 * Holds one queued video download as plain fields. DownloadManager fills it when the video is
 * queued and updates state, progress and length from the download callbacks. Gson writes the whole
 * object to the queue's backup file and reads it back after a restart. Fields marked transient are
 * skipped by Gson, so they come back at their defaults.
 */
package com.evdanix.video.download;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One entry of the download queue. Everything but the running handler and the edit selection is
 * kept in the queue's backup file.
 */
public class DownloadInfo {
    private String videoId;
    /**
     * Package-private with no accessors; DownloadManager.addNewDownload sets this and the other
     * bare fields directly.
     */
    String lectureId;
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    /**
     * Bytes received so far, copied from the current value of the download's onLoading.
     */
    private long progress;
    /**
     * Total bytes as reported to onLoading; it stays 0 until the first progress event.
     */
    private long fileLength;
    private boolean autoResume;
    /**
     * Mirrors the handler's state whenever the manager refreshes it. After a restore it reads
     * CANCELLED unless it was saved as FAILURE.
     */
    private HttpHandler.State state;
    String lectureHandoutsUrl;
    int skuId;
    int dicCodeId;
    int courseId;
    String dicCodeName;
    String coursePicPath;
    private String videoSize;
    /**
     * Null after a restore because it is transient; resumeDownload attaches a new handler.
     */
    private transient HttpHandler<File> handler;
    /**
     * Transient, so it comes back as 0 after a restore.
     */
    private transient int selected;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public HttpHandler.State getState() {
        return state;
    }

    public void setState(HttpHandler.State state) {
        this.state = state;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
