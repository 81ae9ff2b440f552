/*
 * Fills CouponActivty's title, back bar, web view and error text fields from the layout whenever a
 * content view is set. onCreate swaps in this screen's own view-change notifier and registers the
 * screen on it. It then runs the parent's onCreate and restores the previous notifier, so the
 * registration lands on this screen's notifier. Each setContentView overload calls the parent
 * first and then notifies, so the fields are bound as soon as the views exist.
 */
package com.torvofen.app.activity.me;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.customview.KJSWebView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the view fields of CouponActivty when the layout is set.
 */
public final class CouponActivty_ extends CouponActivty
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current, and it is restored once the
        // parent's onCreate returns.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A layout without one of these ids leaves that field null, and a view of another type
        // throws ClassCastException.
        titleText = ((TextView) hasViews.findViewById(R.id.bar_title));
        backLayout = ((LinearLayout) hasViews.findViewById(R.id.action_bar_back));
        webView = ((KJSWebView) hasViews.findViewById(R.id.wv_coupon));
        errorText = ((TextView) hasViews.findViewById(R.id.tv_coupon_error));
    }

}
