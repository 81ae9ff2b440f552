/*
 * Helpers the home-page tests share. signIn builds the local signed-in user in UserManager, and
 * openPage starts MainActivity_ and turns its ViewPager to a chosen fragment. openPage keeps its
 * controller in main so TestKJSApp.afterTest can destroy that screen when the test ends.
 */
package com.torvofen.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torvofen.app.activity.MainActivity_;
import com.torvofen.app.bean.User;
import com.torvofen.app.user.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the home-page tests: a local sign-in, a page of the main screen (waiting is Wait's). */
public final class HomePages {

    private HomePages() {
    }

    /** Signs the user in on the device with that current plan (0 and null = none), as the plan page leaves it. */
    public static void signIn(int userId, int planId, String planName) {
        User user = new User();
        user.setId(userId);
        // login receives a user carrying only an id. The plan fields are then set on the user
        // UserManager hands back and passed through refreshUser, so the change goes through
        // UserManager and not only onto the local object.
        UserManager.getInstance().login(user);
        User signedIn = UserManager.getInstance().getUser();
        signedIn.setPlanId(planId);
        signedIn.setPlanName(planName);
        UserManager.getInstance().refreshUser(signedIn);
    }

    /** The main screen openPage last started. */
    public static ActivityController<MainActivity_> main;

    /** Starts the main screen, turns to its page of that class and returns it once the page has loaded its views. */
    public static <T extends Fragment> T openPage(Class<T> type) {
        // main is assigned first, so the screen is still destroyed after the test even when no
        // page matches and the AssertionError is thrown.
        main = Robolectric.buildActivity(MainActivity_.class).setup();
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.vp_main);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            // The first page whose fragment is an instance of type is chosen; isInstance also
            // matches subclasses.
            if (type.isInstance(pages.getItem(i))) {
                pager.setCurrentItem(i);
                T page = type.cast(pages.getItem(i));
                // Runs the looper until the page's view exists, failing after Wait's 10 s.
                Wait.until(() -> page.getView() != null);
                return page;
            }
        }
        throw new AssertionError("the main screen has no page " + type.getSimpleName());
    }
}
