/*
 * Binds TecherQAFragment's webView and errorView to the fragment_techer_qa layout. onCreate
 * registers this instance with its own OnViewChangedNotifier, onCreateView records the root, and
 * onViewCreated runs the notifier, which calls onViewChanged to look both views up through this
 * class's findViewById. onDestroyView nulls the root and both fields.
 */
package com.torvofen.app.fragment.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvofen.app.R;
import com.torvofen.app.customview.KJSWebView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds TecherQAFragment's view fields. Instantiate this class rather than the base, whose
 * view fields otherwise stay null.
 */
public final class TecherQAFragment_
        extends TecherQAFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ uses the current notifier, so this instance's
        // notifier is made current around the call and the previous one is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // The root is null until onCreateView and again after onDestroyView, so lookups made then
        // find nothing rather than throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflating happens only when the base supplies no view. attachToRoot is false because the
        // fragment manager attaches the view to container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_techer_qa, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this point the fields stay null until the next onViewCreated binds them again.
        contentView_ = null;
        webView = null;
        errorView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The binding happens after super.onViewCreated, so the fields are still unset while that
        // call runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookups resolve against contentView_. An absent id gives null, and a view of another
        // class fails the cast.
        webView = ((KJSWebView) hasViews.findViewById(R.id.wv_techer_qa));
        errorView = ((TextView) hasViews.findViewById(R.id.tv_techer_qa_error));
    }

}
