/*
 * Tests for the study plan page of the main screen and its study-time and calendar child
 * fragments, whose views are read directly. Most tests create a new user through PlanPages, create
 * a plan on the test server for a direction and position, make it the current plan and sign in
 * before opening StudyPlanFragment_. They then poll until the stage list reaches the expected
 * count, since the plan detail loads asynchronously. Seeded user 1 is only read, for the calendar
 * tests. Started activities come from the application shadow's queue, which tests drain with empty
 * while loops so that the next intent is the one their tap started.
 */
package com.torvofen.app.fragment.studyplan;

import static com.torvofen.app.PlanPages.createPlan;
import static com.torvofen.app.PlanPages.newUser;
import static com.torvofen.app.HomePages.openPage;
import static com.torvofen.app.PlanPages.setCurrentPlan;
import static com.torvofen.app.PlanPages.signIn;
import static com.torvofen.app.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.db.UserDbManager;
import com.torvofen.app.HomePages;
import com.torvofen.app.R;
import com.torvofen.app.activity.customstuplan.CustomStuPlanActivity_;
import com.torvofen.app.activity.stuplan.StuMethodActivity;
import com.torvofen.app.activity.user.LoginActivity_;
import com.torvofen.app.adapter.CalendarDayAdapter;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.cache.CacheUtils;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.SystemUtil;

import de.greenrobot.event.EventBus;
import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StudyPlanFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns null once every started activity has been read.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The plan is created and made current before sign-in and opening, and the method returns only
     * after the stage adapter holds stages rows.
     */
    private StudyPlanFragment openWithPlan(int userId, int directionId, int positionId, int stages) {
        int plan = createPlan(userId, directionId, positionId);
        setCurrentPlan(userId, plan);
        signIn(userId, 0);
        StudyPlanFragment page = openPage(StudyPlanFragment_.class);
        until(() -> page.stepAdapter.getCount() == stages);
        return page;
    }

    @Test
    public void myPlanShowsCurrentPlanWithStagesAndLearnersAndReloadsOnPlanEvent() {
        int userId = newUser();
        StudyPlanFragment page = openWithPlan(userId, 2, 111, 2);
        // A second plan is created but not made current yet; the test switches to it later to
        // check the reload.
        int other = createPlan(userId, 3, 121);

        assertEquals("平面设计·UI设计师", page.titleText.getText().toString());
        assertEquals(View.VISIBLE, page.planLayout.getVisibility());
        assertEquals(View.GONE, page.emptyLayout.getVisibility());
        // The two stages of this plan are courses 4 and 5, and the second has stage number 2.
        assertEquals(4, page.stepAdapter.getCourse(0).getCourseId());
        assertEquals(5, page.stepAdapter.getCourse(1).getCourseId());
        assertEquals(2, page.stepAdapter.getCourse(1).getStageNO());
        int plan = UserManager.getInstance().getUser().getPlanId();
        // The learner total can vary, so only a lower bound is asserted and the expected text is
        // built from the fetched number.
        int learners = ApiClient.getApiService().getLearningPartners(plan, 20).toBlocking().first().getResInfo().getTotalNumber();
        // Waits for the partner list so that the description has been set before it is compared.
        until(() -> page.partnerAdapter.getItemCount() > 0);
        assertTrue(learners >= 2);
        assertEquals("有" + learners + "人正在为达成目标而努力", page.describeText.getText().toString());

        // Changes the current plan on the server, then posts a PlanCurrentBean on the default
        // EventBus; the page reloads on that event, as the stage count falling to the new plan's
        // single stage shows.
        setCurrentPlan(userId, other);
        EventBus.getDefault().post(new PlanCurrentBean());
        until(() -> page.stepAdapter.getCount() == 1);
        assertEquals("职场办公·行政文员", page.titleText.getText().toString());
        assertEquals(other, UserManager.getInstance().getUser().getPlanId());
    }

    @Test
    public void mainScreenPagesSurviveAnyOrderOfSwipesAndThePlanPageShowsItsPlanAgain() {
        StudyPlanFragment page = openWithPlan(newUser(), 2, 111, 2);
        // The main screen's pager; the pages are visited in a mixed order, so each page's views
        // may be torn down and built again.
        ViewPager pager = (ViewPager) HomePages.main.get().findViewById(R.id.vp_main);
        for (int item : new int[] {1, 0, 1, 2, 0, 2}) {
            pager.setCurrentItem(item);
            // Lets each page change finish before the next one.
            ShadowLooper.idleMainLooper();
        }
        // titleText is checked for null because the views may be rebound after the swipes; the
        // poll ends once the plan title is shown again.
        until(() -> page.titleText != null && "平面设计·UI设计师".contentEquals(page.titleText.getText()));
        // The study-time child must show its last lecture again, and the view must be on screen.
        TextView lecture = page.studyTimeFragment.tvLastTimeTitle;
        assertEquals("第1节    界面与工具", lecture.getText().toString());
        assertTrue(lecture.isShown());
    }

    @Test
    public void studyTimeGuideShowsOnTheFirstVisit() {
        StudyPlanFragment page = openWithPlan(newUser(), 2, 111, 2);
        // rlFirstIn is null until the child's views are bound.
        until(() -> page.studyTimeFragment.rlFirstIn != null);
        assertEquals(View.VISIBLE, page.studyTimeFragment.rlFirstIn.getVisibility());
    }

    @Test
    public void addButtonOpensSignInWhenSignedOutAndCustomPlanWhenSignedIn() {
        // With no user signed in, the page shows the empty layout with the add button.
        StudyPlanFragment page = openPage(StudyPlanFragment_.class);
        assertEquals(View.VISIBLE, page.emptyLayout.getVisibility());
        while (nextStarted() != null) ;

        // Earlier starts were drained just above, so the next intent is the one from this tap.
        page.addPlanButton.performClick();
        assertEquals(LoginActivity_.class.getName(), nextStarted().getComponent().getClassName());

        // After sign-in the same button opens the custom plan screen; the lookup defaults the
        // first-add flag to true, so only an explicit false passes.
        signIn(7102, 0);
        page.addPlanButton.performClick();
        Intent custom = nextStarted();
        assertEquals(CustomStuPlanActivity_.class.getName(), custom.getComponent().getClassName());
        assertFalse(custom.getBooleanExtra("key_is_first_add_stu_plan", true));
    }

    @Test
    public void stageLearningMethodOpensMethodPage() {
        StudyPlanFragment page = openWithPlan(newUser(), 2, 111, 2);
        while (nextStarted() != null) ;

        // Builds row 0 with no recycled view.
        View row = page.stepAdapter.getView(0, null, page.lessonList);
        assertEquals("阶段1   Photoshop 入门", ((TextView) row.findViewById(R.id.tv_step)).getText().toString());
        row.findViewById(R.id.tv_study_text).performClick();
        Intent intent = nextStarted();
        assertEquals(StuMethodActivity.class.getName(), intent.getComponent().getClassName());
        // Starts the method page with the intent the row tap produced, so the text it shows
        // depends on what the row put in that intent.
        StuMethodActivity method = Robolectric.buildActivity(StuMethodActivity.class, intent).setup().get();
        assertEquals("跟着视频同步操作软件，每节课后独立完成一张练习图。",
                ((TextView) method.findViewById(R.id.tv_learning_method)).getText().toString());
    }

    @Test
    public void studyTimeShowsCappedMinutesAndMottoAndResumesLectureInVideoPage() {
        // Seeds today's play time as 150 minutes (150 * 60 * 1000 ms), dated now so it counts as
        // today.
        app.getSharedPreferences("video_sp", 0).edit()
                .putLong("playvideoDate", System.currentTimeMillis())
                .putLong("playVideoTime", 150 * 60 * 1000L).commit();
        StudyPlanFragment page = openWithPlan(newUser(), 2, 111, 2);
        StudyTimeFragment time = page.studyTimeFragment;
        until(() -> time.tvLastTimeTitle != null && time.tvLastTimeTitle.getText().length() > 0);

        // 150 minutes is shown as 99, the display cap, and the add marker is visible to show that
        // more was studied.
        assertEquals("99", time.tvStudyTime.getText().toString());
        assertEquals(View.VISIBLE, time.tvStuTimeAdd.getVisibility());
        // The motto is chosen from the uncapped 150 minutes.
        assertEquals(SystemUtil.getStudyMotto(150), time.tvEncourageText.getText().toString());
        assertEquals("第1节    界面与工具", time.tvLastTimeTitle.getText().toString());
        assertEquals("共10分钟", time.tvAllTime.getText().toString());

        while (nextStarted() != null) ;
        time.rlImmediatelyStu.performClick();
        assertEquals(VideoPlayActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The tap stores the video to resume; course 4 is the course of the plan's first stage.
        assertEquals(4, UserDbManager.getInstance().getUserVideoInfo(app).getCourseId());
    }

    /** The seeded user 1 studied today and 1, 2, 5 and 9 days ago (read only here). */
    @Test
    public void calendarLaysOutMonthAndTicksStudiedDaysAndTimePageShowsStreak() {
        signIn(1, 0);
        StudyPlanFragment page = openPage(StudyPlanFragment_.class);
        // Waits until the calendar is cached and its fragment has resumed; the pause and resume
        // that follow make the page read it again.
        until(() -> CacheUtils.get(app).getAsString("study_calendar") != null && page.studyCalendarFragment.isResumed());
        HomePages.main.pause().resume();
        // Study today and on the two days before gives a streak of 3; the gap three and four days
        // ago ends it.
        until(() -> "3".contentEquals(page.studyTimeFragment.tvStudyDay.getText()));

        StudyCalendarFragment calendar = page.studyCalendarFragment;
        LocalDate today = LocalDate.now();
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", calendar.monthText.getText().toString());
        CalendarDayAdapter days = (CalendarDayAdapter) calendar.dateGrid.getAdapter();
        // The grid always has 42 cells, six weeks of seven days.
        assertEquals(42, days.getCount());
        DateTime first = days.getDay(0);
        // date4j numbers weekdays from 1 for Sunday, so the first cell is a Sunday.
        assertEquals(1, (int) first.getWeekDay());
        // java.time numbers Monday 1 to Sunday 7, so modulo 7 gives the number of leading cells
        // from the previous month; e.g. a month that starts on Wednesday (3) has 3 such cells, and
        // one that starts on Sunday (7) has none.
        int lead = LocalDate.of(today.getYear(), today.getMonthValue(), 1).getDayOfWeek().getValue() % 7;
        assertEquals(DateTime.forDateOnly(today.getYear(), today.getMonthValue(), 1), days.getDay(lead));
        // Today is not in the list, so today's cell must show no tick even though user 1 studied
        // today.
        List<LocalDate> ticked = Arrays.asList(today.minusDays(1), today.minusDays(2), today.minusDays(5), today.minusDays(9));
        for (int i = 0; i < days.getCount(); i++) {
            DateTime day = days.getDay(i);
            // The cells are consecutive days counted from the first cell.
            assertEquals(first.plusDays(i), day);
            // Each cell is built fresh, with no recycled view.
            ImageView tick = (ImageView) days.getView(i, null, calendar.dateGrid).findViewById(R.id.iv_choic_day);
            boolean studied = ticked.contains(LocalDate.of(day.getYear(), day.getMonth(), day.getDay()));
            assertEquals("day " + day, studied ? View.VISIBLE : View.GONE, tick.getVisibility());
        }
    }

    /** Seeded user 1 (read only): a day view recycled for an ordinary day of the month loses today's and the grey style. */
    @Test
    public void calendarDayViewRecycledForAnOrdinaryDayLosesTodayAndGreyStyle() {
        signIn(1, 0);
        StudyPlanFragment page = openPage(StudyPlanFragment_.class);
        until(() -> page.studyCalendarFragment.isResumed());
        CalendarDayAdapter days = page.studyCalendarFragment.calendarAdapter;
        GridView grid = page.studyCalendarFragment.dateGrid;
        LocalDate now = LocalDate.now();
        // Both start at 0; the loop keeps the last day of the current month that is not today.
        int today = 0, ordinary = 0;
        for (int i = 0; i < days.getCount(); i++) {
            if (days.getDay(i).equals(DateTime.forDateOnly(now.getYear(), now.getMonthValue(), now.getDayOfMonth()))) {
                today = i;
            } else if (days.getDay(i).getMonth() == now.getMonthValue()) {
                ordinary = i;
            }
        }
        // A freshly built view for that day gives the expected text color.
        TextView fresh = (TextView) days.getView(ordinary, null, grid).findViewById(R.id.tv_day);
        for (int from : new int[] {today, days.getCount() - 1}) { // today, then a day of the next month
            // Builds the ordinary day into a view first made for another cell; the color and
            // background of that cell must not carry over.
            TextView reused = (TextView) days.getView(ordinary, days.getView(from, null, grid), grid).findViewById(R.id.tv_day);
            assertEquals(fresh.getCurrentTextColor(), reused.getCurrentTextColor());
            assertNull(reused.getBackground());
        }
    }

    /** Three stages (position 102, industry 202): a middle row made from the first row's view has the plain shape; header and footer taps open nothing. */
    @Test
    public void middleStageRowHasThePlainShapeAndHeaderAndFooterRowsOpenNothing() {
        int userId = newUser();
        // Created with an industry as well as a position, this plan has three stages.
        setCurrentPlan(userId, ApiClient.getApiService().createPlanWithIndustry(userId, 1, 202, 102).toBlocking().first().getResInfo().getId());
        signIn(userId, 0);
        StudyPlanFragment page = openPage(StudyPlanFragment_.class);
        until(() -> page.stepAdapter.getCount() == 3);

        // Row 1 built into row 0's view must drop the first row's background for the plain shape.
        View middle = page.stepAdapter.getView(1, page.stepAdapter.getView(0, null, page.lessonList), page.lessonList);
        assertEquals(R.drawable.shape_study_time_bg, shadowOf(middle.getBackground()).getCreatedFromResId());

        while (nextStarted() != null) ;
        // List positions 0 and count - 1 are tapped with a null view; the null check after them
        // shows that neither tap started an activity.
        page.lessonList.performItemClick(null, 0, 0);
        page.lessonList.performItemClick(null, page.lessonList.getCount() - 1, 0);
        assertNull(nextStarted());
    }

    @Test
    public void failedDetailRestoresCachedStages() {
        // Plan for direction 1 and position 103: two stages, the first being course 2.
        StudyPlanFragment page = openWithPlan(newUser(), 1, 103, 2);
        // Clears the stages, so that any restored count can only come from the cache.
        page.stepAdapter.setCourses(null);

        // Plan 999999 does not exist on the server; the failure shows the server's message as a
        // toast and puts the earlier stages back.
        page.planPresenter.loadPlanDetail(page, 999999);
        until(() -> page.stepAdapter.getCount() == 2);
        assertEquals("计划不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(2, page.stepAdapter.getCourse(0).getCourseId());
    }
}
