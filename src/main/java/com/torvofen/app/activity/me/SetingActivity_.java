/*
 * Subclass that binds SetingActivity's view fields by resource id. onCreate installs its own
 * OnViewChangedNotifier and registers itself as listener before the parent's onCreate runs, then
 * restores the previous notifier. Each setContentView overload calls the parent and then notifies,
 * which makes onViewChanged fill the fields from the new layout.
 */
package com.torvofen.app.activity.me;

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

public final class SetingActivity_
    extends SetingActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_ so the registration in init_ goes to this instance's notifier;
        // restoring afterwards leaves the shared static notifier as it was.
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
        // Notifying after super ensures the layout is attached before the lookups in onViewChanged
        // run.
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
        // Each lookup yields null if the id is missing from the current layout, and the cast
        // throws if the view has another type.
        backLayout = ((LinearLayout) hasViews.findViewById(R.id.action_bar_back));
        titleText = ((TextView) hasViews.findViewById(R.id.bar_title));
        downloadWifiCheckBox = ((CheckBox) hasViews.findViewById(R.id.cb_download_wifi));
        seeWifiCheckBox = ((CheckBox) hasViews.findViewById(R.id.cb_see_wifi));
        clearCacheLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_clear));
        aboutLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_about));
        quitText = ((TextView) hasViews.findViewById(R.id.tv_quit));
        cacheSizeText = ((TextView) hasViews.findViewById(R.id.tv_cache_size));
    }

}
