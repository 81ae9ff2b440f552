/*
 * Wires LoginActivity's fields and clicks from its layout each time a content view is set. This is
 * how titleText, the inputs and the login button become non-null before LoginActivity uses them.
 * onCreate makes this screen's notifier current, registers on it, runs the parent's onCreate, and
 * then restores the earlier notifier. onViewChanged looks up the views, then attaches click
 * listeners that call the parent's handlers. Each listener is attached only when its view exists
 * in the layout.
 */
package com.torvofen.app.activity.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvofen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the view fields and clicks of LoginActivity when the layout is set.
 */
public final class LoginActivity_ extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's initView calls setContentView during super.onCreate, and that fires
        // onViewChanged before initView sets the title.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies after the layout is installed so the lookups find its views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleText = ((TextView) hasViews.findViewById(R.id.bar_title));
        backLayout = ((LinearLayout) hasViews.findViewById(R.id.action_bar_back));
        mobileInput = ((EditText) hasViews.findViewById(R.id.login_et_mobile));
        mobileErrorText = ((TextView) hasViews.findViewById(R.id.login_tv_mobile_error));
        passwordInput = ((EditText) hasViews.findViewById(R.id.login_et_password));
        passwordErrorText = ((TextView) hasViews.findViewById(R.id.login_tv_password_error));
        showPasswordCheckBox = ((CheckBox) hasViews.findViewById(R.id.login_cb_show_password));
        rememberCheckBox = ((CheckBox) hasViews.findViewById(R.id.login_cb_remember));
        loginButton = ((Button) hasViews.findViewById(R.id.login_bt_login));
        // These four views are only click targets, so they stay local instead of becoming fields.
        View view_mobile_login = hasViews.findViewById(R.id.login_tv_mobile_login);
        View view_forget = hasViews.findViewById(R.id.login_tv_forget);
        View view_qq = hasViews.findViewById(R.id.login_tv_qq);
        View view_wechat = hasViews.findViewById(R.id.login_tv_wechat);
        // Null checks let a layout leave out any of these views without a crash; that click is
        // then simply not handled.
        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onBackClick(view);
                }
            });
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onLoginClick(view);
                }
            });
        }
        if (view_mobile_login != null) {
            view_mobile_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onMobileLoginClick(view);
                }
            });
        }
        if (view_forget != null) {
            view_forget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onForgetPasswordClick(view);
                }
            });
        }
        // One listener serves QQ and WeChat, because onPlatformClick chooses the platform from the
        // clicked view's id.
        View.OnClickListener platformClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity_.this.onPlatformClick(view);
            }
        };
        if (view_qq != null) {
            view_qq.setOnClickListener(platformClick);
        }
        if (view_wechat != null) {
            view_wechat.setOnClickListener(platformClick);
        }
    }

}
