/*
 * Turns the video module's requests into app screens. register listens on the given context for
 * the module's action. onReceive switches on the broadcastMeun extra: the screen cases start an
 * activity through start, and the share case hands its extras to ShareUtils.
 */
package com.torvofen.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.torvofen.app.activity.me.PayWebActivty_;
import com.torvofen.app.activity.user.LoginActivity_;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.ShareUtils;

/**
 * The app's end of the video module's broadcast (action "video" + package name, the
 * broadCastAction the app gives the module). Extra broadcastMeun: 1 opens the sign-in screen,
 * 6 the VIP page, 3 shares the lecture (videoName, videoPicUrl, otherUrl). 5 asks for the
 * consult screen, which the app does not have, so it is left.
 */
public class VideoBroadcastReceiver extends BroadcastReceiver {

    /**
     * Registers a receiver on the application for the module's action.
     */
    public static void register(Context context) {
        // The action must equal the broadCastAction handed to the video module; the test's user()
        // builds it the same way, "video" plus the package name.
        IntentFilter filter = new IntentFilter("video" + context.getPackageName());
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU). It limits the receiver to
        // the app's own broadcasts and those from the system. Every call adds another receiver, so
        // two calls would handle each broadcast twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(new VideoBroadcastReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(new VideoBroadcastReceiver(), filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0 and falls through to default, which does nothing.
        switch (intent.getIntExtra("broadcastMeun", 0)) {
            case 1:
                start(context, new Intent(context, LoginActivity_.class));
                break;
            case 6:
                // The same page as the course list's "open VIP" button.
                Intent vip = new Intent(context, PayWebActivty_.class);
                vip.putExtra("title", "开通会员");
                // When signed in, the user id goes into the query; user 904, for example, gets
                // vip_open.html?userId=904&client=1. When signed out, only client=1 is sent.
                if (UserManager.getInstance().isLoggedIn()) {
                    vip.putExtra("url", ApiClient.getH5Url() + "vip_open.html?userId=" + UserManager.getInstance().getUserId() + "&client=1");
                } else {
                    vip.putExtra("url", ApiClient.getH5Url() + "vip_open.html?client=1");
                }
                start(context, vip);
                break;
            case 3:
                String name = intent.getStringExtra("videoName");
                // The video name is passed as both of the first two text arguments, followed by
                // otherUrl and then videoPicUrl.
                ShareUtils.share(context, name, name, intent.getStringExtra("otherUrl"), intent.getStringExtra("videoPicUrl"));
                break;
            default:
                break;
        }
    }

    private static void start(Context context, Intent intent) {
        // This flag is needed because the context may be the application rather than an activity,
        // and an activity started from a non-activity context must go into a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
