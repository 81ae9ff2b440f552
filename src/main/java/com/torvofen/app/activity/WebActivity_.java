/*
 * Adds what WebActivity needs at runtime: it copies the "url" and "title" extras into fields and
 * binds the title, the back area and the web view once the layout is set. Extras are read before
 * super.onCreate and on each setIntent call. When the views are bound, a click listener is
 * attached to the back area that calls onBackClick, so tapping it acts like the back key.
 */
package com.torvofen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.customview.KJSWebView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The class to launch; it carries the extra keys and the view binding.
 */
public final class WebActivity_ extends WebActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys: "url" holds the address and "title" holds the bar text, both as Strings.
     */
    public static final String URL_EXTRA = "url";
    public static final String TITLE_EXTRA = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current for the registration in init_, and restores the
        // previous one after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so initData sees both url and title.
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
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Each key is read on its own: a missing key leaves only its own field unchanged, for
            // example a url without a title loads the page under an empty bar.
            if (extras_.containsKey(URL_EXTRA)) {
                this.url = extras_.getString(URL_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                this.title = extras_.getString(TITLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only updates the fields; neither the title shown nor the loaded page is refreshed.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when its id is missing from the layout.
        titleText = ((TextView) hasViews.findViewById(R.id.bar_title));
        backLayout = ((LinearLayout) hasViews.findViewById(R.id.action_bar_back));
        webView = ((KJSWebView) hasViews.findViewById(R.id.web_view));
        // The listener is only attached when the back area exists, so a layout without
        // action_bar_back just has no tap handler.
        if (backLayout!= null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebActivity_.this.onBackClick();
                }
            });
        }
    }

}
