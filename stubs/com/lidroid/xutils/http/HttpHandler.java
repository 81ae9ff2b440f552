// Stand-in for xUtils 2 (com.lidroid.xutils) HttpHandler: the library is not served by any registry.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One file download: fetches the URL into the target file, continuing a partial file with a
 * Range request when asked to resume, and reports start, progress and the outcome to its
 * callback on the main thread.
 */
public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    /** Least time between two progress reports. */
    private static final long LOADING_RATE_MS = 300;

    private final OkHttpClient client;
    private final String url;
    private final File target;
    private final boolean autoResume;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private volatile RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled = false;
    private volatile Call call;

    public HttpHandler(OkHttpClient client, String url, String target, boolean autoResume, RequestCallBack<T> callBack) {
        this.client = client;
        this.url = url;
        this.target = new File(target);
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public State getState() {
        return state;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Stops the download; the callback gets onCancelled unless the download already ended.
     */
    public void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        if (finished.compareAndSet(false, true)) {
            state = State.CANCELLED;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RequestCallBack<T> cb = callBack;
                    if (cb != null) {
                        cb.onCancelled();
                    }
                }
            });
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        state = State.STARTED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RequestCallBack<T> cb = callBack;
                if (cb != null && !cancelled) {
                    cb.onStart();
                }
            }
        });
        try {
            download();
        } catch (IOException e) {
            if (!cancelled) {
                postFailure(new HttpException(e), e.getMessage());
            }
        } catch (HttpException e) {
            postFailure(e, e.getMessage());
        }
    }

    private void download() throws IOException, HttpException {
        long existing = autoResume && target.exists() ? target.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (existing > 0) {
            builder.header("Range", "bytes=" + existing + "-");
        }
        call = client.newCall(builder.build());
        if (cancelled) {
            return;
        }
        Response response = call.execute();
        try {
            if (response.code() == 416 && existing > 0) {
                // The server has nothing past the bytes already on disk: the file is complete.
                postSuccess(response.code());
                return;
            }
            if (!response.isSuccessful()) {
                throw new HttpException(response.code(), response.message());
            }
            boolean append = existing > 0 && response.code() == 206;
            long current = append ? existing : 0;
            ResponseBody body = response.body();
            long contentLength = body.contentLength();
            long total = contentLength < 0 ? -1 : current + contentLength;
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(target, append);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, len);
                    current += len;
                    long now = System.currentTimeMillis();
                    // Progress is reported at most every 300 ms (LOADING_RATE_MS), whatever rate
                    // the callback asks for. xUtils instead spaces onLoading calls by the
                    // callback's own rate from RequestCallBack.getRate(), which is 1000 ms unless
                    // set.
                    if (now - lastReport >= LOADING_RATE_MS) {
                        lastReport = now;
                        postLoading(total, current);
                    }
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                return;
            }
            if (total >= 0 && current != total) {
                throw new HttpException(response.code(), "incomplete body: " + current + " of " + total + " bytes");
            }
            postLoading(current, current);
            postSuccess(response.code());
        } finally {
            response.close();
        }
    }

    private void postLoading(final long total, final long current) {
        state = State.LOADING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RequestCallBack<T> cb = callBack;
                if (cb != null && !finished.get()) {
                    cb.onLoading(total, current, false);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void postSuccess(final int statusCode) {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        state = State.SUCCESS;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RequestCallBack<T> cb = callBack;
                if (cb != null) {
                    cb.onSuccess(new ResponseInfo<T>(statusCode, (T) target));
                }
            }
        });
    }

    private void postFailure(final HttpException error, final String msg) {
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        state = State.FAILURE;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RequestCallBack<T> cb = callBack;
                if (cb != null) {
                    cb.onFailure(error, msg);
                }
            }
        });
    }
}
