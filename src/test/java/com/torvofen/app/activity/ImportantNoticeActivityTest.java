/*
 * Follows one notice from the main screen to its page and checks the records kept in the kjs_sp
 * preferences. The test fetches a notice for WITH_NOTICES straight from the backend to learn its
 * id. It then starts MainActivity_, waits for it to start ImportantNoticeActivity_, builds that
 * screen from the recorded intent and taps its image. Finally it closes the notice screen and
 * starts the main screen again, to show the notice is not offered twice.
 */
package com.torvofen.app.activity;

import static com.torvofen.app.MessageTestSupport.WITH_NOTICES;
import static com.torvofen.app.MessageTestSupport.signIn;
import static com.torvofen.app.Wait.settle;
import static com.torvofen.app.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.torvofen.app.TestKJSApp;
import com.torvofen.app.bean.NoticeBean;
import com.torvofen.app.http.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ImportantNoticeActivityTest {

    /**
     * J36: the main screen of a signed-in user opens the newest notice once; shown is recorded on
     * opening, read only on a tap, which opens the notice's page and closes.
     */
    @Test
    public void mainScreenOpensTheNewestNoticeOnceAndATapReadsIt() {
        signIn(WITH_NOTICES);
        NoticeBean notice = ApiClient.getApiService().getNotices(1, 1, WITH_NOTICES)
                .toBlocking().first().getResInfo().get(0);
        // Searching for the id in quotes keeps id 1 from matching inside "12".
        String key = "\"" + notice.getId() + "\"";
        SharedPreferences kjsSp = RuntimeEnvironment.getApplication().getSharedPreferences("kjs_sp", Context.MODE_PRIVATE);
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // This controller is not kept in HomePages.main, so afterTest does not destroy this main
        // screen.
        Robolectric.buildActivity(MainActivity_.class).setup();
        // The intent may be recorded only after a backend answer, so the test waits for it. peek
        // leaves it queued for the next line.
        until(() -> app.peekNextStartedActivity() != null);
        Intent opened = app.getNextStartedActivity();
        assertEquals(ImportantNoticeActivity_.class.getName(), opened.getComponent().getClassName());
        assertEquals(notice.getId(), ((NoticeBean) opened.getSerializableExtra("key_noticebean")).getId());
        ActivityController<ImportantNoticeActivity_> screen = Robolectric.buildActivity(ImportantNoticeActivity_.class, opened).setup();
        ImportantNoticeActivity_ activity = screen.get();

        assertTrue(ImportantNoticeActivity.isShowing);
        // Opening alone records the id under message_show; the message record does not contain it
        // until the tap.
        assertTrue(kjsSp.getString("message_show", "").contains(key));
        assertFalse(kjsSp.getString("message", "").contains(key));

        activity.noticeImage.performClick();

        assertTrue(kjsSp.getString("message", "").contains(key));
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals("通知", started.getStringExtra("title"));
        assertEquals(TestKJSApp.serverUrl() + "h5/notice_" + notice.getId() + ".html", started.getStringExtra("url"));
        assertTrue(activity.isFinishing());

        // Once the notice screen is destroyed, a second MainActivity_ has only what was recorded
        // in kjs_sp to go on. A second of settling with no new intent shows the notice is not
        // opened again.
        screen.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity_.class).setup();
        settle(1000);
        assertNull(app.getNextStartedActivity());
    }
}
