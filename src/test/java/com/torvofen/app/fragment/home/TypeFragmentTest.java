/*
 * Robolectric tests for the categories page of the main screen. Each test opens TypeFragment_
 * through openPage, reads the loaded address and the WebViewClient from the WebView's shadow, and
 * calls shouldOverrideUrlLoading directly, with links taken from the served page or built by hand.
 * Started activities are read back from the application shadow's queue of started intents, so each
 * check takes exactly one intent, in the order the links were followed. The network test changes
 * the shadowed ConnectivityManager before the page is opened, then again before the tap.
 */
package com.torvofen.app.fragment.home;

import static com.torvofen.app.HomePages.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebViewClient;

import com.torvofen.app.TestKJSApp;
import com.torvofen.app.activity.CourseListActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The course categories page in the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TypeFragmentTest {

    /**
     * Takes the oldest intent not yet read from the shadow's started-activity queue; it returns
     * null when none is left, which the tests use to show that a link opened nothing.
     */
    private static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Address of the H5 category page on the test server, with no query; it must equal the
     * WebView's last loaded URL exactly.
     */
    private static String categoryPage() {
        return TestKJSApp.serverUrl() + "h5/course_category.html";
    }

    /** The address the served page's link with that text leads to. */
    private static String link(String page, String text) throws Exception {
        // Captures the href written just before the link text and its closing tag, so text must be
        // the anchor's whole text; text goes into the regex unquoted, so it must not contain regex
        // metacharacters.
        Matcher link = Pattern.compile("href=\"([^\"]*)\">" + text + "<").matcher(TestKJSApp.served(page));
        // Fails with the missing link text as the message instead of throwing later on group(1).
        assertTrue(text, link.find());
        // Resolves the href against the page address, so a query-only href such as "?a=1" becomes
        // the page address with that query.
        return new URL(new URL(page), link.group(1)).toString();
    }

    /** J18: the H5 category page; its course links open the course list for an industry or a position. */
    @Test
    public void showsCategoryPageWhoseLinksOpenTheCourseList() throws Exception {
        // The page loads its address on opening, so the last loaded URL is checked without any
        // tap.
        TypeFragment page = openPage(TypeFragment_.class);
        String loaded = Shadows.shadowOf(page.webView).getLastLoadedUrl();
        assertEquals(categoryPage(), loaded);
        WebViewClient client = Shadows.shadowOf(page.webView).getWebViewClient();

        // True means the client took the link itself and the WebView stays on the category page;
        // the intent it started is read next.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, link(loaded, "制造业")));
        Intent industry = nextStarted();
        assertEquals(CourseListActivity_.class.getName(), industry.getComponent().getClassName());
        // The defaults (-1 for the flag, 0 for ids) differ from the expected values, so a missing
        // extra fails instead of passing by chance.
        assertEquals(0, industry.getIntExtra("courseListIntentFlag", -1));
        assertEquals(1, industry.getIntExtra("directionId", 0));
        assertEquals(201, industry.getIntExtra("industryId", 0));

        assertTrue(client.shouldOverrideUrlLoading(page.webView, link(loaded, "UI设计师")));
        Intent position = nextStarted();
        // Flag 1 marks a position link, against 0 for an industry link.
        assertEquals(1, position.getIntExtra("courseListIntentFlag", -1));
        assertEquals(2, position.getIntExtra("directionId", 0));
        assertEquals(111, position.getIntExtra("positionId", 0));

        // positionId wins over industryId
        assertTrue(client.shouldOverrideUrlLoading(page.webView, loaded + "?directionId=2&industryId=211&positionId=111"));
        // Both ids are present here, yet the flag is 1, the position case.
        assertEquals(1, nextStarted().getIntExtra("courseListIntentFlag", -1));
    }

    /** J18 rule: a link with a key and no value (odd pairs), empty ids or ids that are no numbers opens nothing; links without directionId stay in the page. */
    @Test
    public void linksWithOddPairsOpenNothingAndOthersStayInThePage() {
        TypeFragment page = openPage(TypeFragment_.class);
        WebViewClient client = Shadows.shadowOf(page.webView).getWebViewClient();

        // Each of these four is claimed (true) yet starts nothing: a key without '=', an empty
        // directionId, both values empty, and a positionId that is not a number.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, categoryPage() + "?directionId=1&positionId"));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, categoryPage() + "?directionId=&positionId=101"));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, categoryPage() + "?directionId=&industryId="));
        assertTrue(client.shouldOverrideUrlLoading(page.webView, categoryPage() + "?directionId=2&positionId=UI"));
        // One null check covers all four links, since any intent started by them would still be
        // waiting in the queue.
        assertNull(nextStarted());

        // Without a directionId the client declines (false), so the WebView navigates on its own.
        assertFalse(client.shouldOverrideUrlLoading(page.webView, categoryPage() + "?courseId=3"));
        assertNull(nextStarted());
    }

    /** J18: without a network the no-network panel; tapping it once the network is back loads the page. */
    @Test
    public void withoutNetworkShowsThePanelWhoseTapLoadsThePage() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the page count as offline.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        TypeFragment page = openPage(TypeFragment_.class);
        assertEquals(View.VISIBLE, page.noNetLayout.getVisibility());
        // Null means the WebView was never asked to load anything.
        assertNull(Shadows.shadowOf(page.webView).getLastLoadedUrl());

        // The network is connected again before the tap, so the tap reaches the loading path
        // rather than the offline one.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        page.noNetLayout.performClick();
        assertEquals(View.GONE, page.noNetLayout.getVisibility());
        assertEquals(categoryPage(), Shadows.shadowOf(page.webView).getLastLoadedUrl());
    }
}
