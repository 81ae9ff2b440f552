/*
 * Binds CourseListActivity's view fields and its retry click. onCreate installs this instance's
 * OnViewChangedNotifier, registers the activity with it in init_, runs the parent onCreate, and
 * then restores the earlier notifier. When initView calls setContentView, the overrides here fire
 * the notifier, which calls onViewChanged to look each view up by id and attach the retry
 * listener.
 */
package com.torvofen.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvofen.app.R;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseListActivity_
    extends CourseListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives this activity as its listener in init_ and is fired after each setContentView.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so the
        // swap must happen before init_ and is undone only after super.onCreate.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView variant notifies after setting the content, so onViewChanged finds
        // the new views.
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // An id the layout lacks leaves its field null.
        titleText = ((TextView) finder.findViewById(R.id.bar_title));
        backButton = ((LinearLayout) finder.findViewById(R.id.action_bar_back));
        helloText = ((TextView) finder.findViewById(R.id.course_list_tv_hello));
        recyclerView = ((UltimateRecyclerView) finder.findViewById(R.id.course_list_recycler));
        openVipText = ((TextView) finder.findViewById(R.id.course_list_tv_open_vip));
        noCourseLayout = ((RelativeLayout) finder.findViewById(R.id.course_list_rl_nocourse));
        noNetLayout = ((RelativeLayout) finder.findViewById(R.id.course_rl_nonet));
        // The retry click is wired only when the layout contains the no-network view.
        if (noNetLayout != null) {
            noNetLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseListActivity_.this.onRetryClick(view);
                }

            }
            );
        }
    }

}
