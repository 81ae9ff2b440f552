/*
 * Exercises the settings and about screens reached from page 3 of the main screen. Settings is
 * opened through the me page, and log-out goes through the quit row and a confirm dialog. The test
 * then follows the main screen held in HomePages.main back to page 3 and checks that the me, plan
 * and home pages show the signed-out state. About is reached by replaying the intent that settings
 * started.
 */
package com.torvofen.app.activity.me;

import static com.torvofen.app.MessageTestSupport.openFromMePage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdanix.video.utils.SpUtils;
import com.torvofen.app.HomePages;
import com.torvofen.app.PlanPages;
import com.torvofen.app.R;
import com.torvofen.app.TestKJSApp;
import com.torvofen.app.Wait;
import com.torvofen.app.activity.MainActivity_;
import com.torvofen.app.bean.User;
import com.torvofen.app.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetingActivityTest {

    /**
     * Signs in a User that carries only an id. Whether the server knows that id decides whether
     * log-out succeeds, which the refused log-out test relies on.
     */
    private static SetingActivity_ signedIn(int userId) {
        User user = new User();
        user.setId(userId);
        UserManager.getInstance().login(user);
        return openFromMePage(R.id.rl_me_setting, SetingActivity_.class);
    }

    /** About, as a user reaches it: page 3, settings, about. */
    private static AboutUsActivity_ openAbout() {
        SetingActivity_ settings = openFromMePage(R.id.rl_me_setting, SetingActivity_.class);
        settings.findViewById(R.id.rl_about).performClick();
        // Settings only starts About, so building About from the started intent gives it the same
        // extras a real tap would.
        return Robolectric.buildActivity(AboutUsActivity_.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private static void logOut(SetingActivity_ screen) {
        screen.findViewById(R.id.tv_quit).performClick();
        // The quit row only shows a confirm dialog. Its positive button triggers the actual
        // log-out.
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
    }

    /** Log out lands on the main screen's page 3, signed out; the plan page and home follow. */
    @Test
    public void logOutClearsTheStoredUserAndReturnsToPageThreeSignedOut() throws Exception {
        int userId = PlanPages.newUser();
        // A fresh user with a current plan gives the plan page a title that log-out must remove.
        PlanPages.setCurrentPlan(userId, PlanPages.createPlan(userId, 2, 111));
        SetingActivity_ screen = signedIn(userId);
        ViewPager pager = (ViewPager) HomePages.main.get().findViewById(R.id.vp_main);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        View plan = pages.getItem(2).getView();
        TextView planTitle = (TextView) plan.findViewById(R.id.tv_title);
        // Waits for the plan page to show the plan's name before signing out, so the default title
        // checked later is a real change.
        Wait.until(() -> "平面设计·UI设计师".contentEquals(planTitle.getText()));
        // the settings screen covers the main screen
        HomePages.main.pause().stop();
        ((CheckBox) screen.findViewById(R.id.cb_see_wifi)).setChecked(false);
        // The wifi switch is saved under wifisee as it changes. With a default of true, reading
        // false can only come from that write.
        assertFalse(SpUtils.getBoolean(screen, "wifisee", true));

        logOut(screen);
        // Log-out is asynchronous. Afterwards the stored login flag must be false and the stored
        // user must be gone.
        Wait.until(() -> !UserManager.getInstance().isLoggedIn());
        SharedPreferences stored = screen.getSharedPreferences(UserManager.prefFile, 0);
        assertFalse(stored.getBoolean(UserManager.loginKey, true));
        assertNull(stored.getString(UserManager.userKey, null));
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        // Delivering the started intent to the stopped main screen and restarting it shows that it
        // lands on page 3.
        HomePages.main.newIntent(main).restart().resume();
        assertEquals(3, pager.getCurrentItem());
        View page = pages.getItem(3).getView();
        assertEquals("登录/注册", ((TextView) page.findViewById(R.id.tv_me_nickname)).getText().toString());
        // The plan page must fall back to its default title, with the empty view shown and the
        // more icon hidden.
        Wait.until(() -> "学习计划".contentEquals(planTitle.getText()));
        assertEquals(View.VISIBLE, plan.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.GONE, plan.findViewById(R.id.iv_more).getVisibility());
        pager.setCurrentItem(0);
        // Page 0 may have no view until it is selected. Once its fast-plan text has loaded, the
        // go-plan row must stay hidden for a signed-out user.
        Wait.until(() -> pages.getItem(0).getView() != null
                && ((TextView) pages.getItem(0).getView().findViewById(R.id.home_tv_fastplan1)).getText().length() > 0);
        assertEquals(View.GONE, pages.getItem(0).getView().findViewById(R.id.home_rl_goplan).getVisibility());
    }

    @Test
    public void refusedLogOutKeepsTheUser() throws Exception {
        // The server rejects id 9999: its error text is toasted, the user stays signed in and
        // nothing is started.
        SetingActivity_ screen = signedIn(9999);
        logOut(screen);
        Wait.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void versionUpdateOffersOnlyANewerVersion() {
        AboutUsActivity_ about = openAbout();
        about.findViewById(R.id.rl_version_update).performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // Writing a latest version into online_config turns the same click from the latest-version
        // toast into the update dialog.
        about.getSharedPreferences("online_config", 0).edit()
                .putString("latest_version_code", "2").putString("latest_version_name", "1.1").commit();
        about.findViewById(R.id.rl_version_update).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void termsRowOpensTheTermsPageOnTheServer() {
        AboutUsActivity_ about = openAbout();
        about.findViewById(R.id.tv_service_item).performClick();
        assertEquals(TestKJSApp.serverUrl() + "h5/userTcp.html",
                shadowOf(about).getNextStartedActivity().getStringExtra("url"));
    }
}
