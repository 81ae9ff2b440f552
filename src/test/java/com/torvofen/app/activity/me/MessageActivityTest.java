/*
 * Checks which tab the message center opens on, depending on the answer read time stored as a
 * millisecond string in the kjs_sp preferences. The test controls that time before opening the
 * screen through the me page, then reads the pager position, the tab underlines, the unread dot
 * and the stored time.
 */
package com.torvofen.app.activity.me;

import static com.torvofen.app.MessageTestSupport.WITH_NOTICES;
import static com.torvofen.app.MessageTestSupport.openFromMePage;
import static com.torvofen.app.Wait.settle;
import static com.torvofen.app.MessageTestSupport.signIn;
import static com.torvofen.app.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.torvofen.app.R;
import com.torvofen.app.fragment.me.NotificationFragment_;
import com.torvofen.app.fragment.me.TecherQAFragment_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * This is the preferences file where the activity reads and writes question_read_time.
     */
    private static SharedPreferences kjsSp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("kjs_sp", Context.MODE_PRIVATE);
    }

    /** J33 and the switch: answers newer than the last read time open the answers tab and store a new read time. */
    @Test
    public void unreadAnswersSwitchToAnswersTabAndStoreReadTime() {
        signIn(WITH_NOTICES);
        // The clock is taken before the activity opens, so a stored read time at or after it
        // proves the write happened while the screen was opening.
        long before = System.currentTimeMillis();
        MessageActivity_ activity = openFromMePage(R.id.rl_me_message, MessageActivity_.class);

        assertEquals("消息", activity.titleText.getText().toString());
        // Fragment order fixes the pager indices: 0 is answers and 1 is notices.
        assertTrue(activity.fragments.get(0) instanceof TecherQAFragment_);
        assertTrue(activity.fragments.get(1) instanceof NotificationFragment_);

        until(() -> activity.viewPager.getCurrentItem() == 0);
        assertEquals(View.VISIBLE, activity.teacherTabLine.getVisibility());
        assertEquals(View.GONE, activity.notificationTabLine.getVisibility());
        assertTrue(Long.parseLong(kjsSp().getString("question_read_time", "0")) >= before);
    }

    /** Answers all read before: the center stays on notices and the unread dot goes. */
    @Test
    public void readAnswersKeepNoticesTabAndHideDot() {
        signIn(WITH_NOTICES);
        // Storing the current time means no answer can be newer. commit() writes synchronously,
        // before the activity reads the value.
        kjsSp().edit().putString("question_read_time", "" + System.currentTimeMillis()).commit();
        MessageActivity_ activity = openFromMePage(R.id.rl_me_message, MessageActivity_.class);

        assertEquals(1, activity.viewPager.getCurrentItem());
        until(() -> activity.teacherDot.getVisibility() == View.GONE);
        // The test waits past the point where a delayed tab switch would land, so the check below
        // proves the pager stayed on notices rather than catching it too early.
        settle(700);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.notificationTabLine.getVisibility());

        activity.teacherTab.performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.teacherTabLine.getVisibility());
    }
}
