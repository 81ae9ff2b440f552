/*
 * Checks what application start-up does with a stored user. SignedInApp writes a signed-in user to
 * the USER preferences before KJSApp's onCreate runs. The first test expects UserManager restored
 * from those values and the video module's UserDbManager given the same id and VIP flag. The
 * second test runs with the default TestKJSApp and nothing stored, and expects an empty,
 * signed-out user and no video record.
 */
package com.torvofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.db.UserDbManager;
import com.torvofen.app.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class KJSAppStartTest {

    /** Writes a signed-in VIP user to the USER preferences before the application starts. */
    public static class SignedInApp extends TestKJSApp {
        @Override
        public void onCreate() {
            // commit writes synchronously, so the values are in place before super.onCreate starts
            // up.
            getSharedPreferences("USER", MODE_PRIVATE).edit()
                    .putString("USER", "{\"id\":42,\"nickName\":\"小明\",\"vipInfo\":{\"isVip\":true}}")
                    .putInt("USER_ID", 42)
                    .putBoolean("USER_LOGIN", true)
                    .commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = SignedInApp.class)
    public void signedInStartRestoresUserAndHandsItToVideoModule() {
        UserManager users = UserManager.getInstance();
        assertTrue(users.isLoggedIn());
        assertEquals(42, users.getUserId());
        assertEquals("小明", users.getUser().getNickName());
        assertTrue(users.getUser().getVipInfo().isVip());

        // The video module keeps its own user record, so an id of 42 and a true VIP flag here show
        // that start-up passed the restored user on.
        UserVideoInfo record = UserDbManager.getInstance().getUserVideoInfo(RuntimeEnvironment.getApplication());
        assertEquals(42, record.getUserId());
        assertTrue(record.isVipUser());
    }

    @Test
    public void signedOutStartLeavesEmptyUser() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KJSApp);
        UserManager users = UserManager.getInstance();
        assertFalse(users.isLoggedIn());
        assertEquals(0, users.getUserId());
        assertNull(users.getUser().getNickName());
        // With no stored user the video module has no record at all, rather than a record with id
        // 0.
        assertNull(UserDbManager.getInstance().getUserVideoInfo(RuntimeEnvironment.getApplication()));
    }
}
