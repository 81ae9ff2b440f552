/*
 * Generated subclass that binds MessageActivity's view fields through AndroidAnnotations. onCreate
 * temporarily installs this instance's notifier so init_ can register the activity as a listener,
 * runs the parent onCreate, then restores the prior notifier. Each setContentView overload
 * notifies after inflating, which calls onViewChanged to assign the fields.
 */
package com.torvofen.app.activity.me;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvofen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageActivity_ extends MessageActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must happen before init_ and the parent onCreate, so the parent's
        // setContentView reaches this notifier.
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

    /**
     * Only assigns fields and attaches no listeners; MessageActivity wires its own clicks in
     * initListener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        backLayout = ((LinearLayout) hasViews.findViewById(R.id.action_bar_back));
        titleText = ((TextView) hasViews.findViewById(R.id.bar_title));
        teacherTab = ((RelativeLayout) hasViews.findViewById(R.id.rl_techer_qa));
        notificationTab = ((RelativeLayout) hasViews.findViewById(R.id.rl_notification));
        teacherTabText = ((TextView) hasViews.findViewById(R.id.tv_teacher_qa_text));
        teacherTabLine = hasViews.findViewById(R.id.v_teacher_qa_line);
        notificationTabText = ((TextView) hasViews.findViewById(R.id.tv_notification_text));
        notificationTabLine = hasViews.findViewById(R.id.v_notification_line);
        viewPager = ((ViewPager) hasViews.findViewById(R.id.vp_message));
        teacherDot = hasViews.findViewById(R.id.v_teacher_dot);
    }

}
