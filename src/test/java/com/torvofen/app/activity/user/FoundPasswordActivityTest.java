/*
 * Drives the forgotten-password flow in Robolectric. The login screen's forget link starts
 * FoundPasswordActivity_, and its code button, code field and next-step button lead to
 * NewPasswordActivity. The new password is then checked with a direct API sign-in. The tests share
 * only what the app keeps in shared preferences and on the server. The last test swaps RxJava's
 * computation scheduler for a TestScheduler so the resend countdown can be stepped second by
 * second, and it must reset the hooks in finally so later tests get the normal scheduler again.
 */
package com.torvofen.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.Wait;
import com.torvofen.app.http.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class FoundPasswordActivityTest {

    /**
     * Replaces the field's text, which fires any TextWatcher the screen registered, so button
     * enabled states can change as a side effect.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Reads a label's current text as a String; used for the code error label and the countdown
     * text on the code button.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void smsCodeLeadsToTheNewPassword() throws Exception {
        // Starting on the login screen proves the forget link really leads here, instead of
        // opening FoundPasswordActivity_ directly.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        login.findViewById(R.id.login_tv_forget).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and the next screen is built from it by hand.
        Intent found = shadowOf(login).getNextStartedActivity();
        assertEquals(FoundPasswordActivity_.class.getName(), found.getComponent().getClassName());

        // Building with the recorded intent gives the screen exactly the extras the login screen
        // passed.
        FoundPasswordActivity_ screen = Robolectric.buildActivity(FoundPasswordActivity_.class, found).setup().get();
        type(screen, R.id.foundpwd_et_mobile, "13800000001");
        screen.findViewById(R.id.foundpwd_tv_getvercode).performClick();
        // The code button turns disabled once the countdown starts, and that state is used as the
        // sign that the send finished before the stored code is read.
        Wait.until(() -> !screen.findViewById(R.id.foundpwd_tv_getvercode).isEnabled());
        // The sent code is read from the kjs_vercode_sp preferences, under the mobile followed by
        // vercode_add_key, so no real SMS is needed; the same key format is used in
        // LoginActivityTest.
        String code = screen.getSharedPreferences("kjs_vercode_sp", 0).getString("13800000001vercode_add_key", null);
        type(screen, R.id.foundpwd_et_vercode, code);
        screen.findViewById(R.id.foundpwd_next_step).performClick();
        // The screen finishes itself once the code is accepted, after starting the next screen.
        Wait.until(screen::isFinishing);

        Intent next = shadowOf(screen).getNextStartedActivity();
        // The new-password screen is built from the intent the found-password screen started, so
        // any extras it needs come from that screen.
        NewPasswordActivity newPassword = Robolectric.buildActivity(NewPasswordActivity.class, next).setup().get();
        type(newPassword, R.id.newpwd_et_password, "123456");
        newPassword.findViewById(R.id.newpwd_bt_submit).performClick();
        Wait.until(newPassword::isFinishing);
        // The final proof is on the server: signing in through the API with the new password must
        // return state 200, so a screen that finished without saving fails here.
        assertEquals(200, ApiClient.getApiService().login("13800000001", "123456").toBlocking().single().getState());
    }

    @Test
    public void aCodeTypedBeforeAnyCodeWasSentIsRefused() {
        FoundPasswordActivity_ screen = Robolectric.buildActivity(FoundPasswordActivity_.class).setup().get();
        type(screen, R.id.foundpwd_et_mobile, "13800000002");
        // No code was sent for this mobile, so any typed code, even a made-up word, must be
        // refused.
        type(screen, R.id.foundpwd_et_vercode, "SUPER");
        screen.findViewById(R.id.foundpwd_next_step).performClick();
        // Runs queued main-thread work so the error label is updated before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.error_vercode_error), text(screen, R.id.foundpwd_tv_vercodeerror));
        // No next screen may start when the code is refused.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void codeButtonCountsDownSixtySecondsAndWrongCodesAreRefused() throws Exception {
        // Virtual clock: timer work scheduled on it runs only when the test triggers or advances
        // it.
        TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler now returns the test clock; it has to be
        // installed before the code button is clicked, or the countdown would run in real time.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        try {
            FoundPasswordActivity_ screen = Robolectric.buildActivity(FoundPasswordActivity_.class).setup().get();
            // With the mobile field empty the code button starts disabled; typing a mobile enables
            // it.
            assertFalse(screen.findViewById(R.id.foundpwd_tv_getvercode).isEnabled());
            type(screen, R.id.foundpwd_et_mobile, "13800000002");
            assertTrue(screen.findViewById(R.id.foundpwd_tv_getvercode).isEnabled());
            // A six-digit code is still refused here, because no code has been sent to this mobile
            // yet.
            type(screen, R.id.foundpwd_et_vercode, "123456");
            screen.findViewById(R.id.foundpwd_next_step).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(screen.getString(R.string.error_vercode_error), text(screen, R.id.foundpwd_tv_vercodeerror));
            screen.findViewById(R.id.foundpwd_tv_getvercode).performClick();
            // Expected label at 60 seconds, built from the same format resource the screen uses,
            // so a wording change doesn't break the test.
            String sixty = screen.getString(R.string.format_text_re_get_ver_code, 60);
            Wait.until(() -> {
                // triggerActions runs only work already due at the current virtual time and does
                // not move the clock, so the countdown can start at 60 once the send completes.
                clock.triggerActions();
                return sixty.equals(text(screen, R.id.foundpwd_tv_getvercode));
            });
            assertFalse(screen.findViewById(R.id.foundpwd_tv_getvercode).isEnabled());
            // One virtual second later the label must read 59.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            assertEquals(screen.getString(R.string.format_text_re_get_ver_code, 59), text(screen, R.id.foundpwd_tv_getvercode));
            for (int second = 2; second <= 60; second++) { // one tick at a time, as the main thread takes them
                clock.advanceTimeBy(1, TimeUnit.SECONDS);
                ShadowLooper.idleMainLooper();
            }
            // After 60 virtual seconds in total (1 plus 59 single steps) the countdown ends: the
            // label returns to the plain get-code text and the button is enabled again.
            assertEquals(screen.getString(R.string.text_get_vercode), text(screen, R.id.foundpwd_tv_getvercode));
            assertTrue(screen.findViewById(R.id.foundpwd_tv_getvercode).isEnabled());

            // A code was sent by now, so this refusal comes from a mismatch with the stored code
            // rather than from a missing one.
            type(screen, R.id.foundpwd_et_vercode, "abcdef");
            screen.findViewById(R.id.foundpwd_next_step).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(screen.getString(R.string.error_vercode_error), text(screen, R.id.foundpwd_tv_vercodeerror));
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            // Restores RxJava's default hooks even when an assertion failed, so the test clock
            // doesn't leak into other tests.
            RxJavaHooks.reset();
        }
    }
}
