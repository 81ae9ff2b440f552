/*
 * Wires OfflineActivity through AndroidAnnotations. onCreate installs its own notifier, registers
 * this activity as a listener and copies the content extra, all before super.onCreate runs the
 * BaseActivity hooks. When initView calls setContentView, the override fires the notifier, and
 * onViewChanged looks up the views and attaches the click handlers. That is why titleText is
 * already assigned when initView uses it.
 */
package com.torvofen.app.activity.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvofen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that takes OfflineActivity's extra and binds its view fields and clicks.
 */
public final class OfflineActivity_ extends OfflineActivity
    implements HasViews, OnViewChangedListener
{

    public static final String CONTENT_EXTRA = "offline_content_key";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped only for the length of init_ and super.onCreate, then the
        // previous one is put back, so the registration in init_ reaches this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies only after the layout is in place; a findViewById
        // before that would find nothing.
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

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without the key, content stays null and OfflineActivity shows its default text.
        if (extras_ != null && extras_.containsKey(CONTENT_EXTRA)) {
            this.content = extras_.getString(CONTENT_EXTRA);
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleText = ((TextView) hasViews.findViewById(R.id.bar_title));
        backLayout = ((LinearLayout) hasViews.findViewById(R.id.action_bar_back));
        contentText = ((TextView) hasViews.findViewById(R.id.offline_tv_content));
        View view_relogin = hasViews.findViewById(R.id.offline_bt_relogin);
        // A layout lacking one of these views leaves it without a listener instead of failing.
        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfflineActivity_.this.onBackClick(view);
                }
            });
        }
        if (view_relogin != null) {
            view_relogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OfflineActivity_.this.onReloginClick(view);
                }
            });
        }
    }

}
