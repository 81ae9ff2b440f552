/*
 * Tests CourseListActivity_ against the seeded courses. It opens the screen through the activity's
 * own intent builders and reads the list through the CourseListAdapter and the RecyclerView inside
 * the recyclerView wrapper. The helpers return a built screen, its adapter, and the next intent
 * the application started, which is how taps that open other screens are checked. Each test waits
 * with until for the expected count, and uses settle where the point is that nothing more arrives.
 */
package com.torvofen.app.activity;

import static com.torvofen.app.Wait.settle;
import static com.torvofen.app.HomePages.signIn;
import static com.torvofen.app.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.TestKJSApp;
import com.torvofen.app.activity.me.PayWebActivty_;
import com.torvofen.app.adapter.CourseListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The course list against the backend stand-in (seed.json "courses"). */
@RunWith(RobolectricTestRunner.class)
public class CourseListActivityTest {

    private static CourseListActivity_ open(Intent intent) {
        return Robolectric.buildActivity(CourseListActivity_.class, intent).setup().get();
    }

    private static CourseListAdapter courses(CourseListActivity activity) {
        return (CourseListAdapter) activity.recyclerView.getAdapter();
    }

    private static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** J19, signed out: an industry's courses with their learners; a course opens its video page. */
    @Test
    public void industryListShowsItsCoursesAndOpensOneInTheVideoPage() {
        Application app = RuntimeEnvironment.getApplication();
        CourseListActivity_ activity = open(CourseListActivity.intentForIndustry(app, 201, 1));
        // The second condition also waits for row 0 to be bound, because an item in the adapter
        // does not yet mean there is a laid-out view holder the test can read and click.
        until(() -> courses(activity).getAdapterItemCount() == 1
                && activity.recyclerView.mRecyclerView.findViewHolderForAdapterPosition(0) != null);

        assertEquals("课程列表", activity.titleText.getText().toString());
        View row = activity.recyclerView.mRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("会计基础与账务处理", ((TextView) row.findViewById(R.id.course_list_tv_title)).getText().toString());
        assertEquals("960人在学", ((TextView) row.findViewById(R.id.course_list_tv_people_num)).getText().toString());
        row.performClick();

        // Only the package is checked, so any screen of the video module passes.
        assertTrue(nextStarted().getComponent().getClassName().startsWith("com.evdanix.video."));
    }

    /** J19, signed in, and J20: a position's courses; the VIP bar of a user who is not VIP opens the pay page. */
    @Test
    public void signedInPositionListAndVipBarOpensThePayPage() {
        // HomePages.signIn only writes the local user; no account for 6603 is made on the backend.
        signIn(6603, 0, null);
        CourseListActivity_ activity = open(CourseListActivity.intentForPosition(RuntimeEnvironment.getApplication(), 101, 1));
        until(() -> courses(activity).getAdapterItemCount() == 1);
        assertEquals("出纳实务入门", courses(activity).getCourse(0).getTitle());

        assertEquals(View.VISIBLE, activity.openVipText.getVisibility());
        activity.openVipText.performClick();
        Intent pay = nextStarted();
        assertEquals(PayWebActivty_.class.getName(), pay.getComponent().getClassName());
        assertEquals("开通会员", pay.getStringExtra("title"));
        // The expected URL is built from serverUrl, so it holds whatever port the backend got;
        // userId and client follow as query parameters.
        assertEquals(TestKJSApp.serverUrl() + "h5/vip_open.html?userId=6603&client=1", pay.getStringExtra("url"));
    }

    /** J19 rule: load more past the last page adds nothing and shows no "no course"; retry starts again at page 1. */
    @Test
    public void loadMoreEndsAfterTheLastPageAndRetryStartsAgainAtPageOne() throws Exception {
        CourseListActivity_ activity = open(CourseListActivity.intentForPosition(RuntimeEnvironment.getApplication(), 102, 1));
        // Two courses arrive first; settle then gives the list time to ask for a further page,
        // which must add nothing.
        until(() -> courses(activity).getAdapterItemCount() == 2);
        settle(1000);
        // A pageIndex of 2 means the list asked once for the page after the one that held both
        // courses, and then stopped.
        assertEquals(2, lastPage(activity));
        assertEquals(2, courses(activity).getAdapterItemCount());
        // An empty page past the end must not switch the list into its no-course state.
        assertEquals(View.GONE, activity.noCourseLayout.getVisibility());

        // The no-network layout's tap is the retry. Because it reloads from page 1, the count
        // stays 2 instead of becoming 4, and pageIndex comes back to 2.
        activity.noNetLayout.performClick();
        until(() -> courses(activity).getAdapterItemCount() == 2);
        settle(1000);
        assertEquals(2, lastPage(activity));
        assertEquals(2, courses(activity).getAdapterItemCount());
    }

    /** The page the list asked for last (the list shows the whole list, so it asks for one page past it once). */
    private static int lastPage(CourseListActivity activity) throws ReflectiveOperationException {
        // getDeclaredField is called on CourseListActivity because the field is declared there,
        // not on the generated CourseListActivity_.
        java.lang.reflect.Field pageIndex = CourseListActivity.class.getDeclaredField("pageIndex");
        pageIndex.setAccessible(true);
        return pageIndex.getInt(activity);
    }


    /** J19 rule: a list flag other than 0 (industry) or 1 (position) shows "no course". */
    @Test
    public void listFlagOtherThanIndustryOrPositionShowsNoCourse() {
        Intent intent = CourseListActivity.intentForPosition(RuntimeEnvironment.getApplication(), 101, 1)
                .putExtra("courseListIntentFlag", 2);
        CourseListActivity_ activity = open(intent);
        // Nothing should load, so there is no condition to wait on; 500 ms lets any request that
        // did start come back.
        settle(500);

        assertEquals(View.VISIBLE, activity.noCourseLayout.getVisibility());
        assertEquals(0, courses(activity).getAdapterItemCount());
    }
}
