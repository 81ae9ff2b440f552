/*
 * Shows a course list inside an UltimateRecyclerView, binding each course's cover, title and
 * learner count into one row layout while the study progress section is kept hidden. Rows are
 * offset by one when the library's custom header view is set, and onBindViewHolder maps adapter
 * positions back to course indexes accordingly. Courses are added in batches with per-item insert
 * notifications or cleared all at once, and row clicks go to OnCourseClickListener.
 */
package com.torvofen.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.R;
import com.torvofen.app.bean.Course;
import com.torvofen.app.util.UriUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Construction of course list Adapter
 * 课程列表适配器构造
 */
public class CourseListAdapter extends UltimateViewAdapter {

    private Context context;
    /**
     * Backing list created in the constructor and changed in this class only through clearCourses
     * and addCourses.
     */
    private List<Course> courses;
    private OnCourseClickListener listener;

    public CourseListAdapter(Context context) {
        this.context = context;
        this.courses = new ArrayList<Course>();
    }

    @Override
    public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
        return createCourseHolder(parent);
    }

    public UltimateRecyclerviewViewHolder createCourseHolder(ViewGroup parent) {
        // Always passes view type 0, the only case in which CourseViewHolder looks up its views.
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_list, null);
        return new CourseViewHolder(view, 0);
    }

    public Course getCourse(int position) {
        return courses.get(position);
    }

    public void clearCourses() {
        this.courses.clear();
        notifyDataSetChanged();
    }

    public void addCourses(List<Course> courses) {
        // The start index is read before addAll, so each new course is announced at start + i,
        // e.g. 4 existing rows and 2 new courses notify positions 4 and 5.
        int start = getItemCount();
        this.courses.addAll(courses);
        for (int i = 0; i < courses.size(); i++) {
            notifyItemInserted(start + i);
        }
    }

    public void setOnCourseClickListener(OnCourseClickListener listener) {
        this.listener = listener;
    }

    public interface OnCourseClickListener {
        void onCourseClick(View view, int position);
    }

    @Override
    public UltimateRecyclerviewViewHolder newFooterHolder(View v) {
        // Footer and header views supplied by the library are wrapped in plain holders with no
        // binding of their own.
        return new UltimateRecyclerviewViewHolder<>(v);
    }

    @Override
    public UltimateRecyclerviewViewHolder newHeaderHolder(View v) {
        return new UltimateRecyclerviewViewHolder<>(v);
    }

    // The list has no sticky headers: the library's header members have nothing to do.
    @Override
    public long generateHeaderId(int position) {
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new UltimateRecyclerviewViewHolder<>(new View(context));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getAdapterItemCount() {
        // Counts courses only; a null list counts as zero.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Skip positions outside the course list and the header slot, if a header view is set
        if (position >= getItemCount() || (customHeaderView != null ? position > courses.size() : position >= courses.size())
                || (customHeaderView != null && position <= 0)) {
            // Example with 5 courses: with a header set, positions 1 to 5 pass and positions 0 or
            // 6 return here; without one, positions 0 to 4 pass.
            return;
        }
        // Offset of one when customHeaderView is non-null, e.g. position 1 then binds course 0.
        int offset = customHeaderView == null ? 0 : 1;
        final int index = position - offset;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the holder's adapter position at click time rather than the course
                    // index, so with a header set the listener receives the course index plus one.
                    listener.onCourseClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
        Course course = courses.get(index);
        // A null entry leaves the recycled row's previous content and styling in place, though its
        // click listener has already been replaced above.
        if (course != null) {
            ((CourseViewHolder) holder).coverImage.setImageURI(UriUtils.parseUri(course.getCoverUrl()));
            ((CourseViewHolder) holder).titleText.setText(course.getTitle());
            ((CourseViewHolder) holder).peopleNumText.setText(context.getString(R.string.format_text_course_study_people_num, course.getCourseStuNum()));
            ((CourseViewHolder) holder).progressBar.setMax(100);
            course.getProgress();
            ((CourseViewHolder) holder).titleText.setTextColor(context.getResources().getColor(R.color.rh_color16));
            ((CourseViewHolder) holder).progressLayout.setVisibility(View.INVISIBLE);
        }


    }

    class CourseViewHolder extends UltimateRecyclerviewViewHolder {

        SimpleDraweeView coverImage;
        TextView titleText;
        TextView peopleNumText;
        RoundCornerProgressBar progressBar;
        TextView progressText;
        LinearLayout progressLayout;

        public CourseViewHolder(View view, int viewType) {
            super(view);
            // Views are looked up only for type 0; any other type leaves every field null.
            switch (viewType) {
                case 0:
                    coverImage = (SimpleDraweeView) view.findViewById(R.id.course_list_sdv_cover);
                    titleText = (TextView) view.findViewById(R.id.course_list_tv_title);
                    peopleNumText = (TextView) view.findViewById(R.id.course_list_tv_people_num);
                    progressBar = (RoundCornerProgressBar) view.findViewById(R.id.course_list_rcpb_study_progress);
                    progressText = (TextView) view.findViewById(R.id.course_list_tv_study_progress);
                    progressLayout = (LinearLayout) view.findViewById(R.id.course_list_ll_study_progress);
                    break;

            }
        }
    }

}
