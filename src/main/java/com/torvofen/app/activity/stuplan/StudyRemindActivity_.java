/*
 * Binds StudyRemindActivity's back bar, title, the remind and remind-time rows, the remind switch
 * and the time text once a layout is set. init_ runs while this screen's notifier is the current
 * one, so the registration targets it. The notifier calls onViewChanged after each setContentView
 * overload, once the parent has installed the layout. No listeners are attached here.
 */
package com.torvofen.app.activity.stuplan;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvofen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the view fields of StudyRemindActivity when its layout is set.
 */
public final class StudyRemindActivity_
    extends StudyRemindActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The earlier notifier is restored after the parent's onCreate, so only this screen's
        // layout calls trigger its binding.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The parent call comes first so the lookups search the new layout.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        backLayout = ((LinearLayout) hasViews.findViewById(R.id.action_bar_back));
        titleView = ((TextView) hasViews.findViewById(R.id.bar_title));
        remindLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_remind));
        timeLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_remind_time));
        // remindSwitch is declared as a CheckBox, so the view at R.id.cb_remind must be a CheckBox
        // or a subclass, or the cast throws.
        remindSwitch = ((CheckBox) hasViews.findViewById(R.id.cb_remind));
        timeText = ((TextView) hasViews.findViewById(R.id.tv_remind_time));
    }

}
