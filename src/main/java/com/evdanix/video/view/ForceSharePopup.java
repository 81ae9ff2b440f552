/*
 * Full-screen popup that asks the user to share, with landscape and portrait layouts that the
 * caller toggles. Showing it and tapping either button both store the current time under
 * "lastShow", and a completed share stores -1 there instead. Sharing goes through
 * CommonUtils.share with text and url from the online config. Each outcome may post messages to
 * the supplied Handler, and showing the popup and a completed share each log an analytics event
 * tagged with the user's sku id.
 */
package com.evdanix.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evdanix.onlineconfig.core.ConfigManager;
import com.evdanix.video.R;
import com.evdanix.video.db.UserDbManager;
import com.evdanix.video.utils.CommonUtils;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.utils.VideoUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ForceSharePopup extends PopupWindow implements  View.OnClickListener{
    private Context activity;
    private View contentView;
    private Context appContext;
    private RelativeLayout landLayout, portLayout;
    private Button landButton, portButton;
    /**
     * Receives the outcome messages; when it is null, no messages are sent.
     */
    private Handler handler;

    public ForceSharePopup(Activity context, Handler handler) {
        super(context);
        this.activity = context;
        this.handler = handler;
        this.appContext = context.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_force_share, null);
        landLayout = (RelativeLayout) contentView.findViewById(R.id.pop_force_share_land_rl);
        portLayout = (RelativeLayout) contentView.findViewById(R.id.pop_force_share_port_rl);
        landButton = (Button) contentView.findViewById(R.id.pop_force_share_land_btn);
        portButton = (Button) contentView.findViewById(R.id.pop_force_share_port_btn);
        landButton.setOnClickListener(this);
        portButton.setOnClickListener(this);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.topPopupAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /**
     * The portrait layout is made INVISIBLE rather than GONE, so it still takes up space in the
     * popup.
     */
    public void showLandscapeLayout(){
        portLayout.setVisibility(View.INVISIBLE);
        landLayout.setVisibility(View.VISIBLE);
    }

    // 显示竖屏布局
    public void showPortraitLayout(){
        landLayout.setVisibility(View.INVISIBLE);
        portLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both buttons arrive here and the view id isn't checked, so the landscape and portrait
     * buttons act the same.
     */
    @Override
    public void onClick(View v) {
        String url = ConfigManager.getInstance().getConfig(appContext, "Force_Share_Url");
        String text = ConfigManager.getInstance().getConfig(appContext, "Force_Share_Text");
        SpUtils.putLong(appContext, "lastShow", System.currentTimeMillis());
        // A null, empty or literal "null" config text falls back to the default share text
        // resource.
        if (text == null || "".equals(text) || "null".equals(text)) {
            text = appContext.getResources().getString(R.string.default_share_text);
        }
        String titleUrl = VideoUtils.getShareIcon(appContext);
        CommonUtils.share(appContext, text, url, null, null, titleUrl, new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                // Overwrites the timestamp written on show and on tap with -1 once a share
                // completes.
                SpUtils.putLong(appContext, "lastShow", -1);
                MobclickAgent.onEvent(appContext, "qiangzhifxcg_"+ UserDbManager.getInstance().getUserInfo(appContext).getSkuId());
                ToastUtils.showToast(appContext, "分享成功",Toast.LENGTH_SHORT);
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Only these three exception class names post anything: 2184 at once, then 3 after
                // 500 ms. Other errors send no message and show no toast.
                String exceptionName=throwable.getClass().getSimpleName();
                if(exceptionName.equals("WechatClientNotExistException")||exceptionName.equals("WechatTimelineNotSupportedException")||exceptionName.equals("WechatFavoriteNotSupportedException")){
                    if (handler != null) {
                        handler.sendEmptyMessage(2184);
                        handler.sendEmptyMessageDelayed(3,500);
                    }
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.showToast(appContext, "取消分享",Toast.LENGTH_SHORT);
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }
        });
        // The popup closes as soon as the share starts; the callbacks use only appContext and
        // handler.
        this.dismiss();
    }

    /**
     * Every show, not only the first, rewrites lastShow and logs the display event.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        SpUtils.putLong(appContext, "lastShow", System.currentTimeMillis());
        MobclickAgent.onEvent(appContext,"qiangzhifx_"+UserDbManager.getInstance().getUserInfo(appContext).getSkuId());
    }
}
