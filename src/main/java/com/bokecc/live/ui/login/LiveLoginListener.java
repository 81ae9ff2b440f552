/*
 * Drives login through the live SDK and reacts to its result. requestLogin copies the request's
 * room, user and optional password into the SDK's login parameters and starts login, registering
 * this object as the callback. onLogin opens the live room screen with the template's view
 * settings and the room's dvr value, and onException shows the error message as a short toast. The
 * same context serves both the screen switch and the toast.
 */
package com.bokecc.live.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bokecc.live.activity.LiveRoomActivity;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;

/**
 * 登录监听实现类，负责登录和进行页面跳转
 */

public class LiveLoginListener implements LoginContract.LoginListener {
    Context context;

    public LiveLoginListener(Context context) {
        this.context = context;
    }


    @Override
    public void onLogin(TemplateInfo templateInfo, Viewer viewerInfo, RoomInfo roomInfo,
                        PublishInfo publishInfo) {
        // Only the three template view settings and the room's dvr value are forwarded; viewer and
        // publish info are not passed on.
        Intent intent = new Intent(context, LiveRoomActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("chat", templateInfo.getChatView());
        bundle.putString("pdf", templateInfo.getPdfView());
        bundle.putString("qa", templateInfo.getQaView());
        bundle.putInt("dvr", roomInfo.getDvr());
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    @Override
    public void onException(DWLiveException e) {
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void requestLogin(LoginContract.LoginRequest request) {

        // A null or empty password both count as no password and select the shorter parameter
        // list; any other value goes in as a fifth argument.
        if (request.getParams().getPassword() == null
                || "".equals(request.getParams().getPassword())) {
            // Passing this listener means the SDK reports back to onLogin and onException in this
            // class.
            request.getLive().setDWLiveLoginParams(LiveLoginListener.this,
                    "YOUR_CC_USER_ID", // 账号 userId
                    request.getParams().getRoomId(), // 房间号 roomId
                    request.getParams().getUserId()
            );
        } else {
            request.getLive().setDWLiveLoginParams(LiveLoginListener.this,
                    "YOUR_CC_USER_ID", // 账号 userId
                    request.getParams().getRoomId(), // 房间号 roomId
                    request.getParams().getUserId(),
                    request.getParams().getPassword());
        }

        // ** 开始登录
        request.getLive().startLogin();

    }
}
