/*
 * Adds what CustomStuPlanActivity needs at runtime: it reads the "key_is_first_add_stu_plan" extra
 * into isFirstAddStuPlan and binds the screen's views once the layout is set. Extras are read in
 * init_ before super.onCreate and again on each setIntent call. When the views are bound, click
 * listeners are attached to the back area and the create button, which call onBackClick and
 * onCreateClick.
 */
package com.torvofen.app.activity.customstuplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvofen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Not final: SJNCustomStuPlanActivity_ is the same screen under another name.
 */
public class CustomStuPlanActivity_ extends CustomStuPlanActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key holding a boolean; false means leaving the screen only closes it.
     */
    public static final String IS_FIRST_ADD_STU_PLAN_EXTRA = "key_is_first_add_stu_plan";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to this instance's notifier, and the previous notifier is
        // restored once the base onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so isFirstAddStuPlan is settled before any back or leave
        // path can read it.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A missing key keeps the default true, so only an explicit false stops leave from
            // opening the main screen.
            if (extras_.containsKey(IS_FIRST_ADD_STU_PLAN_EXTRA)) {
                this.isFirstAddStuPlan = extras_.getBoolean(IS_FIRST_ADD_STU_PLAN_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Lets a new intent change the flag for later back presses.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null when its id is missing from the layout, and initViews then fails on
        // titleText, categoryList or industryGrid.
        backLayout = ((LinearLayout) hasViews.findViewById(R.id.action_bar_back));
        titleText = ((TextView) hasViews.findViewById(R.id.bar_title));
        categoryList = ((ListView) hasViews.findViewById(R.id.lv_job_category));
        choiceLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_plan_choice));
        choiceText = ((TextView) hasViews.findViewById(R.id.tv_plan_choice));
        industryGrid = ((GridView) hasViews.findViewById(R.id.gv_industry));
        tipText = ((TextView) hasViews.findViewById(R.id.tv_plan_tip));
        createButton = ((Button) hasViews.findViewById(R.id.btn_create_plan));
        // Click handlers are attached only to views that exist, so a missing button simply has no
        // handler.
        if (backLayout!= null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomStuPlanActivity_.this.onBackClick();
                }
            });
        }
        if (createButton!= null) {
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs onCreateClick directly on every tap, with no check that a position has
                    // been chosen first.
                    CustomStuPlanActivity_.this.onCreateClick();
                }
            });
        }
    }

}
