/*
 * Lets the user put together a study plan and makes the result the current plan. initData asks the
 * presenter for the plan categories, which come back through showPlanList; position taps and
 * industry taps update the selection and the choice text. onCreateClick starts a chain of
 * callbacks: createPlan, then onPlanCreated calls setCurrentPlan, then onCurrentPlanSet stores the
 * id, posts PlanCurrentBean and leaves. Whether leaving opens the main screen depends on
 * isFirstAddStuPlan, which the generated subclass sets from the extra.
 */
package com.torvofen.app.activity.customstuplan;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.activity.MainActivity_;
import com.torvofen.app.activity.customstuplan.presenter.PlanPresenter;
import com.torvofen.app.adapter.IndustryAdapter;
import com.torvofen.app.adapter.JobCategoryAdapter;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.bean.IndustryBean;
import com.torvofen.app.bean.ListPlanItemBean;
import com.torvofen.app.bean.PlanCurrentBean;
import com.torvofen.app.bean.PositionBean;
import com.torvofen.app.bean.User;
import com.torvofen.app.user.UserManager;
import com.torvofen.app.util.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Custom study plan: the plan categories with their positions come from the server; the user
 * picks a position and, where the category has them, an industry, and the plan made from that
 * choice becomes the current plan. Reached from the splash (extra "key_is_first_add_stu_plan"
 * absent), it then goes on to the main screen; otherwise it just closes.
 */
public class CustomStuPlanActivity extends BaseActivity implements PlanContract.View {

    /**
     * Defaults to true, so a launch without the extra counts as coming from the splash;
     * MainActivity passes false.
     */
    boolean isFirstAddStuPlan = true;

    LinearLayout backLayout;
    TextView titleText;
    ListView categoryList;
    LinearLayout choiceLayout;
    TextView choiceText;
    GridView industryGrid;
    TextView tipText;
    Button createButton;

    private PlanPresenter presenter;
    private JobCategoryAdapter categoryAdapter;
    private IndustryAdapter industryAdapter;
    /**
     * Current selection; selectedIndustry is only non-null after a position has been chosen,
     * because choosePosition clears it.
     */
    private PositionBean selectedPosition;
    private IndustryBean selectedIndustry;

    @Override
    public void initView() {
        setContentView(R.layout.activity_custom_stu_plan);
    }

    @Override
    protected void initPresenter() {
        presenter = new PlanPresenter(this, this);
    }

    @Override
    public void initViews() {
        titleText.setText(R.string.custom_plan_title);
        categoryAdapter = new JobCategoryAdapter(this);
        categoryList.setAdapter(categoryAdapter);
        industryAdapter = new IndustryAdapter(this);
        industryGrid.setAdapter(industryAdapter);
    }

    @Override
    protected void initData() {
        // The categories arrive later through showPlanList; an error message can arrive through
        // showTip.
        presenter.loadPlans(this);
    }

    @Override
    public void initListeners() {
        // Position taps come through the adapter's own listener, since positions sit inside
        // category rows rather than being rows of categoryList.
        categoryAdapter.setOnPositionClickListener(new JobCategoryAdapter.OnPositionClickListener() {
            @Override
            public void onPositionClick(PositionBean bean) {
                choosePosition(bean);
            }
        });
        industryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes into the industries of the currently chosen position, set by
                // choosePosition.
                chooseIndustry(industryAdapter.getIndustry(position));
            }
        });
    }

    /**
     * A new position drops the industry chosen before and offers the position's industries.
     */
    void choosePosition(PositionBean position) {
        selectedPosition = position;
        selectedIndustry = null;
        industryAdapter.setIndustries(position.getIndustryBeens());
        showChoice();
        // Hides any earlier tip and shows the choice panel with the create button's context.
        tipText.setVisibility(View.GONE);
        choiceLayout.setVisibility(View.VISIBLE);
    }

    void chooseIndustry(IndustryBean industry) {
        selectedIndustry = industry;
        showChoice();
    }

    private void showChoice() {
        // Builds "direction · position", with " · industry" added only when one is chosen; for
        // example "A · B" becomes "A · B · C" after picking industry C.
        String choice = selectedPosition.getDirectionDesc() + " · " + selectedPosition.getCategoryDesc();
        if (selectedIndustry != null) {
            choice += " · " + selectedIndustry.getCategoryDesc();
        }
        choiceText.setText(choice);
    }

    /**
     * Creates the plan for the chosen direction and position, and the industry if one is chosen;
     * signed out, it opens sign-in instead.
     */
    void onCreateClick() {
        if (CommonUtil.checkLoggedIn(this)) {
            // An industry id of 0 stands for "none chosen" when the position has no industry
            // selected.
            presenter.createPlan(this, UserManager.getInstance().getUserId(), selectedPosition.getDirectionId(),
                    selectedIndustry == null ? 0 : selectedIndustry.getId(), selectedPosition.getId());
        }
    }

    void onBackClick() {
        leave();
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void leave() {
        // Both back paths and a successful plan set go through here, so the splash flow always
        // ends on the main screen.
        if (isFirstAddStuPlan) {
            startActivity(new Intent(this, MainActivity_.class));
        }
        finish();
    }

    @Override
    public void showPlanList(ArrayList<ListPlanItemBean> plans) {
        // Replaces the categories shown, and with them the positions that can be tapped.
        categoryAdapter.setCategories(plans);
    }

    @Override
    public void showTip(String msg) {
        tipText.setText(msg);
        // The tip stays visible until the next position is chosen.
        tipText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlanCreated(int planId) {
        // A new plan is not current yet; this second request makes it current, and its result
        // arrives through onCurrentPlanSet.
        presenter.setCurrentPlan(this, planId);
    }

    /**
     * The choice is dropped, so the user picks again.
     */
    @Override
    public void onPlanCreateFailed() {
        selectedPosition = null;
        selectedIndustry = null;
        // Hiding the panel matches the cleared selection, so the choice text cannot refer to a
        // position that is no longer selected.
        choiceLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCurrentPlanSet(int planId) {
        User user = UserManager.getInstance().getUser();
        // Stores the id on the cached user before the event is posted, so anything reacting to the
        // event sees the new id.
        user.setPlanId(planId);
        UserManager.getInstance().refreshUser(user);
        // MainActivity reloads its current plan when it receives this event.
        EventBus.getDefault().post(new PlanCurrentBean());
        leave();
    }
}
