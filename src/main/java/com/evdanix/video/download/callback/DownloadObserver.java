/*
 * Adapts an RxJava Subscriber of a ResponseBody to a DownloadCallback, passing each event on one
 * to one. onNext hands over the body unread, so saving it to disk is left to the callback.
 */
package com.evdanix.video.download.callback;

import okhttp3.ResponseBody;
import rx.Subscriber;

/**
 * Subscriber of a file download request that hands its events to a DownloadCallback. The body is
 * passed to onSuccess; writing it to disk is up to the callback (writeToFile).
 */
public class DownloadObserver extends Subscriber<ResponseBody> {
    private final DownloadCallback<ResponseBody> downloadCallback;

    public DownloadObserver(DownloadCallback<ResponseBody> downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    /**
     * Rx calls this when subscribe is called, before the request emits anything.
     */
    @Override
    public void onStart() {
        downloadCallback.onStart();
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        downloadCallback.onSuccess(responseBody);
    }

    @Override
    public void onError(Throwable e) {
        downloadCallback.onError(e);
    }

    @Override
    public void onCompleted() {
        downloadCallback.onFinish();
    }
}
