/*
 * Exercises the sign-in screen in Robolectric: password sign-in, per-field validation, and the
 * path where an account with no profile is completed on PrefectInfoActivity and later signs in
 * directly. JUnit creates a new instance for each test, so each test gets a fresh LoginActivity_
 * from the field initializer, and the helpers type into that screen and read its labels. Results
 * are checked through UserManager's singleton and its preference file, and through the
 * started-activity records that Robolectric's shadows keep.
 */
package com.torvofen.app.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.Wait;
import com.torvofen.app.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Created, started and resumed when the test instance is made, so every test method begins on
     * a ready screen.
     */
    private final LoginActivity_ screen = Robolectric.buildActivity(LoginActivity_.class).setup().get();

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Fills both fields and presses login. Validation messages appear in the error labels straight
     * away, while results that need the server are awaited by the callers.
     */
    private void signIn(String mobile, String password) {
        type(R.id.login_et_mobile, mobile);
        type(R.id.login_et_password, password);
        screen.findViewById(R.id.login_bt_login).performClick();
    }

    @Test
    public void signInWithMobileAndPasswordSavesTheUserAndCloses() throws Exception {
        // A known mobile with a wrong password must fail: the test waits for the server's error
        // toast, then checks that no user was stored and the screen stays open.
        signIn("13800000001", "wrong1");
        Wait.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(screen.isFinishing());

        // Same screen, right password; the screen finishes only after a successful sign-in.
        signIn("13800000001", "123456");
        Wait.until(screen::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
        // The backend holds id 1 for this mobile; RecommendFragmentTest relies on the same id when
        // it asks for user 1's current plan.
        assertEquals(1, UserManager.getInstance().getUserId());
        // The sign-in must also persist: the login flag and a stored user string containing the
        // mobile are written to UserManager's preference file.
        SharedPreferences stored = screen.getSharedPreferences(UserManager.prefFile, 0);
        assertTrue(stored.getBoolean(UserManager.loginKey, false));
        assertTrue(stored.getString(UserManager.userKey, "").contains("13800000001"));
    }

    @Test
    public void eachInputIsCheckedBeforeSigningIn() {
        // With both fields empty the login button starts disabled.
        assertFalse(screen.findViewById(R.id.login_bt_login).isEnabled());
        // Each call checks one rule, in order: empty mobile, then a ten-digit mobile, then a valid
        // mobile with an empty password, then a five-character password.
        signIn("", "123456");
        assertEquals(screen.getString(R.string.text_mobile_null), text(R.id.login_tv_mobile_error));
        signIn("1380000000", "123456");
        assertEquals(screen.getString(R.string.text_mobile_invalid), text(R.id.login_tv_mobile_error));
        signIn("13800000001", "");
        // Once the mobile passes, its error label must be cleared, so an earlier message doesn't
        // linger.
        assertEquals("", text(R.id.login_tv_mobile_error));
        assertEquals(screen.getString(R.string.text_pwd_null), text(R.id.login_tv_password_error));
        signIn("13800000001", "12345");
        assertEquals(screen.getString(R.string.text_pwd_invalid), text(R.id.login_tv_password_error));
        // None of the invalid attempts may sign the user in.
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void unknownAccountsCompleteThroughTheProfileScreenAndThenSignInDirectly() throws Exception {
        // The mobile-login link with an account that has no profile opens PrefectInfoActivity for
        // a result with request code 1, passing the mobile as the nick name.
        type(R.id.login_et_mobile, "13900000000");
        screen.findViewById(R.id.login_tv_mobile_login).performClick();
        // The start happens after an asynchronous step, so the test waits by peeking, which leaves
        // the record in place for getNextStartedActivityForResult to take.
        Wait.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult profile = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PrefectInfoActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(1, profile.requestCode);
        assertEquals("13900000000", profile.intent.getStringExtra(PrefectInfoActivity.EXTRA_NICK_NAME));

        // The QQ link takes the same route: it passes its login type and the third-party user id,
        // qq-guest here.
        screen.findViewById(R.id.login_tv_qq).performClick();
        Wait.until(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        profile = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PrefectInfoActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(LoginActivity.TYPE_QQ, profile.intent.getIntExtra(PrefectInfoActivity.EXTRA_TYPE, 0));
        assertEquals("qq-guest", profile.intent.getStringExtra(PrefectInfoActivity.EXTRA_USER_ID));

        // The profile is completed on the screen built from the QQ intent, so the saved account is
        // linked to that QQ id, as the second sign-in below relies on.
        PrefectInfoActivity info = Robolectric.buildActivity(PrefectInfoActivity.class, profile.intent).setup().get();
        ((EditText) info.findViewById(R.id.prefect_et_mobile)).setText("13900000001");
        info.findViewById(R.id.prefect_tv_get_captcha).performClick();
        // Waits for the send-success toast, then reads the code from the same preference key
        // format the found-password flow uses.
        Wait.until(() -> info.getString(R.string.text_captcha_send_success).equals(ShadowToast.getTextOfLatestToast()));
        String code = info.getSharedPreferences("kjs_vercode_sp", 0).getString("13900000001vercode_add_key", null);
        ((EditText) info.findViewById(R.id.prefect_et_captcha)).setText(code);
        ((EditText) info.findViewById(R.id.prefect_et_password)).setText("654321");
        info.findViewById(R.id.prefect_bt_save).performClick();
        Wait.until(info::isFinishing);
        // Robolectric doesn't deliver results between screens, so the profile screen's result code
        // is handed to the login screen by hand; the login screen then signs in and finishes.
        shadowOf(screen).receiveResult(profile.intent, shadowOf(info).getResultCode(), null);
        Wait.until(screen::isFinishing);
        int userId = UserManager.getInstance().getUserId();
        assertEquals("13900000001", UserManager.getInstance().getUser().getMobile());
        // The nick name is the QQ one, not the mobile first passed as EXTRA_NICK_NAME.
        assertEquals("QQ用户", UserManager.getInstance().getUser().getNickName());

        // After signing out, a fresh login screen's QQ link must find the completed account: it
        // finishes without opening the profile screen and restores the same user id.
        UserManager.getInstance().logout(info);
        LoginActivity_ again = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        again.findViewById(R.id.login_tv_qq).performClick();
        Wait.until(again::isFinishing);
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertEquals(userId, UserManager.getInstance().getUserId());
        assertTrue(UserManager.getInstance().isLoggedIn());
    }
}
