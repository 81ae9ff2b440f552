/*
 * Covers the first screens a user meets: the splash opened from the launcher intent, the main
 * screen's start-up, and the web screens. launch checks that the splash starts nothing for 1.9 s
 * of looper time, then advances 0.1 s more, after which each test reads which screen the splash
 * started. The start_times count in kjs_sp separates a first launch, which opens the custom-plan
 * screen, from later launches, which open the main screen. A banner URL stored in welcome_banner
 * gives the splash a tappable banner.
 */
package com.torvofen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.TestKJSApp;
import com.torvofen.app.Wait;
import com.torvofen.app.activity.customstuplan.CustomStuPlanActivity_;
import com.torvofen.app.bean.User;
import com.torvofen.app.cache.CacheUtils;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * Each test gets a new application, so this field holds that test's instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the splash, checks it waits 2 s, and returns the screen it then opens. */
    private WelcomeActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Advancing 1900 ms and then 100 ms pins the splash delay: nothing may be started at 1.9
        // s, and the caller expects a started screen at 2 s.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        // peek leaves the queue untouched, so the caller's getNextStartedActivity still sees the
        // first intent.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return splash;
    }

    @Test
    public void firstLaunchOpensCustomPlanAndLaterLaunchesTheMainScreen() {
        WelcomeActivity first = launch();
        assertEquals(CustomStuPlanActivity_.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
        // The same application and preferences carry over, so the second launch sees the
        // start_times value the first launch raised.
        WelcomeActivity later = launch();
        assertEquals(MainActivity_.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
        // The count rises by one per launch, so it is 2 after two launches.
        assertEquals(2, SpUtils.getValue(app, "kjs_sp", "start_times", 0));
    }

    @Test
    public void tappedBannerOpensItsWebPageOverTheMainScreen() {
        // A start_times of 1 makes this a later launch, so the splash goes on to the main screen
        // and not to the custom-plan screen.
        SpUtils.putValue(app, "kjs_sp", "start_times", 1);
        app.getSharedPreferences("welcome_banner", 0).edit().putString("banner_url", "http://127.0.0.1/ad").commit();
        WelcomeActivity splash = launch();
        ((ViewGroup) splash.findViewById(R.id.fm_banner_layout)).getChildAt(0).performClick();
        // Started intents are read in the order they were started: the banner's web page first,
        // then the main screen.
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ad", web.getStringExtra("url"));
        assertEquals(MainActivity_.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenSelectsKeyMianTypeAndRefreshesTheSignedInUser() throws Exception {
        User user = new User();
        user.setId(1);
        final UserManager users = UserManager.getInstance();
        users.login(user);
        // key_mian_type 3 selects page 3. With a pager of four or more pages the current item is
        // expected to be 3; with three or fewer pages it is expected to be 0.
        Intent intent = new Intent(app, MainActivity_.class).putExtra("key_mian_type", 3);
        final MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, intent).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main);
        assertEquals(pager.getAdapter().getCount() > 3 ? 3 : 0, pager.getCurrentItem());
        // The wait passes only when the mobile and a non-zero plan id appear on the local user and
        // study_calendar appears in the cache, which shows the main screen's loads for user 1
        // finished and were stored.
        Wait.until(() -> "13800000001".equals(users.getUser().getMobile()) && users.getUser().getPlanId() != 0
                && CacheUtils.get(main).getAsString("study_calendar") != null);
        assertTrue(users.isLoggedIn());
    }

    @Test
    public void webScreensLoadTheirUrl() {
        String url = TestKJSApp.serverUrl() + "h5/agreement.html";
        Intent intent = new Intent(app, WebActivity_.class).putExtra("url", url).putExtra("title", "协议");
        WebActivity_ web = Robolectric.buildActivity(WebActivity_.class, intent).setup().get();
        assertEquals("协议", ((TextView) web.findViewById(R.id.bar_title)).getText().toString());
        // getLastLoadedUrl is Robolectric's record of the last loadUrl call; no page is fetched.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web.findViewById(R.id.action_bar_back).performClick();
        assertTrue(web.isFinishing());
        // The no-title variant is given only the url extra.
        WebActivityNoTitle_ plain = Robolectric.buildActivity(WebActivityNoTitle_.class,
                new Intent(app, WebActivityNoTitle_.class).putExtra("url", url)).setup().get();
        assertEquals(url, shadowOf((WebView) plain.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
