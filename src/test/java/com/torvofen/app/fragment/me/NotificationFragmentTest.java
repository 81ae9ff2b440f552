/*
 * Tests for the notices tab of MessageActivity_, reached by tapping the message row of the 我的 page
 * as a signed-in user. openNotices finds that tab's fragment among the activity's fragments, and
 * item reads adapter rows so the tests can check paging and the newest-first order by create time.
 * WITH_NOTICES is the user with more than one page of notices, and WITHOUT_NOTICES has none.
 * Opening a notice is checked in three places: the started WebActivity_ intent, the local read
 * list in shared preferences, and the server's notice list.
 */
package com.torvofen.app.fragment.me;

import static com.torvofen.app.MessageTestSupport.WITHOUT_NOTICES;
import static com.torvofen.app.MessageTestSupport.WITH_NOTICES;
import static com.torvofen.app.Wait.settle;
import static com.torvofen.app.MessageTestSupport.openFromMePage;
import static com.torvofen.app.MessageTestSupport.signIn;
import static com.torvofen.app.TestKJSApp.served;
import static com.torvofen.app.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torvofen.app.R;
import com.torvofen.app.TestKJSApp;
import com.torvofen.app.activity.WebActivity_;
import com.torvofen.app.activity.me.MessageActivity_;
import com.torvofen.app.bean.NoticeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    /**
     * Fails the test when the tab was not created, so later steps never work on a null fragment.
     */
    private static NotificationFragment_ openNotices() {
        MessageActivity_ activity = openFromMePage(R.id.rl_me_message, MessageActivity_.class);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationFragment_) {
                return (NotificationFragment_) fragment;
            }
        }
        throw new AssertionError("no notices page");
    }

    /**
     * The adapter hands back plain objects, so each row is cast to NoticeBean.
     */
    private static NoticeBean item(NotificationFragment fragment, int position) {
        return (NoticeBean) fragment.adapter.getItem(position);
    }

    /** J35: the first page newest first; scrolling to the end appends the next; an empty later page changes nothing. */
    @Test
    public void pagesOfNoticesLoadMoreAtTheEnd() {
        signIn(WITH_NOTICES);
        NotificationFragment_ fragment = openNotices();

        // The first page fills PAGE_SIZE rows; the later indices (last row at 9, 12 rows after one
        // more page) rest on a page size of 10.
        until(() -> fragment.adapter.getItemCount() == NotificationFragment.PAGE_SIZE);
        assertEquals("新课程预约开启", item(fragment, 0).getTitle());
        assertTrue(item(fragment, 0).getCreateTime() > item(fragment, 9).getCreateTime());

        // Reaching the last row loads the next page, which adds two older notices after the first
        // ten.
        fragment.recyclerView.scrollToPosition(9);
        until(() -> fragment.adapter.getItemCount() == 12);
        assertEquals("新学期课程上线", item(fragment, 11).getTitle());
        // Newest-first order holds across the page boundary.
        assertTrue(item(fragment, 9).getCreateTime() > item(fragment, 10).getCreateTime());

        fragment.recyclerView.scrollToPosition(11);
        // An empty page brings no change to poll for, so the test waits a fixed time and then
        // checks that the count is unchanged.
        settle(700);
        assertEquals(12, fragment.adapter.getItemCount());
        // An empty later page must not swap in the empty view.
        assertEquals(View.GONE, fragment.emptyView.getVisibility());
        assertEquals(View.VISIBLE, fragment.recyclerView.getVisibility());
    }

    @Test
    public void emptyFirstPageShowsEmptyView() {
        signIn(WITHOUT_NOTICES);
        NotificationFragment_ fragment = openNotices();

        until(() -> fragment.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.recyclerView.getVisibility());
        assertEquals(0, fragment.adapter.getItemCount());
    }

    /** Opening a notice: read on the server and in kjs_sp "message", its page in WebActivity_. */
    @Test
    public void openingNoticeMarksItReadAndShowsIt() {
        signIn(WITH_NOTICES);
        NotificationFragment_ fragment = openNotices();
        // Waits until row 0 is bound, so its item view exists to be tapped.
        until(() -> fragment.recyclerView.findViewHolderForAdapterPosition(0) != null);
        int id = item(fragment, 0).getId();

        fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity_.class.getName(), started.getComponent().getClassName());
        // Each notice has its own H5 page, named after its id.
        assertEquals(TestKJSApp.serverUrl() + "h5/notice_" + id + ".html", started.getStringExtra("url"));
        assertTrue(served(started.getStringExtra("url"))
                .contains("<h1>新课程预约开启</h1><p>新一期课程开放预约，预约后开课时会通知你。</p>"));
        // The read ids are kept as one string under "message" in kjs_sp, each id in double quotes;
        // looking for the quoted id keeps, e.g., id 1 from matching inside 12.
        String read = RuntimeEnvironment.getApplication().getSharedPreferences("kjs_sp", Context.MODE_PRIVATE)
                .getString("message", "");
        assertTrue(read, read.contains("\"" + id + "\""));
        // the newest notice alone, with the stand-in's read flag
        until(() -> newestNoticeOnServer().contains("\"id\":" + id + ",")
                && newestNoticeOnServer().contains("\"read\":true"));
    }

    /**
     * Page 1 with size 1 for the notice user, so the response holds only the newest notice and its
     * read flag.
     */
    private static String newestNoticeOnServer() {
        return served(TestKJSApp.serverUrl() + "notice/list?page=1&size=1&userId=" + WITH_NOTICES);
    }
}
