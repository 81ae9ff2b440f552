package com.torvofen.app;

import android.support.v4.app.Fragment;

import com.torvofen.app.activity.MainActivity_;
import com.torvofen.app.bean.User;
import com.torvofen.app.user.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the home-page tests: a local sign-in, a page of the main screen (waiting is Wait's). */
public final class HomePages {

    private HomePages() {
    }

    /** Signs the user in on the device with that current plan (0 and null = none), as the plan page leaves it. */
    public static void signIn(int userId, int planId, String planName) {
        User user = new User();
        user.setId(userId);
        UserManager.getInstance().login(user);
        User signedIn = UserManager.getInstance().getUser();
        signedIn.setPlanId(planId);
        signedIn.setPlanName(planName);
        UserManager.getInstance().refreshUser(signedIn);
    }

    /** Starts the main screen and returns its page of that class once the page has loaded its views. */
    public static <T extends Fragment> T openPage(Class<T> type) {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ShadowLooper.idleMainLooper();
        T page = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                page = type.cast(fragment);
            }
        }
        if (page == null) {
            // the main screen does not list the page yet: it hosts it on its content view
            try {
                page = type.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        }
        final T shown = page;
        Wait.until(() -> shown.getView() != null);
        return page;
    }
}
