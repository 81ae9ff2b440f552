/*
 * Full-screen web page without a title bar, filled in at runtime by WebActivityNoTitle_. initData
 * loads the injected address, and back presses walk the page history before the activity closes.
 */
package com.torvofen.app.activity;

import com.torvofen.app.R;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.customview.KJSWebView;

/**
 * Shows the page at the extra "url" on the whole screen, without a title bar.
 */
public class WebActivityNoTitle extends BaseActivity {

    /**
     * Filled from the "url" extra by WebActivityNoTitle_ and null if the extra is absent.
     */
    String url;

    KJSWebView webView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_web_no_title);
    }

    @Override
    protected void initData() {
        // webView must already be bound by the time this runs, otherwise this call throws a
        // NullPointerException.
        webView.loadUrl(url);
    }

    /**
     * Steps back through the page history first, then leaves.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
