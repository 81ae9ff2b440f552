/*
 * Unwraps the Intent stored under Intent.EXTRA_INTENT and starts it from the receiver's context.
 */
package com.torvofen.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast a tap on one of NotificationUtil's notifications sends
 * (<package>.notification_open) and opens the main screen with the intent it carries.
 */
public class NotificationOpenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent main = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // A receiver's context is not an activity, and starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(main);
    }
}
