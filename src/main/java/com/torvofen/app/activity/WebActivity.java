/*
 * Shows a web page with a title bar, reading the page address and title from fields that
 * WebActivity_ fills. initData writes the title and loads the address. Back presses walk back
 * through the page history before the activity closes.
 */
package com.torvofen.app.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.customview.KJSWebView;

/**
 * Shows the page at the extra "url" under a title bar with the extra "title" (empty when absent).
 */
public class WebActivity extends BaseActivity {

    /**
     * Both url and title stay null until WebActivity_ injects the extras.
     */
    protected String url;
    protected String title;

    protected TextView titleText;
    protected LinearLayout backLayout;
    protected KJSWebView webView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initData() {
        // A null title shows as empty text in the TextView.
        titleText.setText(title);
        webView.loadUrl(url);
    }

    /**
     * Wired to the title bar's back area by WebActivity_, so tapping it behaves exactly like the
     * system back key.
     */
    protected void onBackClick() {
        onBackPressed();
    }

    /**
     * Steps back through the page history first, then leaves.
     */
    @Override
    public void onBackPressed() {
        // The null check covers a back press that arrives before the layout has been bound.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
