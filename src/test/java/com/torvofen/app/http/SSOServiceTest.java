package com.torvofen.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.activity.user.LoginActivity_;
import com.torvofen.app.activity.user.OfflineActivity_;
import com.torvofen.app.bean.User;
import com.torvofen.app.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SSOServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent check(String action) {
        User user = new User();
        user.setId(2);
        UserManager.getInstance().login(user);
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void endedSessionOpensTheOfflineScreen() {
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        try {
            Robolectric.buildService(SSOService.class).create().startCommand(0, 1);
            ApiService api = ApiClient.getApiService();
            api.loginDuia("13800000002").toBlocking().single();
            assertNull(check("sso_check_session"));

            api.logout("2").toBlocking().single();
            Intent offline = null;
            for (String action : new String[]{"sso_check_session", "sso_logout", ConnectivityManager.CONNECTIVITY_ACTION}) {
                offline = check(action);
                assertEquals(OfflineActivity_.class.getName(), offline.getComponent().getClassName());
                assertEquals("", offline.getStringExtra("offline_content_key"));
            }
            OfflineActivity_ screen = Robolectric.buildActivity(OfflineActivity_.class, offline).setup().get();
            assertEquals(app.getString(R.string.account_offline_default),
                    ((TextView) screen.findViewById(R.id.offline_tv_content)).getText().toString());
            assertFalse(UserManager.getInstance().isLoggedIn());
            screen.findViewById(R.id.offline_bt_relogin).performClick();
            assertEquals(LoginActivity_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        } finally {
            RxJavaHooks.reset();
        }
    }
}
