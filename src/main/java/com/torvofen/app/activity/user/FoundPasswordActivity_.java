/*
 * Binds FoundPasswordActivity's view fields once its layout is set. onCreate installs its own
 * OnViewChangedNotifier and registers itself, then calls super.onCreate and restores the previous
 * notifier. Each setContentView overload then notifies, which runs onViewChanged to look up views
 * by id, attach the back click and call setupViews.
 */
package com.torvofen.app.activity.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvofen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FoundPasswordActivity_ extends FoundPasswordActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle)
    {
        // init_ runs while this notifier is current, so its registration lands on
        // onViewChangedNotifier_. The previous notifier is restored afterwards, leaving other
        // objects unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means findViewById sees the new layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        getCodeButton = (TextView)hasViews.findViewById(R.id.foundpwd_tv_getvercode);
        mobileInput = (EditText)hasViews.findViewById(R.id.foundpwd_et_mobile);
        codeInput = (EditText)hasViews.findViewById(R.id.foundpwd_et_vercode);
        titleText = (TextView)hasViews.findViewById(R.id.bar_title);
        mobileErrorText = (TextView)hasViews.findViewById(R.id.foundpwd_tv_mobileerror);
        codeErrorText = (TextView)hasViews.findViewById(R.id.foundpwd_tv_vercodeerror);
        backLayout = (LinearLayout)hasViews.findViewById(R.id.action_bar_back);
        nextButton = (Button)hasViews.findViewById(R.id.foundpwd_next_step);
        // The back listener is attached only when the layout contains action_bar_back.
        if (backLayout != null)
            backLayout.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    onBackClick(view);
                }

            }
);
        // Runs last because setupViews uses titleText and mobileInput, which are looked up above.
        setupViews();
    }
}
