/*
 * Shows one cached lecture page in a WebView, using a name and path taken from the launching
 * Intent. initResources reads the extras and initViews binds the bar and page views. initData then
 * fills the bar and calls loadLecture, so both earlier steps must have run first. loadLecture
 * picks a cache mode from the current connectivity, starts the load and installs a client that
 * toggles the loading indicator and swaps to the no-network layout on error. Tapping that layout
 * retries the same path when a connection is present.
 */
package com.evdanix.video.cache;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.video.R;
import com.evdanix.video.base.BaseActivity;
import com.evdanix.video.utils.CommonUtils;
import com.evdanix.video.utils.ToastUtils;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class ShowCacheLectureActivity extends BaseActivity {

    private WebView webView;
    private TextView backTitle, rightText, barTitle;
    private ImageView rightIcon;
    private LinearLayout backLayout;
    /**
     * Both come from Intent extras and are null when an extra is absent; lecturePath is also
     * reused by the retry tap in onClick.
     */
    private String lectureName, lecturePath;
    private RelativeLayout noNetworkLayout;

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_show_cache_lecture);
    }

    @Override
    public void initResources() {
        lectureName = getIntent().getStringExtra("lectureName");
        lecturePath = getIntent().getStringExtra("lecturePath");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired with onPause under the same page name, so both strings must
        // change together.
        MobclickAgent.onPageStart("ShowCacheLectureActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShowCacheLectureActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void initViews() {

        barTitle = (TextView) findViewById(R.id.bar_title);
        backTitle = (TextView) findViewById(R.id.back_title);
        rightText = (TextView) findViewById(R.id.tv_bar_right);
        rightIcon = (ImageView) findViewById(R.id.iv_bar_right);
        backLayout = (LinearLayout) findViewById(R.id.action_bar_back);
        webView = (WebView) findViewById(R.id.cache_webview);
        rightIcon.setVisibility(View.GONE);
        noNetworkLayout = (RelativeLayout) findViewById(R.id.nonetwork_layout);

    }

    @Override
    public void initData() {
        // Overrides the GONE set in initViews, so the icon stays hidden but keeps its space in the
        // bar.
        rightIcon.setVisibility(View.INVISIBLE);
        backTitle.setText("返回");
        barTitle.setText(lectureName);
        rightText.setVisibility(View.INVISIBLE);
        loadLecture(lecturePath);
    }

    private void loadLecture(String lectureUrl) {
        webView.setWebChromeClient(new WebChromeClient());
        // 设置Web视图
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Connectivity is checked once per load. The chosen cache mode stays on the WebView for
        // later loads, including the retry in onClick.
        if (CommonUtils.isConnected(this)) {        //有网的情况下使用默认缓存策略
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);    //无网的情况下优先加载缓存
        }

        webView.loadUrl(lectureUrl);
        // showLoading in onPageStarted is paired with hideLoading in onPageFinished. The bundled
        // page loaded by the error path also runs through both callbacks.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d("ShowCacheLectureActivity-----onPageFinished");
                hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.d("ShowCacheLectureActivity-----onPageStarted");
                showLoading();
                // The bundled empty page loaded after an error leaves the no-network layout up.
                if (noNetworkLayout.getVisibility() != View.VISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.d("ShowCacheLectureActivity-----onReceivedError:" + description + "," + failingUrl);
                // The no-network layout takes the WebView's place and stays up until a retry in
                // onClick succeeds.
                noNetworkLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                webView.loadUrl("file:///android_asset/empty_html.html");
            }
        });
    }

    @Override
    public void initListeners() {
        backLayout.setOnClickListener(this);
        noNetworkLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_back) {
            finish();
        } else if (v.getId() == R.id.nonetwork_layout) {
            // Retries only when connected, and swaps the layouts right away without waiting for
            // the page to start.
            if (CommonUtils.isConnected(this)) {
                webView.loadUrl(lecturePath);
                noNetworkLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } else {
                // Offline, the no-network layout stays up and a short toast is the only result.
                ToastUtils.showToast(this, getResources().getString(R.string.ssx_no_net), Toast.LENGTH_SHORT);
            }
        }
    }
}
