/*
 * Shows a signed-out notice and signs the user out on this device. OfflineActivity_ is the class
 * that must be launched: it fills content and the view fields before BaseActivity.onCreate calls
 * initView and initData. It also wires the two click handlers: back only closes the screen, and
 * re-login opens LoginActivity_ and then closes this one.
 */
package com.torvofen.app.activity.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.user.UserManager;

/**
 * Shown by SSOService when the server no longer holds this user's session: the user is signed out here and
 * may sign in again. Its view fields and the content extra are assigned by OfflineActivity_.
 */
public class OfflineActivity extends BaseActivity {

    /** the notice to show; the default text when empty */
    String content;

    TextView titleText;

    LinearLayout backLayout;

    TextView contentText;

    @Override
    public void initView() {
        setContentView(R.layout.activity_offline);
        titleText.setText(R.string.account_offline_title);
    }

    @Override
    protected void initData() {
        contentText.setText(TextUtils.isEmpty(content) ? getString(R.string.account_offline_default) : content);
        // Runs on every creation of the screen, after the notice text is in place.
        UserManager.getInstance().logout(this);
    }

    void onBackClick(View view) {
        finish();
    }

    void onReloginClick(View view) {
        startActivity(new Intent(this, LoginActivity_.class));
        finish();
    }
}
