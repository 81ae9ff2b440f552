/*
 * Builds and wires TypeFragment's view. onCreate registers this object with its own notifier,
 * onCreateView keeps or inflates the content view, and onViewCreated fires the notifier.
 * onViewChanged then looks up the web view, the no-network panel and the progress layout, and
 * hooks the panel's click to onNoNetClick. onDestroyView drops all those references again, so the
 * fields are null outside the view's lifetime.
 */
package com.torvofen.app.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torvofen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_type, binds TypeFragment's view fields and wires the retry
 * click of the no-network panel. Instantiate this class rather than the base.
 */
public final class TypeFragment_
        extends TypeFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registerOnViewChangedListener in init_ register with this
        // fragment's notifier; the previous notifier is put back afterwards, so other code sees no
        // change.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so lookups give null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class wins; fragment_type is inflated only when that returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_type, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        webView = null;
        noNetLayout = null;
        progressLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so findViewById in onViewChanged can resolve the ids.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = ((WebView) hasViews.findViewById(R.id.type_webview));
        noNetLayout = ((RelativeLayout) hasViews.findViewById(R.id.type_rl_nonet));
        progressLayout = ((LinearLayout) hasViews.findViewById(R.id.type_ll_progress));
        // If the layout lacks the panel, no click handler is set.
        if (noNetLayout != null) {
            noNetLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TypeFragment_.this.onNoNetClick(view);
                }
            });
        }
    }

}
