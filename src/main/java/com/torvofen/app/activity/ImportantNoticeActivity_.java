/*
 * Binds the notice screen's close and image views into the fields of ImportantNoticeActivity as
 * soon as a layout is set on the activity. Before the base onCreate runs, onCreate makes this
 * instance's notifier the current one and registers the activity with it. Each setContentView then
 * tells the notifier, which calls onViewChanged to look the views up. The fields stay null until
 * the first setContentView call.
 */
package com.torvofen.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the view fields of ImportantNoticeActivity when the layout is set.
 */
public final class ImportantNoticeActivity_ extends ImportantNoticeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; onViewChanged runs only through this object, never through another
     * activity's notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this instance's notifier rather than on
        // whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so registrations made elsewhere after this point are not
        // attached to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier made current in onCreate, which is why init_ must run
        // between the two replaceNotifier calls.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding happens only after the layout is inflated; notifying earlier would find no views
        // and leave the fields null.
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
        // A view id that is missing from the layout leaves its field null rather than failing
        // here.
        closeImage = ((SimpleDraweeView) hasViews.findViewById(R.id.iv_notice_close));
        noticeImage = ((SimpleDraweeView) hasViews.findViewById(R.id.iv_notice_image));
    }

}
