/*
 * A sign-in screen that leaves the work to LoginPresenter and reports back through
 * LoginContract.LoginView methods. Button clicks call the presenter with the entered mobile
 * number. Text changes in either field toggle the login button. A platform click asks ShareSDK for
 * the user and waits for the PlatformActionListener callbacks. A successful callback moves to the
 * UI thread and passes the platform to the presenter. Clicks reach the handlers only through
 * LoginActivity_, which wires them.
 */
package com.torvofen.app.activity.user;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.activity.user.presenter.LoginPresenter;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.PasswordToggle;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Sign-in screen: mobile and password, mobile number only, or a third-party platform. Its view fields are
 * assigned by LoginActivity_ when the layout is set.
 */
public class LoginActivity extends BaseActivity implements LoginContract.LoginView, TextWatcher,
        PlatformActionListener {

    /**
     * Names passed to ShareSDK.getPlatform and compared against Platform.getName in onComplete.
     */
    public static final String PLATFORM_QQ = "QQ";
    public static final String PLATFORM_WECHAT = "Wechat";
    /**
     * Codes handed to loginWithPlatform. Any platform name other than "QQ" becomes TYPE_WECHAT.
     */
    public static final int TYPE_QQ = 1;
    public static final int TYPE_WECHAT = 2;
    /** request code LoginPresenter uses for PrefectInfoActivity */
    public static final int REQUEST_PREFECT_INFO = 1;

    TextView titleText;

    LinearLayout backLayout;

    EditText mobileInput;

    TextView mobileErrorText;

    EditText passwordInput;

    TextView passwordErrorText;

    CheckBox showPasswordCheckBox;

    CheckBox rememberCheckBox;

    Button loginButton;

    LoginPresenter loginPresenter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_login);
        // titleText is filled only when this runs as LoginActivity_, whose setContentView binds
        // the fields. Started as LoginActivity itself, this line meets a null field.
        titleText.setText(R.string.account_login_title);
    }

    @Override
    protected void initPresenter() {
        loginPresenter = new LoginPresenter(this, this);
    }

    @Override
    public void bindListeners() {
        mobileInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        // setPasswordVisible also sets the box's checked state. CompoundButton only notifies when
        // the state changes, so this does not loop.
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                setPasswordVisible(checked);
            }
        });
    }

    void onBackClick(View view) {
        finish();
    }

    void onLoginClick(View view) {
        loginPresenter.login(this);
    }

    void onMobileLoginClick(View view) {
        loginPresenter.loginWithMobileNumber(this, getMobile());
    }

    void onForgetPasswordClick(View view) {
        startActivity(new Intent(this, FoundPasswordActivity_.class));
    }

    void onPlatformClick(View view) {
        // Any view other than the QQ one selects WeChat, so both platform buttons can share one
        // handler.
        Platform platform = ShareSDK.getPlatform(view.getId() == R.id.login_tv_qq ? PLATFORM_QQ : PLATFORM_WECHAT);
        platform.setPlatformActionListener(this);
        // The result comes back later through onComplete, onError or onCancel on this screen.
        platform.showUser(null);
    }

    @Override
    public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
        // The presenter and toasts touch views, so the callback moves to the UI thread before
        // using them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int type = PLATFORM_QQ.equals(platform.getName()) ? TYPE_QQ : TYPE_WECHAT;
                loginPresenter.loginWithPlatform(LoginActivity.this, type, platform);
            }
        });
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(getString(R.string.text_request_fail));
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int action) {
    }

    /**
     * The profile screen opened after an unknown account returns here; once it has completed the account and
     * signed the user in, the sign-in goes on as after any sign-in, and this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. Only the user's signed-in state decides whether the sign-in
        // goes on.
        if (requestCode == REQUEST_PREFECT_INFO && UserManager.getInstance().isLoggedIn()) {
            loginPresenter.loginWithUserId(this, UserManager.getInstance().getUserId());
        }
    }

    @Override
    public void setLoginButtonEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
        // Disabling also swaps the background, so the button looks unclickable as well as being
        // unclickable.
        loginButton.setBackgroundResource(enabled ? R.drawable.bg_login_bt : R.drawable.bg_login_bt_unclickable);
    }

    @Override
    public void showMobileError(String error) {
        mobileErrorText.setVisibility(View.VISIBLE);
        mobileErrorText.setText(error);
    }

    @Override
    public void showPasswordError(String error) {
        passwordErrorText.setVisibility(View.VISIBLE);
        passwordErrorText.setText(error);
    }

    @Override
    public void setPasswordVisible(boolean visible) {
        if (visible) {
            PasswordToggle.showPassword(passwordInput);
        } else {
            PasswordToggle.hidePassword(passwordInput);
        }
        showPasswordCheckBox.setChecked(visible);
    }

    @Override
    public void setRememberPassword(boolean remember) {
        rememberCheckBox.setChecked(remember);
    }

    @Override
    public String getMobile() {
        // Trimmed, so surrounding spaces do not count. For example, " 138 " becomes "138".
        return mobileInput.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Not trimmed, so spaces are part of the password.
        return passwordInput.getText().toString();
    }

    @Override
    public void clearMobileError() {
        mobileErrorText.setText("");
        // GONE rather than INVISIBLE, so the empty error row takes no space.
        mobileErrorText.setVisibility(View.GONE);
    }

    @Override
    public void clearPasswordError() {
        passwordErrorText.setText("");
        passwordErrorText.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The button is usable as soon as either field has text, so the presenter's checks report what is missing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        setLoginButtonEnabled(!TextUtils.isEmpty(getMobile()) || !TextUtils.isEmpty(getPassword()));
    }
}
