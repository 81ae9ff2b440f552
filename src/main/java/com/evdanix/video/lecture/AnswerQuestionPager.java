/*
 * Hosts a web page inside a chapter pager page. createView inflates the page, configures the
 * WebView and calls loadPage. loadPage loads url plus the static urlParam when online, and
 * otherwise swaps the WebView for a no-network layout. Links the page tries to follow go to a
 * static UrlOverrideListener, shared by every instance, along with course and lecture ids read
 * from the hosting VideoPlayActivity. Because url starts empty, setUrl must run before createView
 * or reloadChapters for any page to appear.
 */
package com.evdanix.video.lecture;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.base.BaseChapterPage;
import com.evdanix.video.utils.CommonUtils;
import com.tencent.mars.xlog.Log;

/**
 * 答疑 pager
 */
public class AnswerQuestionPager extends BaseChapterPage {

    public WebView webView;
    private WebSettings webSettings; // WebSettings类是针对一个WebView的配置管理
    private LinearLayout loadingLayout;
    /**
     * Static, so one value is shared by all instances; it is appended to url as raw text with no
     * separator added.
     */
    public static String urlParam = "";
    /**
     * Static like urlParam; set through setUrlListener and consulted for every link the page tries
     * to follow.
     */
    private static UrlOverrideListener urlListener;
    private RelativeLayout noNetworkLayout;
    private Button retryButton;
    private String url = "";
    private View pageView;

    public AnswerQuestionPager(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        pageView = LayoutInflater.from(context).inflate(R.layout.viewpager_answerquestion, null);
        webView = (WebView) pageView.findViewById(R.id.answerqusetion_web);
        loadingLayout = (LinearLayout) pageView.findViewById(R.id.answerqusetion_ll_loading);
        noNetworkLayout = (RelativeLayout) pageView.findViewById(R.id.nonetwork_layout);
        retryButton = (Button) pageView.findViewById(R.id.againbutton);
        initWebSettings();
        loadPage();
        return pageView;
    }


    public void loadPage() {
        if (CommonUtils.isConnected(context)) {
            Log.e("NewAnswerQuestion", "url:" + url + " url param:" + urlParam);
            noNetworkLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(url) && !url.contains("http://") && !url.contains("https://")) {
                url = "http://" + url;
            }
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url + urlParam);
                // Each loadPage call installs a new client that replaces the previous one.
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Log.e("NewAnswerQuestion", "url shou:" + url);
                        // The listener's result is returned as is: true keeps the WebView from
                        // navigating and false lets it load the link. The casts require the
                        // pager's context to be a VideoPlayActivity.
                        if (urlListener != null) {
                            return urlListener.shouldOverride(url,
                                    ((VideoPlayActivity) context).courseId,
                                    ((VideoPlayActivity) context).lectureId);
                        }
                        // With no listener set, every link is blocked and the page stays where it
                        // is.
                        return true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Re-shows the WebView at each page start, which undoes the hide from an
                        // earlier main-frame error once a new load begins.
                        webView.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.VISIBLE);
                    };

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        loadingLayout.setVisibility(View.GONE);
                    };

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        // Only a failed page hides it; a failed image or script leaves it shown.
                        if (request.isForMainFrame()) {
                            view.setVisibility(View.GONE);
                            noNetworkLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // Online but with no url, nothing is loaded and the WebView stays hidden.
                webView.setVisibility(View.GONE);
            }
        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
        // The retry handler is set again on every loadPage. It loads the page again only while
        // connected and otherwise does nothing.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isConnected(context)) {
                    loadPage();
                    // These run after the nested loadPage, so they override the visibilities it
                    // set, including the hidden WebView when url is empty.
                    webView.setVisibility(View.VISIBLE);
                    noNetworkLayout.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void reloadChapters() {
        // Reloads with the current url and urlParam after the base class's reloadChapters.
        super.reloadChapters();
        loadPage();
    }

    /**
     * Called from createView before the first loadPage. It turns zoom off for both gestures and
     * the built-in controls, and enables DOM storage for the page's scripts.
     */
    public void initWebSettings() {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setPluginState(WebSettings.PluginState.ON); // 支持插件
        webSettings.setDomStorageEnabled(true);
    }

    public interface UrlOverrideListener {
        /**
         * Receives each link URL with the current course and lecture ids; the returned value
         * becomes the result of shouldOverrideUrlLoading.
         */
        boolean shouldOverride(String url, int courseId, int lectureId);
    }

    /**
     * Replaces the listener for all instances, including pages created earlier.
     */
    public static void setUrlListener(UrlOverrideListener urlListener) {
        AnswerQuestionPager.urlListener = urlListener;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
