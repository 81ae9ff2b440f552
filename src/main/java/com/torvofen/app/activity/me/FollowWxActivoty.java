/*
 * Handles a screen where the back bar closes the activity. Tapping the copy row puts the id from
 * R.string.wxid on the clipboard, shows a toast, then tries to launch another app's main screen by
 * its explicit component name. When that app is not installed, startActivity throws
 * ActivityNotFoundException and a toast asks the user to install it.
 */
package com.torvofen.app.activity.me;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding.view.RxView;
import com.torvofen.app.R;
import com.torvofen.app.base.BaseActivity;

import rx.functions.Action1;

public class FollowWxActivoty extends BaseActivity {

    TextView titleText;

    LinearLayout backLayout;

    RelativeLayout copyLayout;

    @Override
    public void initView() {
        setContentView(R.layout.activity_wx);
        titleText.setText("关注微信公众号");
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        RxView.clicks(backLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        });

        RxView.clicks(copyLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Uses the text-only setText of ClipboardManager, which needs no ClipData.
                ClipboardManager c = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                c.setText(getString(R.string.wxid));
                c.getText();
                try {
                    // An explicit component with MAIN and LAUNCHER mirrors a home-screen launch;
                    // NEW_TASK starts it in its own task.
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    // The confirmation toast is shown before the launch is attempted; when the
                    // launch throws, the install prompt follows it.
                    Toast.makeText(FollowWxActivoty.this, "微信号已复制，粘贴即可", Toast.LENGTH_SHORT).show();
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    // Toast弹出提示框让用户知道
                    Toast.makeText(FollowWxActivoty.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
