/*
 * Subclass of AboutUsActivity that binds its views through the AndroidAnnotations view notifier.
 * onCreate installs this instance's notifier as the current one, registers the activity as a
 * listener, runs the parent onCreate, then restores the previous notifier. Any setContentView call
 * therefore triggers onViewChanged, which assigns the parent's view fields and attaches click
 * listeners that route to onItemClick.
 */
package com.torvofen.app.activity.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvofen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutUsActivity_ extends AboutUsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_ so registerOnViewChangedListener attaches to this
        // instance's notifier. Restoring the previous notifier afterwards leaves other components'
        // notifiers as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView overload notifies after inflating, so the fields are bound whichever
     * overload the parent uses.
     */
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
     * The three fields take whatever findViewById returns, while the three clickable rows are
     * null-checked, so a layout lacking one of them simply gets no listener for it.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleText = ((TextView) hasViews.findViewById(R.id.bar_title));
        backLayout = ((LinearLayout) hasViews.findViewById(R.id.action_bar_back));
        versionText = ((TextView) hasViews.findViewById(R.id.tv_version));
        View view_score = hasViews.findViewById(R.id.rl_score);
        View view_version_update = hasViews.findViewById(R.id.rl_version_update);
        View view_service_item = hasViews.findViewById(R.id.tv_service_item);
        if (view_score!= null) {
            view_score.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutUsActivity_.this.onItemClick(view);
                }
            });
        }
        if (view_version_update!= null) {
            view_version_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutUsActivity_.this.onItemClick(view);
                }
            });
        }
        if (view_service_item!= null) {
            view_service_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutUsActivity_.this.onItemClick(view);
                }
            });
        }
    }

}
