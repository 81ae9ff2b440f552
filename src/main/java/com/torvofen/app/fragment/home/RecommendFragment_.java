/*
 * Extends RecommendFragment to bind its view fields to layout ids and to hook up the change-batch
 * click. onCreate makes this instance's notifier the current one while init_ registers the
 * fragment as a listener, then puts the previous notifier back. onCreateView keeps the root view
 * in rootView, inflating fragment_recommend when the superclass supplies none. onViewCreated then
 * fires the notifier, which calls onViewChanged to look up each field through findViewById.
 * onDestroyView clears rootView and every bound field so that none of them outlives the view.
 */
package com.torvofen.app.fragment.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.R;
import com.torvofen.app.customview.BarrageLinearLayout;
import com.torvofen.app.customview.KJSScrollView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecommendFragment_
    extends RecommendFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the inflated layout and the only place findViewById searches; it is null before
     * onCreateView and after onDestroyView.
     */
    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with whichever notifier is current, so this swap has to happen before
        // init_ and be undone after super.onCreate, which leaves any outer notifier unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before the view exists or after it is destroyed this returns null instead of searching,
        // so lookups made in onViewChanged at that time leave their fields null.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A view built by the superclass takes priority; only a null result falls back to
        // inflating fragment_recommend, which is not attached to container because the fragment
        // manager attaches the returned view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references after super.onDestroyView lets the old views be collected
        // while the fragment instance may live on; onViewChanged assigns them all again on the
        // next onViewCreated.
        rootView = null;
        randomCourseList = null;
        barrageLayout = null;
        carouselRecycler = null;
        carouselIndexLayout = null;
        barrageSwitch = null;
        changeBatchButton = null;
        fastPlan1Text = null;
        fastPlan2Text = null;
        fastPlan3Text = null;
        fastPlan1Line = null;
        fastPlan2Line = null;
        goCreateImage = null;
        fastPlanLayout = null;
        fastPlanContainer = null;
        goPlanLayout = null;
        goPlanName = null;
        goPlanImage = null;
        scrollView = null;
        noNetLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields are bound only here, after super.onViewCreated returns, so code running inside
        // the superclass' onViewCreated still sees them unset.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the view type the layout declares for that id; an id that is absent
        // from the layout leaves its field null.
        randomCourseList = ((RecyclerView) hasViews.findViewById(R.id.home_recycler_randomcourse));
        barrageLayout = ((BarrageLinearLayout) hasViews.findViewById(R.id.home_barragel_barrage));
        carouselRecycler = ((RecyclerView) hasViews.findViewById(R.id.home_recycler_carousel));
        carouselIndexLayout = ((LinearLayout) hasViews.findViewById(R.id.home_ll_carouselindex));
        barrageSwitch = ((CheckBox) hasViews.findViewById(R.id.home_cb_barrage_switch));
        changeBatchButton = ((TextView) hasViews.findViewById(R.id.home_tv_huanyipi));
        fastPlan1Text = ((TextView) hasViews.findViewById(R.id.home_tv_fastplan1));
        fastPlan2Text = ((TextView) hasViews.findViewById(R.id.home_tv_fastplan2));
        fastPlan3Text = ((TextView) hasViews.findViewById(R.id.home_tv_fastplan3));
        fastPlan1Line = hasViews.findViewById(R.id.home_line_fastplan1);
        fastPlan2Line = hasViews.findViewById(R.id.home_line_fastplan2);
        goCreateImage = ((SimpleDraweeView) hasViews.findViewById(R.id.home_sdv_gocreate));
        fastPlanLayout = ((LinearLayout) hasViews.findViewById(R.id.home_ll_fastplan));
        fastPlanContainer = ((RelativeLayout) hasViews.findViewById(R.id.home_rl_fastplan));
        goPlanLayout = ((RelativeLayout) hasViews.findViewById(R.id.home_rl_goplan));
        goPlanName = ((TextView) hasViews.findViewById(R.id.home_tv_goplan_name));
        goPlanImage = ((SimpleDraweeView) hasViews.findViewById(R.id.home_sdv_goplanpage));
        scrollView = ((KJSScrollView) hasViews.findViewById(R.id.home_kjssv));
        noNetLayout = ((RelativeLayout) hasViews.findViewById(R.id.home_rl_nonet));
        // The listener is attached only when the layout contains the button; a tap forwards to the
        // superclass' onChangeBatchClick.
        if (changeBatchButton != null) {
            changeBatchButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RecommendFragment_.this.onChangeBatchClick();
                }
            });
        }
    }

}
