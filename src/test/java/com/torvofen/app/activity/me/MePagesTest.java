/*
 * Opens three pages reached from the me page of the main screen and checks what each does. The
 * follow page copies an account id and launches another app. The order and coupon pages load
 * per-user H5 URLs from the test server into a WebView. Robolectric shadows record the clipboard,
 * started activities, toasts and WebView loads.
 */
package com.torvofen.app.activity.me;

import static com.torvofen.app.MessageTestSupport.WITH_NOTICES;
import static com.torvofen.app.MessageTestSupport.openFromMePage;
import static com.torvofen.app.MessageTestSupport.signIn;
import static com.torvofen.app.TestKJSApp.served;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torvofen.app.R;
import com.torvofen.app.TestKJSApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The "me" pages opened from the main screen's page 3: WeChat account, orders, coupons. */
@RunWith(RobolectricTestRunner.class)
public class MePagesTest {

    /** J45: the account id goes to the clipboard and WeChat opens; without WeChat the user is told to install it. */
    @Test
    public void followWxCopiesIdAndOpensWeChatOrAsksToInstall() {
        Application app = RuntimeEnvironment.getApplication();
        FollowWxActivoty_ activity = openFromMePage(R.id.rl_me_follow_wx, FollowWxActivoty_.class);

        // One click fills the clipboard from the wxid string resource, starts an activity in the
        // WeChat package, and toasts the paste hint.
        activity.copyLayout.performClick();

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.wxid), clipboard.getText().toString());
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", started.getComponent().getPackageName());
        assertEquals("微信号已复制，粘贴即可", ShadowToast.getTextOfLatestToast());

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
        // no installed activity resolves. The second click therefore takes the missing-app branch
        // and toasts the install prompt.
        Shadows.shadowOf(app).checkActivities(true);
        activity.copyLayout.performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    /** J46: the user's order page, with the user's order. */
    @Test
    public void orderPageLoadsUsersOrders() {
        signIn(WITH_NOTICES);
        OrderActivty_ activity = openFromMePage(R.id.rl_me_order, OrderActivty_.class);

        assertEquals("订单管理", activity.titleText.getText().toString());
        String page = Shadows.shadowOf(activity.webView).getLastLoadedUrl();
        // The URL carries the signed-in user id and appType=1, and the page served for it must
        // list that user's order.
        assertEquals(TestKJSApp.serverUrl() + "h5/order_manage.html?userId=" + WITH_NOTICES + "&appType=1", page);
        assertTrue(served(page).contains("KJS2024010300001 出纳实务入门 纸质讲义 ¥39 已完成"));
    }

    /** J47: the user's coupon page from the H5 server, with the user's coupon; a load error shows the error text. */
    @Test
    public void couponPageLoadsAndShowsErrorTextOnLoadError() {
        signIn(WITH_NOTICES);
        CouponActivty_ activity = openFromMePage(R.id.rl_me_coupon, CouponActivty_.class);

        assertEquals(TestKJSApp.serverUrl() + "h5/coupon_list.html?userId=" + WITH_NOTICES,
                Shadows.shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(served(Shadows.shadowOf(activity.webView).getLastLoadedUrl()).contains("新学员专享券 ¥50"));
        assertEquals(View.GONE, activity.errorText.getVisibility());

        // Calling the WebViewClient's four-argument onReceivedError by hand simulates a failed
        // load, after which the page swaps the WebView for the error text.
        Shadows.shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView, -2,
                "net::ERR_CONNECTION_REFUSED", Shadows.shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.errorText.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());
    }
}
