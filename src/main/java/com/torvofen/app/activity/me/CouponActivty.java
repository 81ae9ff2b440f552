/*
 * Shows the user's coupon list in a web view, loading coupon_list.html from the H5 base with the
 * current user id as a query parameter. A custom WebViewClient logs each navigation. On a load
 * error it hides the web view and shows an error text instead.
 */
package com.torvofen.app.activity.me;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.torvofen.app.R;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.customview.KJSWebView;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.Logger;

import rx.functions.Action1;

public class CouponActivty extends BaseActivity {

    TextView titleText;

    LinearLayout backLayout;

    KJSWebView webView;

    TextView errorText;

    /**
     * Ends with '?' so callers append parameters directly. As a static final, it is computed once
     * at class initialisation, so later changes to the H5 base are not seen.
     */
    public static final String COUPON_URL = ApiClient.getH5Url() + "coupon_list.html?";

    @Override
    public void initView() {
        setContentView(R.layout.activity_coupon);
        titleText.setText("优惠券");
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void initData() {
        webView.setWebViewClient(new WebViewClient() {
            // Returns the superclass decision, so navigation behaves as default and the override
            // only logs.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("TypeFragment", "点击了" + url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Any reported error swaps the web view for errorText, whatever the errorCode or
            // failing URL.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                errorText.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        });
        Logger.info("coupon",COUPON_URL + "userId=" + UserManager.getInstance().getUserId());
        // The user id is read from UserManager again here, matching the logged URL above.
        webView.loadUrl(COUPON_URL + "userId=" + UserManager.getInstance().getUserId());
    }

    @Override
    public void initListener() {
        RxView.clicks(backLayout).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                finish();
            }
        });
    }
}
