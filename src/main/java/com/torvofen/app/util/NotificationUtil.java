package com.torvofen.app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.torvofen.app.R;
import com.torvofen.app.activity.MainActivity_;

import java.util.Random;

public class NotificationUtil {
    /** Since Android 8 a notification is shown only on a channel. */
    private static final String CHANNEL_ID = "notification";

    /**
     * Whitespace-only strings count as blank.
     */
    public static boolean isBlank(String s) {
        return s == null || s.length() == 0 || s.trim().length() == 0;
    }

    public static boolean showNotification(Context context, String topic, String message) {
        return showNotificationWithData(context, topic, message, null);
    }

    public static boolean showNotificationWithData(Context context, String topic,
                                                   String message, String data) {
        // Any exception while building or posting makes this return false instead of throwing.
        try {
            // the ring tone
            Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // the notification object
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.tongzhi_icon)
                    .setContentTitle(topic)
                    .setContentText(message)
                    .setSound(ringtone)
                    .setVibrate(new long[] {500, 500, 500})
                    .setAutoCancel(true);

            // intent carrying the topic and message
            Intent intent = new Intent(context, MainActivity_.class);
            // Blank topic or message are not added as extras.
            if (!isBlank(topic)) intent.putExtra("topic", topic);
            if (!isBlank(message)) intent.putExtra("message", message);

            // broadcast sent when the notification is tapped
            Intent push = new Intent();
            // data may be null; showNotification always passes null.
            push.putExtra("notification data", data);
            // Prefixed with the package name so the action is specific to this app.
            push.setAction(context.getPackageName() + ".notification_open");
            // NotificationOpenReceiver opens the main screen with the intent above; the package
            // makes the broadcast reach the manifest's receiver since Android 8.
            push.putExtra(Intent.EXTRA_INTENT, intent);
            push.setPackage(context.getPackageName());
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent from this
            // method before one with the current data is created; since Android 12 it must say
            // whether it is mutable.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, push,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);

            // the notification manager
            NotificationManager nManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.msg_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }

            // notify
            nManager.notify(new Random().nextInt(), builder.build());

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
