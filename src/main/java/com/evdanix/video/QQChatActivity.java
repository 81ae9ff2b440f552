/*
 * Hosts a WebView under a back bar, loads the URL passed in the intent and routes every navigation
 * through shouldOverrideUrlLoading. Returning false lets the WebView load http and https itself.
 * Any other scheme goes out as an ACTION_VIEW intent while the WebView stays on its page. The
 * WebView is destroyed together with the activity.
 */
package com.evdanix.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.video.utils.ToastUtils;

/**
 * Opens the chat page given as the extra "qqUrl". Web links stay in the page; other links (the
 * chat app's own scheme) are handed to the app that handles them.
 */
public class QQChatActivity extends Activity implements View.OnClickListener {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_chat);
        TextView titleText = (TextView) findViewById(R.id.bar_title);
        titleText.setText("在线咨询");
        findViewById(R.id.action_bar_back).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.qq_chat_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The prefix check is case-sensitive, so a scheme written in upper case takes the
                // intent route.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast(QQChatActivity.this, "未安装可打开此链接的应用", Toast.LENGTH_SHORT);
                }
                return true;
            }
        });
        String qqUrl = getIntent().getStringExtra("qqUrl");
        // Without the extra nothing is loaded and the page stays blank.
        if (qqUrl != null) {
            webView.loadUrl(qqUrl);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's native resources. The field is not used again after this.
        webView.destroy();
        super.onDestroy();
    }
}
