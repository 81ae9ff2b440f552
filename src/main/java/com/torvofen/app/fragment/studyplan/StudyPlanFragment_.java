/*
 * Subclass that inflates fragment_study_plan and binds StudyPlanFragment's view fields by id.
 * onCreate installs its own OnViewChangedNotifier only while init_ registers this fragment, then
 * restores the previous one. onViewCreated fires that notifier, so onViewChanged assigns the
 * fields once the view exists, and onDestroyView clears them together with the root.
 */
package com.torvofen.app.fragment.studyplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvofen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudyPlanFragment_
    extends com.torvofen.app.fragment.studyplan.StudyPlanFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier around init_ keeps the registration on this fragment's own
        // notifier, separate from any listeners already on the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root, so lookups return null
        // instead of failing.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The parent's view is kept when it supplies one; otherwise the layout is inflated without
        // attaching, since the fragment manager attaches it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_study_plan, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView, so the parent's EventBus unregister runs first and no
        // old views are held until the next onViewChanged.
        rootView = null;
        lessonList = null;
        moreButton = null;
        planLayout = null;
        emptyLayout = null;
        addPlanButton = null;
        titleText = null;
        progressLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lessonList = ((ListView) hasViews.findViewById(R.id.lv_step));
        moreButton = ((ImageView) hasViews.findViewById(R.id.iv_more));
        planLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_stu_plan));
        emptyLayout = ((RelativeLayout) hasViews.findViewById(R.id.rl_empty));
        addPlanButton = ((Button) hasViews.findViewById(R.id.btn_add_plan));
        titleText = ((TextView) hasViews.findViewById(R.id.tv_title));
        progressLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_progress));
    }

}
