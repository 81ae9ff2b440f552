/*
 * Helpers for the message-center tests: the two seeded user ids, a sign-in by id alone, and
 * openFromMePage. openFromMePage taps a row on the main screen's MeFragment_ page and builds the
 * activity that tap started. It goes through HomePages.openPage, so the main screen it starts is
 * destroyed after the test.
 */
package com.torvofen.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.torvofen.app.bean.User;
import com.torvofen.app.fragment.me.MeFragment_;
import com.torvofen.app.user.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Shared by the message-center and page-3 tests: their seed users, signing one in, a screen opened from page 3. */
public final class MessageTestSupport {

    /** Seeded users: 1 has the notices and the answered question (seed.json "notices", "questionAnswers"), 2 none. */
    public static final int WITH_NOTICES = 1;
    public static final int WITHOUT_NOTICES = 2;

    private MessageTestSupport() {
    }

    /** Starts the main screen, turns to page 3 (我的), taps that row and starts the screen it opens. */
    public static <T extends Activity> T openFromMePage(int rowId, Class<T> screen) {
        HomePages.openPage(MeFragment_.class).getView().findViewById(rowId).performClick();
        // The tap only records an intent. Checking its class first gives a clear failure if the
        // row opens a different screen, before that same intent, with its extras, is used to build
        // the screen.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Unlike HomePages.signIn, this sets no plan and does not call refreshUser.
     */
    public static void signIn(int id) {
        User user = new User();
        user.setId(id);
        UserManager.getInstance().login(user);
    }
}
