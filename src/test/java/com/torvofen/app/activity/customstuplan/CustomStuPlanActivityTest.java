/*
 * Drives the custom study plan screen under Robolectric against the test API server. A user is
 * signed in by id, the screen is built from an intent and the test waits for the job categories to
 * load. It then picks a job and, optionally, an industry, and presses create. Each test then
 * checks where the screen went and what UserManager and the server hold afterwards.
 */
package com.torvofen.app.activity.customstuplan;

import static com.torvofen.app.PlanPages.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.Wait;
import com.torvofen.app.activity.MainActivity_;
import com.torvofen.app.activity.WelcomeActivity;
import com.torvofen.app.activity.user.LoginActivity_;
import com.torvofen.app.bean.User;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CustomStuPlanActivityTest {

    /**
     * Signs in a User that carries only an id. With fromSplash the first-add extra is left out, so
     * the screen keeps its own default. Otherwise the extra is set to false, and the tests below
     * show that a successful create then finishes without starting another screen.
     */
    private static CustomStuPlanActivity_ open(int userId, boolean fromSplash) throws Exception {
        User user = new User();
        user.setId(userId);
        UserManager.getInstance().login(user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomStuPlanActivity_.class);
        if (!fromSplash) {
            intent.putExtra("key_is_first_add_stu_plan", false);
        }
        return show(intent);
    }

    public static CustomStuPlanActivity_ show(Intent intent) {
        // setup() runs create, start and resume. Categories arrive asynchronously, so the screen
        // is returned only once at least three rows exist, because create() is also called with
        // category index 2.
        CustomStuPlanActivity_ screen = Robolectric.buildActivity(CustomStuPlanActivity_.class, intent).setup().get();
        ListView categories = (ListView) screen.findViewById(R.id.lv_job_category);
        Wait.until(() -> categories.getAdapter().getCount() >= 3);
        return screen;
    }

    /** Picks the position of the category's row in the list, then the industry (-1: none), and creates the plan. */
    public static void create(CustomStuPlanActivity_ screen, int category, int position, int industry) {
        ListView categories = (ListView) screen.findViewById(R.id.lv_job_category);
        // getView with a null convertView inflates a fresh row for that category instead of
        // reading an on-screen child, so the category need not be laid out. Clicking its job grid
        // at the given position selects that job.
        View row = categories.getAdapter().getView(category, null, categories);
        ((GridView) row.findViewById(R.id.gv_job)).performItemClick(null, position, position);
        // Selecting a job must reveal the plan choice panel, which holds the industry grid and the
        // create button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_plan_choice).getVisibility());
        if (industry >= 0) {
            ((GridView) screen.findViewById(R.id.gv_industry)).performItemClick(null, industry, industry);
        }
        screen.findViewById(R.id.btn_create_plan).performClick();
    }

    @Test
    public void planCreatedFromTheSplashBecomesCurrentAndTheMainScreenFollows() throws Exception {
        int userId = newUser();
        CustomStuPlanActivity_ screen = open(userId, true);
        create(screen, 0, 1, 0);
        Wait.until(screen::isFinishing);
        assertEquals(MainActivity_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        int planId = UserManager.getInstance().getUser().getPlanId();
        assertTrue(planId > 0);
        assertEquals(planId, ApiClient.getApiService().getCurrentPlan(userId).toBlocking().single().getResInfo().getId());
    }

    @Test
    public void signedOutTheFirstLaunchPlanOpensSignInInsteadOfCreatingIt() {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The splash starts its next screen only after a delay, so the main looper is advanced two
        // seconds. The intent it started is then shown as the custom plan screen, with nobody
        // signed in.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        CustomStuPlanActivity_ screen = show(shadowOf(splash).getNextStartedActivity());
        create(screen, 0, 1, 0);
        assertEquals(LoginActivity_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyAndDuplicatePlansShowTheirTipAndDropTheChoice() throws Exception {
        int userId = newUser();
        CustomStuPlanActivity_ screen = open(userId, false);
        TextView tip = (TextView) screen.findViewById(R.id.tv_plan_tip);
        // Category 2, job 1 with no industry yields a plan with no content: the tip appears and
        // the choice panel is hidden so the user starts over on the same screen.
        create(screen, 2, 1, -1);
        Wait.until(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("该计划暂无内容!请重新制定计划！", tip.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_plan_choice).getVisibility());
        // A valid pick then finishes the screen, and because the extra was false nothing else is
        // started.
        create(screen, 0, 0, -1);
        Wait.until(screen::isFinishing);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Reopening for the same user and creating the same plan again gives the duplicate tip,
        // and this time the screen stays open.
        CustomStuPlanActivity_ again = open(userId, false);
        TextView againTip = (TextView) again.findViewById(R.id.tv_plan_tip);
        create(again, 0, 0, -1);
        Wait.until(() -> againTip.getVisibility() == View.VISIBLE);
        assertEquals("创建计划重复！请重新制定计划！", againTip.getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.ll_plan_choice).getVisibility());
        assertFalse(again.isFinishing());
    }
}
