/*
 * Tests the teacher answers tab of MessageActivity_ for a signed-in user: the tab's WebView loads
 * the question list page with the user's id in the query, and a reported load error hides the
 * WebView and shows the error view instead.
 */
package com.torvofen.app.fragment.me;

import static com.torvofen.app.MessageTestSupport.WITH_NOTICES;
import static com.torvofen.app.MessageTestSupport.openFromMePage;
import static com.torvofen.app.MessageTestSupport.signIn;
import static com.torvofen.app.TestKJSApp.served;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebViewClient;

import com.torvofen.app.R;
import com.torvofen.app.TestKJSApp;
import com.torvofen.app.activity.me.MessageActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TecherQAFragmentTest {

    /** J34: the answers page of the signed-in user, with the teacher's answer; a load error swaps in the error view. */
    @Test
    public void showsQuestionListAndErrorViewOnLoadError() {
        signIn(WITH_NOTICES);
        MessageActivity_ activity = openFromMePage(R.id.rl_me_message, MessageActivity_.class);
        // Runs pending main-thread work so the activity's tabs exist and have started loading
        // before they are looked up.
        ShadowLooper.idleMainLooper();
        TecherQAFragment fragment = null;
        // Keeps the last match; if there is none, fragment stays null and the first assertion
        // fails with a NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TecherQAFragment_) {
                fragment = (TecherQAFragment) f;
            }
        }

        assertEquals(TestKJSApp.serverUrl() + "h5/question_list.html?userId=" + WITH_NOTICES,
                Shadows.shadowOf(fragment.webView).getLastLoadedUrl());
        // Fetches the loaded address from the test server to show that it serves the teacher's
        // answer.
        assertTrue(served(Shadows.shadowOf(fragment.webView).getLastLoadedUrl())
                .contains("张老师答：先盘点库存现金并与现金日记账核对，再登记当天的银行日记账。"));
        assertEquals(View.GONE, fragment.errorView.getVisibility());

        WebViewClient client = Shadows.shadowOf(fragment.webView).getWebViewClient();
        // Calls the client's error callback directly; -2 is WebViewClient.ERROR_HOST_LOOKUP,
        // matching the name-not-resolved description.
        client.onReceivedError(fragment.webView, -2, "net::ERR_NAME_NOT_RESOLVED",
                Shadows.shadowOf(fragment.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, fragment.errorView.getVisibility());
        assertEquals(View.GONE, fragment.webView.getVisibility());
    }
}
