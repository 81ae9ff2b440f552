// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: the library is not served by any registry.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.OkHttpClient;

/**
 * Starts file downloads. Downloads run one after another on a background thread, in the order
 * they were started.
 */
public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * xUtils runs downloads on a pool of several threads, not on one thread as here.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils-download");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Queues a download of url into target. With autoResume a partial target file is continued.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(CLIENT, url, target, autoResume, callback);
        EXECUTOR.execute(handler);
        return handler;
    }
}
