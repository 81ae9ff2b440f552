/*
 * Shows the user's order management page in a web view. The base is the torvofen.server system
 * property plus "h5/" when that property is set, otherwise a fixed fallback. order_manage.html is
 * appended with the current user id and appType=1. The WebViewClient only logs navigations and
 * keeps default loading.
 */
package com.torvofen.app.activity.me;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.torvofen.app.R;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.customview.KJSWebView;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.Logger;

import rx.functions.Action1;

public class OrderActivty extends BaseActivity {

    TextView titleText;

    LinearLayout backLayout;

    KJSWebView webView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_order);
        titleText.setText("订单管理");
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void initData() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("OrderActivty", "点击了" + url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        String server = System.getProperty("torvofen.server");
        // With the property set to S, the page becomes S +
        // "h5/order_manage.html?userId=<id>&appType=1".
        String html = server != null ? server + "h5/" : "http://h5.shop.example/wap/dev/html/";
        // The logged URL leaves out the appType parameter that the loaded URL carries.
        Logger.info("OrderActivty",html + "order_manage.html?userId=" + UserManager.getInstance().getUserId());
        webView.loadUrl(html + "order_manage.html?userId=" + UserManager.getInstance().getUserId() + "&appType=1");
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
