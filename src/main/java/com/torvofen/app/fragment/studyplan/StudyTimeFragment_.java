/*
 * Binds StudyTimeFragment's view fields to the fragment_study_time layout and clears them when the
 * view is destroyed. onCreate registers this fragment as a listener on its own
 * OnViewChangedNotifier. onViewCreated then fires that notifier, and onViewChanged looks up each
 * field by id through findViewById, which reads from the stored content view.
 */
package com.torvofen.app.fragment.studyplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvofen.app.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudyTimeFragment_
        extends StudyTimeFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so the registration there lands on this
        // fragment's notifier, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no content view, so every lookup
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the base class supplies no view of its own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_study_time, container,
                    false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the fields drops references to the destroyed views. It also makes the null
        // checks in showFirstInGuide, showLecture and updateLectureIds skip drawing until
        // onViewChanged binds them again.
        contentView_ = null;
        tvStudyTime = null;
        tvStudyDay = null;
        tvAllTime = null;
        tvLastTimeTitle = null;
        tvImmediatelyStu = null;
        tvEncourageText = null;
        rlFirstIn = null;
        ivCloseFirst = null;
        rlImmediatelyStu = null;
        tvStuTimeAdd = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base class's onViewCreated, so the fields are bound only from this point
        // on.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvStudyTime = ((TextView) hasViews.findViewById(R.id.tv_stu_time));
        tvStudyDay = ((TextView) hasViews.findViewById(R.id.tv_stu_day));
        tvAllTime = ((TextView) hasViews.findViewById(R.id.tv_all_time));
        tvLastTimeTitle = ((TextView) hasViews.findViewById(R.id.tv_last_time_title));
        tvImmediatelyStu = ((TextView) hasViews.findViewById(R.id.tv_immediately_stu));
        tvEncourageText = ((TextView) hasViews.findViewById(R.id.tv_encourage_text));
        rlFirstIn = ((RelativeLayout) hasViews.findViewById(R.id.rl_first_in));
        ivCloseFirst = ((ImageView) hasViews.findViewById(R.id.iv_close_first));
        rlImmediatelyStu = ((RelativeLayout) hasViews.findViewById(R.id.rl_immediately_stu));
        tvStuTimeAdd = ((TextView) hasViews.findViewById(R.id.tv_stu_time_add));
    }

}
