/*
 * Tests for the 我的 page of the main screen, signed out and signed in. opens taps a row inside the
 * fragment's view and returns the class name of the activity that tap started, so each assertion
 * pairs one row with one screen. The signed-in test polls until the asynchronously loaded nickname
 * and unread dot appear. It reuses the same server calls the page makes to learn the expected
 * nickname and the newest notice id.
 */
package com.torvofen.app.fragment.me;

import static com.torvofen.app.HomePages.openPage;
import static com.torvofen.app.MessageTestSupport.WITH_NOTICES;
import static com.torvofen.app.MessageTestSupport.signIn;
import static com.torvofen.app.Wait.until;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.torvofen.app.HomePages;
import com.torvofen.app.R;
import com.torvofen.app.activity.me.CouponActivty_;
import com.torvofen.app.activity.me.FollowWxActivoty_;
import com.torvofen.app.activity.me.MessageActivity_;
import com.torvofen.app.activity.me.OrderActivty_;
import com.torvofen.app.activity.me.SetingActivity_;
import com.torvofen.app.activity.user.LoginActivity_;
import com.torvofen.app.activity.user.PrefectInfoActivity;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.util.MessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The main screen's page 3 (我的). */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /**
     * Assumes the tap starts exactly one activity; a row that starts nothing yields null here and
     * the chained call fails with a NullPointerException.
     */
    private static String opens(MeFragment page, int rowId) {
        page.getView().findViewById(rowId).performClick();
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** Signed out the header is the sign-in entry, and so are the user's own rows; WeChat and settings open. */
    @Test
    public void signedOutHeaderAndOwnRowsOpenSignIn() {
        MeFragment page = openPage(MeFragment_.class);

        assertEquals("登录/注册", page.nickNameText.getText().toString());
        // The header and the message, order and coupon rows all need a signed-in user, so each one
        // routes to sign-in.
        for (int row : new int[]{R.id.rl_me_header, R.id.rl_me_message, R.id.rl_me_order, R.id.rl_me_coupon}) {
            assertEquals(LoginActivity_.class.getName(), opens(page, row));
        }
        assertEquals(FollowWxActivoty_.class.getName(), opens(page, R.id.rl_me_follow_wx));
        assertEquals(SetingActivity_.class.getName(), opens(page, R.id.rl_me_setting));
    }

    /** Signed in: the header names the user and opens the profile, each row its screen; the dot marks an unread newest notice. */
    @Test
    public void signedInRowsOpenTheirScreensAndTheDotFollowsTheNewestNotice() {
        signIn(WITH_NOTICES);
        MeFragment page = openPage(MeFragment_.class);
        // The expected nickname is fetched from the same test server the page uses, so the
        // assertion does not hard-code the seeded name.
        String nickName = ApiClient.getApiService().getUserDetail(WITH_NOTICES).toBlocking().first().getResInfo().getNickName();

        // The user detail loads asynchronously; until polls until the header shows it.
        until(() -> nickName.equals(page.nickNameText.getText().toString()));
        assertEquals(PrefectInfoActivity.class.getName(), opens(page, R.id.rl_me_header));
        assertEquals(MessageActivity_.class.getName(), opens(page, R.id.rl_me_message));
        assertEquals(OrderActivty_.class.getName(), opens(page, R.id.rl_me_order));
        assertEquals(CouponActivty_.class.getName(), opens(page, R.id.rl_me_coupon));

        // The dot shows while the newest notice is not recorded as read.
        until(() -> page.messageDot.getVisibility() == View.VISIBLE);
        // Page 1 with size 1 returns only the newest notice.
        int newest = ApiClient.getApiService().getNotices(1, 1, WITH_NOTICES).toBlocking().first().getResInfo().get(0).getId();
        // Records the id as read locally, as a string; the pause and resume that follow make the
        // page check again, after which the dot hides.
        MessageManager.saveReadMessage(page.getContext(), newest + "");
        HomePages.main.pause().resume();
        until(() -> page.messageDot.getVisibility() == View.GONE);
    }
}
