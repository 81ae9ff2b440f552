/*
 * Turns messages from other threads into success or error callbacks, which subclasses override;
 * both default to doing nothing.
 */
package com.evdanix.video.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

public class ResultHandler extends Handler {

    /**
     * 接收其他的线程的消息并作出处理。
     *
     * @param msg 从其它线程那里接受到的消息
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Bundle bundle = msg.getData();
        // A missing state key reads as 0, so a message with no data counts as success.
        int state = bundle.getInt("state");

        if (state == 0) {
            onStateSuccess(msg.what, bundle);
        } else {
            // An absent or empty stateInfo becomes the default failure text.
            String errorInfo = bundle.getString("stateInfo");
            if (!TextUtils.isEmpty(errorInfo)) {
                onStateError(errorInfo);
            } else {
                onStateError("失败");
            }
        }

    }

    public void onStateSuccess(int handlerState, Bundle resultBundle) {

    }

    public void onStateError(String error) {

    }

}
