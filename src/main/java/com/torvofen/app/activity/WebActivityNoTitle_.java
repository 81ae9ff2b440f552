/*
 * Adds what WebActivityNoTitle needs at runtime: it copies the "url" extra into url and binds the
 * web view when the layout is set. Extras are read before super.onCreate and again on every
 * setIntent call. The notifier is swapped in for the registration in init_ and restored
 * afterwards.
 */
package com.torvofen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.torvofen.app.R;
import com.torvofen.app.customview.KJSWebView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The class to launch; it carries the extra key and the view binding.
 */
public final class WebActivityNoTitle_ extends WebActivityNoTitle
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key holding the page address as a String.
     */
    public static final String URL_EXTRA = "url";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to this instance's notifier; the previous one is put back
        // after the base onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so url is set before initData reads it.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
        // An absent Bundle or key leaves url unchanged, which is null on first launch.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(URL_EXTRA)) {
                this.url = extras_.getString(URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only refreshes the field; the page already loaded is not reloaded with the new address.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null when the layout lacks web_view; the back handling tolerates that, but initData does
        // not.
        webView = ((KJSWebView) hasViews.findViewById(R.id.web_view));
    }

}
