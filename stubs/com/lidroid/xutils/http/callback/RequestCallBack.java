// Stand-in for xUtils 2 (com.lidroid.xutils) RequestCallBack: the library is not served by any registry.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Callback of a request. Every method is called on the main thread.
 */
public abstract class RequestCallBack<T> {

    /**
     * xUtils also offers getUserTag and a progress rate here.
     */
    protected Object userTag;

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
