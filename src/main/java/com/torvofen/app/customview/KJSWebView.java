/*
 * Every constructor calls init after the superclass constructor, so an instance made in code or
 * inflated from a layout gets the same settings.
 */
package com.torvofen.app.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for the app's H5 pages: JavaScript and DOM storage on, and links open inside the view
 * until a caller sets its own WebViewClient.
 */
public class KJSWebView extends WebView {

    public KJSWebView(Context context) {
        super(context);
        init();
    }

    public KJSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KJSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient makes the view load followed links itself instead of handing them
        // to another app; a later setWebViewClient replaces it.
        setWebViewClient(new WebViewClient());
    }
}
