/*
 * Turns each non-empty pushed text into a BarrageMessage whose content is that text, and passes it
 * to the static listener. The listener is shared by every receiver instance. Each setListener call
 * replaces the previous listener, and passing null stops delivery. A message that arrives while no
 * listener is set is dropped, not queued.
 */
package com.torvofen.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvofen.app.bean.BarrageMessage;

/**
 * Receives the push SDK's message broadcast (action MESSAGE_RECEIVED_ACTION, declared in the
 * manifest) and hands the pushed text on as a BarrageMessage to the listener set last, if any.
 */
public class YunBaReceiver extends BroadcastReceiver {

    public static final String MESSAGE_RECEIVED_ACTION = "io.yunba.android.MESSAGE_RECEIVED_ACTION";
    public static final String EXTRA_MESSAGE = "message";

    private static YunBaListener listener;

    public static void setListener(YunBaListener yunBaListener) {
        listener = yunBaListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        String text = intent.getStringExtra(EXTRA_MESSAGE);
        // Empty or missing text is never delivered, so a listener never sees a message without
        // content.
        if (text == null || text.length() == 0 || listener == null) {
            return;
        }
        BarrageMessage message = new BarrageMessage();
        message.setContent(text);
        // The listener is called on the thread that runs onReceive, which is the main thread for a
        // manifest-declared receiver.
        listener.onBarrageMessage(message);
    }

    public interface YunBaListener {
        void onBarrageMessage(BarrageMessage message);
    }
}
