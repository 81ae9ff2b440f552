/*
 * Shows the current user's question list page in a KJSWebView and switches to an error view when
 * loading fails. initView installs the WebViewClient before calling loadUrl, so the client already
 * handles the first request; the other lifecycle hooks add nothing of their own.
 */
package com.torvofen.app.fragment.me;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torvofen.app.base.BaseFragment;
import com.torvofen.app.customview.KJSWebView;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.Logger;

public class TecherQAFragment extends BaseFragment {


    KJSWebView webView;

    TextView errorView;

    /**
     * The value ends in "?", so initView only appends "userId=<id>": for user id 42 the page
     * loaded is the H5 base followed by question_list.html?userId=42.
     */
    public static final String webUrl = ApiClient.getH5Url() +  "question_list.html?";;


    @Override
    protected void initView() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Logger.info("TecherQAFragment","点击了"+url);
                // Logs the tapped link and leaves the loading decision to the default
                // WebViewClient behaviour.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,//获取网页请求响应错误的特征码
                                        String description, String failingUrl) {
                //加载错误操作
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

            }
        });

        Logger.debug("teachqa",webUrl +  "userId=" + UserManager.getInstance().getUserId());

        webView.loadUrl(webUrl +"userId=" + UserManager.getInstance().getUserId()
        );
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initListener() {

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
