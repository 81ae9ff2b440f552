/*
 * Adds what MainActivity needs at runtime: it reads the "key_mian_type" extra into mainType and
 * binds the ViewPager when the layout is set. Extras are injected in init_ before super.onCreate,
 * and again whenever setIntent is called, so both the first launch and onNewIntent see the current
 * value. View binding follows the same notifier swap as the other generated activities.
 */
package com.torvofen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torvofen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The class to launch; starting MainActivity directly would leave the pager unbound and mainType
 * unread.
 */
public final class MainActivity_ extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key holding the int index of the page to show first.
     */
    public static final String MAIN_TYPE_EXTRA = "key_mian_type";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so the registration in init_ is attached to it,
        // then restores the earlier one afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so mainType already holds the extra by the time the base
        // activity starts its setup.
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
        // With no extras or no key, mainType keeps its current value (0 on first launch) instead
        // of being reset.
        if (extras_!= null) {
            if (extras_.containsKey(MAIN_TYPE_EXTRA)) {
                this.mainType = extras_.getInt(MAIN_TYPE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads extras on every new intent, which MainActivity.onNewIntent relies on before
        // calling selectPage.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null when the layout has no vp_main, which would make initViews fail when it sets the
        // adapter.
        viewPager = ((ViewPager) hasViews.findViewById(R.id.vp_main));
    }

}
