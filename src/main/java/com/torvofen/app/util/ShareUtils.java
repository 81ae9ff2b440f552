/*
 * Opens the ShareSDK one-key share panel for a link with title, text and image, and uses toasts to
 * report success, cancellation or a missing WeChat client.
 */
package com.torvofen.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.HashMap;

public class ShareUtils {

    public static void share(final Context context, String name, String des, final String shareUrl, String logo) {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(name);
        // The same link is set both as the title link and as the content link.
        oks.setTitleUrl(shareUrl);
        oks.setText(des);
        oks.setUrl(shareUrl);
        // An empty or null logo falls back to a fixed default launcher icon image.
        if (TextUtils.isEmpty(logo)) {
            oks.setImageUrl("http://images.example/icon/ic_launcher.png");
        } else {
            oks.setImageUrl(logo);
        }
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> return_flag) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

                String exception = throwable.getClass().getSimpleName();
                // The error is matched by simple class name, so only these three WeChat cases give
                // feedback; any other error ends with no message.
                if ("WechatClientNotExistException".equals(exception)
                        || "WechatTimelineNotSupportedException".equals(exception)
                        || "WechatFavoriteNotSupportedException".equals(exception)) {
                    // The callback may come on a worker thread, so the toast is shown on the main one.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "没有安装微信", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
            }
        });
        // The callbacks fire later, after the user picks a platform from the panel shown here.
        oks.show(context);
    }

}
