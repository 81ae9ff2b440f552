package com.torvofen.app.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvofen.app.R;
import com.torvofen.app.bean.BaseModle;
import com.tencent.bugly.crashreport.CrashReport;

import f.j_2;

/**
 * subscriber for listen response
 *
 * @param <T>
 */
public abstract class ApiSubscriber<T> extends j_2<T> {

    private Context context;
    private boolean showEmptyToast;

    public ApiSubscriber(Context context, boolean showEmptyToast) {
        this.context = context;
        this.showEmptyToast = showEmptyToast;
    }

    @Override
    public void onNext(T t) {
        if (t == null) {
            if (showEmptyToast) {
                Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } else {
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
    public abstract void onEmpty(T t);

    /**
     * when response state is not 200
     *
     * @param t
     */
    public abstract void onStateError(T t);

    public abstract void onException(Throwable e, T t);

    public abstract void onSuccess(T t);

    public abstract void onNoAddress();
}
