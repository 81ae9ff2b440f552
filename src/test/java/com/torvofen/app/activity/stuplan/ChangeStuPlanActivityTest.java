/*
 * Tests the plan list screen against the test API server. PlanPages creates plans for a new user,
 * marks one current on the server and signs the user in locally. The list is then opened, and its
 * adapter rows are bound by hand so they can be read or clicked. Switching, deleting and adding
 * are each checked on both the local UserManager user and the server's current plan, and a switch
 * must post one PlanCurrentBean on the default EventBus.
 */
package com.torvofen.app.activity.stuplan;

import static com.torvofen.app.PlanPages.createPlan;
import static com.torvofen.app.PlanPages.currentPlan;
import static com.torvofen.app.PlanPages.newUser;
import static com.torvofen.app.PlanPages.setCurrentPlan;
import static com.torvofen.app.PlanPages.signIn;
import static com.torvofen.app.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.TestKJSApp;
import com.torvofen.app.activity.WebActivityNoTitle_;
import com.torvofen.app.activity.customstuplan.CustomStuPlanActivity_;
import com.torvofen.app.adapter.ChangeStuPlanAdapter;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.http.ApiClient;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.StuPlanPopup;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeStuPlanActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Counts the PlanCurrentBean events the plan page reloads on. */
    public static class PlanEvents {
        int count;

        /**
         * EventBus in the de.greenrobot package finds subscriber methods by the onEvent name, so
         * this method must keep that name and its public access.
         */
        public void onEvent(PlanCurrentBean event) {
            count++;
        }
    }

    /**
     * Plans load asynchronously, so the list is usable only once the adapter holds the expected
     * count.
     */
    private ChangeStuPlanActivity openList(int plans) {
        ChangeStuPlanActivity list = Robolectric.buildActivity(ChangeStuPlanActivity_.class).setup().get();
        until(() -> list.adapter.getItemCount() == plans);
        return list;
    }

    private ChangeStuPlanAdapter.PlanViewHolder bind(ChangeStuPlanActivity list, int position) {
        // Creates and binds a holder outside layout, so any position can be inspected or clicked
        // even if the RecyclerView never laid it out.
        ChangeStuPlanAdapter.PlanViewHolder row = list.adapter.createPlanHolder(list.recyclerView, 0);
        list.adapter.onBindViewHolder(row, position);
        return row;
    }

    private int userPlan() {
        return UserManager.getInstance().getUser().getPlanId();
    }

    @Test
    public void popupOpensListThatMarksCurrentAndMakesLastPlanCurrentWhenNone() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        // The popup's change-plan row must start the list screen.
        new StuPlanPopup().createPopupWindow(host).getContentView().findViewById(R.id.tv_change_plan).performClick();
        assertEquals(ChangeStuPlanActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        int userId = newUser();
        int first = createPlan(userId, 1, 101);
        int last = createPlan(userId, 3, 121);
        // Signing in with plan id 0 leaves the user without a current plan, so the list chooses
        // the last plan and sets it both on the server and locally.
        signIn(userId, 0);
        ChangeStuPlanActivity list = openList(2);
        until(() -> userPlan() == last);

        assertEquals(last, currentPlan(userId));
        // Rows keep creation order, so the first plan is at position 0.
        assertEquals(first, list.adapter.getItem(0).getId());
        ChangeStuPlanAdapter.PlanViewHolder row = bind(list, 1);
        assertEquals("职场办公·行政文员", row.nameText.getText().toString());
        assertTrue(list.adapter.getItem(1).isCheck());
        // The checked row's name is white and the other row's colour differs, which shows that the
        // highlight follows isCheck.
        assertEquals(app.getResources().getColor(R.color.white), row.nameText.getCurrentTextColor());
        assertFalse(bind(list, 0).nameText.getCurrentTextColor() == row.nameText.getCurrentTextColor());
    }

    @Test
    public void tapSwitchesCurrentPlanAndTellsPlanPage() {
        int userId = newUser();
        int first = createPlan(userId, 1, 101);
        int second = createPlan(userId, 3, 121);
        setCurrentPlan(userId, first);
        signIn(userId, first);
        ChangeStuPlanActivity list = openList(2);
        PlanEvents events = new PlanEvents();
        // The counter is registered on the default bus and unregistered in finally, so it never
        // outlives this test even if an assertion fails.
        EventBus.getDefault().register(events);
        try {
            bind(list, 1).itemView.performClick();
            until(() -> userPlan() == second);
            assertEquals("已经切换成职场办公·行政文员学习计划。", ShadowToast.getTextOfLatestToast());
            assertEquals(second, currentPlan(userId));
            // Exactly one event means the switch tells the plan page only once.
            assertEquals(1, events.count);
            assertTrue(list.adapter.getItem(1).isCheck());
            assertFalse(list.adapter.getItem(0).isCheck());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    private void deleteConfirmed(ChangeStuPlanActivity list, int position) {
        bind(list, position).deleteButton.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除学习计划？", ((TextView) confirm.findViewById(R.id.easy_dialog_title_text_view)).getText().toString());
        confirm.findViewById(R.id.easy_dialog_positive_btn).performClick();
        // Idling the main looper runs the work posted by the dialog's click before the test waits
        // on results.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deletingCurrentPlanAfterConfirmClearsItAndNextPlanBecomesCurrent() {
        int userId = newUser();
        int first = createPlan(userId, 1, 101);
        int second = createPlan(userId, 3, 121);
        setCurrentPlan(userId, second);
        signIn(userId, second);
        ChangeStuPlanActivity list = openList(2);

        // Deleting the current plan at position 1 leaves one row and moves the current plan to the
        // remaining one, both locally and on the server.
        deleteConfirmed(list, 1);
        until(() -> list.adapter.getItemCount() == 1 && userPlan() == first);
        assertEquals(first, currentPlan(userId));
        assertEquals(1, ApiClient.getApiService().getUserPlans(userId, 1, 99).toBlocking().first().getResInfo().size());

        // Deleting the last plan closes the list and leaves current plan id 0 both locally and on
        // the server.
        deleteConfirmed(list, 0);
        until(list::isFinishing);
        assertEquals(0, currentPlan(userId));
        assertEquals(0, userPlan());
    }

    @Test
    public void addOpensCustomPlanBelowLimitAndLimitDialogAtLimit() {
        int userId = newUser();
        int first = createPlan(userId, 1, 101);
        createPlan(userId, 3, 121);
        setCurrentPlan(userId, first);
        signIn(userId, first);
        ChangeStuPlanActivity list = openList(2);
        while (shadowOf(app).getNextStartedActivity() != null) ;

        // Intents recorded earlier were drained just above, so the next started intent is the one
        // from the add button.
        list.addButton.performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent custom = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomStuPlanActivity_.class.getName(), custom.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so false can only come from an extra the list
        // set. The custom screen therefore opens as a later addition, not a first one.
        assertFalse(custom.getBooleanExtra("key_is_first_add_stu_plan", true));

        // With a third plan on the server, add shows the limit dialog and starts nothing.
        createPlan(userId, 2, 111);
        list.addButton.performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof com.torvofen.app.customview.AlertDialog);
        assertEquals("已超过定制计划上线", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_title_text_view)).getText().toString());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** The seeded user 1 has the completed plan 1 (read only here; a current plan id keeps the list from choosing one). */
    @Test
    public void finishBadgeOpensCompletedPlanReport() {
        signIn(1, 1);
        ChangeStuPlanActivity list = Robolectric.buildActivity(ChangeStuPlanActivity_.class).setup().get();
        until(() -> list.adapter.getItemCount() > 0);
        int done = -1;
        for (int i = 0; i < list.adapter.getItemCount(); i++) {
            View badge = bind(list, i).finishIcon;
            // The finish badge is visible exactly for rows whose state is true.
            assertEquals(list.adapter.getItem(i).isState() ? View.VISIBLE : View.GONE, badge.getVisibility());
            // Remembers the row of plan 1 so its badge can be clicked below.
            if (list.adapter.getItem(i).getId() == 1) {
                done = i;
            }
        }
        while (shadowOf(app).getNextStartedActivity() != null) ;

        // The drain above leaves only the intent started by this badge click.
        bind(list, done).finishIcon.performClick();
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivityNoTitle_.class.getName(), report.getComponent().getClassName());
        // The report URL carries the user and plan ids, and the page served for it must list the
        // completed plan's course at 100%.
        assertEquals(ApiClient.getH5Url() + "plan_completed.html?userId=1&planId=1", report.getStringExtra("url"));
        assertTrue(TestKJSApp.served(report.getStringExtra("url"))
                .contains("<h1>财务会计·出纳</h1><ul><li>出纳实务入门 已学100%"));
    }
}
