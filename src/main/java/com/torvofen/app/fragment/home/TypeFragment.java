/*
 * Shows a category page in a WebView and turns links that carry a directionId into course-list
 * screens. initWebView hides the WebView, starts loadPage and installs a client. In that client,
 * onPageStarted shows the progress layout and sets pageStarted, and onPageFinished reveals the
 * WebView and hides progress. loadPage loads the category page only when the network is available;
 * otherwise it shows the no-network layout, and a click on that layout calls loadPage again.
 * onDestroy detaches and destroys the WebView.
 */
package com.torvofen.app.fragment.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvofen.app.R;
import com.torvofen.app.activity.CourseListActivity;
import com.torvofen.app.base.BaseFragment;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.util.Logger;
import com.torvofen.app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class TypeFragment extends BaseFragment{
    WebView webView;
    RelativeLayout noNetLayout;
    LinearLayout progressLayout;
    /**
     * Becomes true once any page load has started and is never reset.
     */
    boolean pageStarted = false;
    @Override
    protected void onVisible() {

    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onReload() {

    }

    @Override
    public void showProgress(String content, boolean cancelable) {
        // The text and cancelable arguments are ignored; the method only makes progressLayout
        // visible, and does nothing while that layout is unset.
        if (progressLayout != null){
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressLayout != null){
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initWebView() {
        webView.setVisibility(View.GONE);
        loadPage();
        webView.setWebViewClient(new WebViewClient(){


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled=false;
                Logger.info("TypeFragment","点击了" + url);
                // Any URL that contains directionId anywhere is consumed here and never loaded in
                // the WebView, even when no course list opens. Without a '?', indexOf returns -1
                // and the whole URL is parsed as the query. For example,
                // ...?directionId=3&positionId=7 gives [directionId, 3, positionId, 7] and opens
                // the position list for position 7 in direction 3.
                if (url.contains("directionId")){
                    String urlPart = url.substring(url.indexOf("?") + 1);
                    try {
                        openCourseList(parseQuery(urlPart));
                    } catch (NumberFormatException | IndexOutOfBoundsException e) {
                        // empty ids, or ids that are no decimal integers, open nothing, as unusable pairs
                    }
                    handled=true;
                }else {
                    handled=super.shouldOverrideUrlLoading(view, url);
                }

                return handled;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress(null, false);
                pageStarted = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
                hideProgress();
            }
        });
    }

    private void openCourseList(List<String> urlPart) {
        // An even size means every key has a value. positionId takes precedence over industryId.
        // Both ids must be decimal integers, or Integer.parseInt throws; an empty id takes the next
        // key as its value, or runs past the list. The link callback drops such links.
        if (urlPart.contains("directionId") && urlPart.size() % 2 ==0) {
            if (urlPart.contains("positionId")) {
                // indexOf finds the first matching token, key or value alike, so
                // a=directionId&directionId=5 flattens to [a, directionId, directionId, 5] and the
                // value read for directionId is the string directionId itself.
                String directionId = urlPart.get(urlPart.indexOf("directionId") + 1);
                String positionId = urlPart.get(urlPart.indexOf("positionId") + 1);
                Intent intent = CourseListActivity.intentForPosition(context, Integer.parseInt(positionId), Integer.parseInt(directionId));
                startActivity(intent);
            } else if (urlPart.contains("industryId")) {
                String directionId = urlPart.get(urlPart.indexOf("directionId") + 1);
                String industryId = urlPart.get(urlPart.indexOf("industryId") + 1);
                Intent intent = CourseListActivity.intentForIndustry(context, Integer.parseInt(industryId), Integer.parseInt(directionId));
                startActivity(intent);
            }
        }
    }

    // Flattens "k1=v1&k2=v2" into [k1, v1, k2, v2]
    private List<String> parseQuery(String urlPart) {
        // String.split drops trailing empty strings, so "k=" adds only [k] while "=v" adds ["",
        // v], and a pair with two '=' signs adds three entries, which shifts the key/value
        // alternation.
        String[] sList = urlPart.split("&");
        List<String> query = new ArrayList<>();
        for (int i = 0; i < sList.length; i++) {
            String s = sList[i];
            String[] pair = s.split("=");
            for (int j = 0; j < pair.length; j++) {
                query.add(pair[j]);
            }
        }
        return query;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!pageStarted && isVisibleToUser){
        }
    }

    void onNoNetClick(View v){
        // Only clicks on the no-network layout retry the load; other ids fall through and do
        // nothing.
        switch (v.getId()){
            case R.id.type_rl_nonet:
                loadPage();
                break;
        }
    }

    private void loadPage() {
        if (SystemUtil.isNetworkAvailable(context)){
            noNetLayout.setVisibility(View.GONE);
            Logger.debug("typefragment", ApiClient.getH5Url() + "course_category.html");
            // loadUrl returns at once; the client callbacks installed in initWebView report when
            // the load starts and finishes.
            webView.loadUrl(ApiClient.getH5Url() + "course_category.html");
        }else {
            // Hiding progress here keeps a spinner from an earlier page start from staying up
            // behind the no-network layout.
            progressLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null){
            webView.removeAllViews();
            ((ViewGroup)webView.getParent()).removeView(webView);
            // destroy is meant to run after the WebView has left the view hierarchy, hence
            // removeView first; nulling the field makes a second call skip this block.
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }
    }
}
