/*
 * Sorts each reply from an ApiService Observable into success, empty, server-state error, network
 * failure or missing address, and exposes each outcome as an overridable no-op hook. onNext casts
 * the item to BaseModle and checks state first, then resInfo. onError posts the throwable to
 * Bugly's crash report and filters it by message before calling onException. A subclass that
 * overrides an earlier method in an outcome's chain skips the later ones unless it calls super.
 */
package com.torvofen.app.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvofen.app.R;
import com.torvofen.app.bean.BaseModle;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Subscriber;

/**
 * subscriber for listen response
 *
 * @param <T>
 */
public abstract class ApiSubscriber<T> extends Subscriber<T> {

    private Context context;
    private boolean showEmptyToast;

    public ApiSubscriber(Context context, boolean showEmptyToast) {
        this.context = context;
        this.showEmptyToast = showEmptyToast;
    }

    @Override
    public void onNext(T t) {
        // A null item triggers no callback at all, only an optional no-network toast when
        // showEmptyToast is set.
        if (t == null) {
            if (showEmptyToast) {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The cast throws ClassCastException unless T is a BaseModle type, as every ApiService
            // method returns. State is checked before resInfo, so a reply with state 500 and no
            // resInfo goes to onStateError, not onEmpty.
            BaseModle baseModle = (BaseModle) t;
            if (baseModle.getState() != 200) {
                onStateError(t);
            } else if (baseModle.getResInfo() == null) {
                onEmpty(t);
            } else {
                onSuccess(t);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        CrashReport.postCatchedException(e);
        if (e != null) {
            String msg = e.getMessage();
            if (!TextUtils.isEmpty(msg)) {
                String msgLower = msg.toLowerCase();
                // The address test uses the lowered text, and so does the cancel test, but Socket
                // closed is matched against the original case; both cancel and Socket closed end
                // quietly with no hook called.
                if (msgLower.contains("no address")) {
                    onNoAddress();
                    return;
                } else if (msgLower.contains("cancel") || msg.contains("Socket closed")) {
                    return;
                }
            }
        }
        onException(e, null);
    }

    /**
     * when the response's resInfo is null
     *
     * @param t
     */
    public void onEmpty(T t) {
        handleEmpty(t);
    }

    /**
     * when response state is not 200
     *
     * @param t
     */
    public void onStateError(T t) {
        handleStateError(t);
    }

    public void onException(Throwable e, T t) {
        handleException(e, t);
    }

    public void onSuccess(T t) {
        handleSuccess(t);
    }

    public void onNoAddress() {
        onNoNet();
    }

    // The callers use three sets of names for the same outcomes: each on* above hands on to its
    // handle* below, and each handle* to the third set's name.

    public void handleEmpty(T t) {
        onNoResInfo(t);
    }

    public void handleStateError(T t) {
        onWrongState(t);
    }

    public void handleException(Throwable e, T t) {
        onFailed(e, t);
    }

    public void handleSuccess(T t) {
    }

    public void onNoResInfo(T t) {
    }

    public void onWrongState(T t) {
    }

    public void onFailed(Throwable e, T t) {
    }

    public void onNoNet() {
    }
}
