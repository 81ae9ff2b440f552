/*
 * Binds MeFragment's view fields to the fragment_me layout over the fragment lifecycle. onCreate
 * registers this instance with its own OnViewChangedNotifier. onCreateView keeps the root view in
 * contentView_. onViewCreated fires that notifier, which calls onViewChanged to look each field up
 * through this class's findViewById. onDestroyView clears the root and every bound field, so all
 * of them are null between onDestroyView and the next onViewCreated.
 */
package com.torvofen.app.fragment.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds MeFragment's view fields. Instantiate this class rather than the base, whose
 * view fields otherwise stay null.
 */
public final class MeFragment_
        extends MeFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current. This instance's notifier is
        // therefore installed first, and the previous one is put back after super.onCreate, so an
        // outer registration in progress is left as it was.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so a lookup at those
        // times returns null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A null from the base means it builds no view of its own. The layout is inflated with
        // attachToRoot false because the fragment manager adds the returned root to container
        // itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_me, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        headerLayout = null;
        avatarView = null;
        nickNameText = null;
        messageLayout = null;
        messageDot = null;
        orderLayout = null;
        couponLayout = null;
        followWxLayout = null;
        settingLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs only after super.onViewCreated has returned, so the view fields are still
        // unassigned while that call runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every lookup goes through findViewById above into contentView_. An id missing from the
        // layout leaves the field null, and a view of another type makes the cast throw
        // ClassCastException.
        headerLayout = hasViews.findViewById(R.id.rl_me_header);
        avatarView = ((SimpleDraweeView) hasViews.findViewById(R.id.sdv_me_avatar));
        nickNameText = ((TextView) hasViews.findViewById(R.id.tv_me_nickname));
        messageLayout = hasViews.findViewById(R.id.rl_me_message);
        messageDot = hasViews.findViewById(R.id.v_me_message_dot);
        orderLayout = hasViews.findViewById(R.id.rl_me_order);
        couponLayout = hasViews.findViewById(R.id.rl_me_coupon);
        followWxLayout = hasViews.findViewById(R.id.rl_me_follow_wx);
        settingLayout = hasViews.findViewById(R.id.rl_me_setting);
    }

}
