/*
 * List adapter for study-stage rows. Each row shows a cover, the stage number and title, the
 * lecture count and study days, a progress bar when the percentage is above zero, and a link that
 * opens StuMethodActivity with that stage's learning method. setCourses replaces the whole list
 * and refreshes the view. getView reuses rows through a holder stored as the row's tag and picks a
 * background by position.
 */
package com.torvofen.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.R;
import com.torvofen.app.activity.stuplan.StuMethodActivity;
import com.torvofen.app.bean.CoursesBean;
import com.torvofen.app.util.Logger;

import java.util.ArrayList;

public class CourseStepAdapter extends BaseAdapter {

    /**
     * Null until setCourses is called; getCount then reports 0.
     */
    private ArrayList<CoursesBean> courses = null;
    private Activity activity;

    public CourseStepAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to it show only after another
     * refresh.
     */
    public void setCourses(
            ArrayList<CoursesBean> courses) {
        this.courses = courses;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    /**
     * Returns null when no list is set; a position outside the list throws from ArrayList.get.
     */
    public CoursesBean getCourse(int position) {
        return courses == null ? null : courses.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCourse(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so a row's id changes when rows shift.
        return courses == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CoursesBean course = getCourse(position);
        CourseStepHolder holder = null;
        // A new row inflates item_study_step with no parent and stores its looked-up views in a
        // holder set as the tag; a recycled row takes that holder back.
        if (convertView == null) {
            holder = new CourseStepHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_study_step, null);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_layout);
            holder.lineView = convertView.findViewById(R.id.v_line);
            holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_layout);
            holder.stepText = (TextView) convertView.findViewById(R.id.tv_step);
            holder.progressBar = (RoundCornerProgressBar) convertView.findViewById(R.id.progress);
            holder.classCountText = (TextView) convertView.findViewById(R.id.tv_all_class);
            holder.dayCountText = (TextView) convertView.findViewById(R.id.tv_all_day);
            holder.studyText = (TextView) convertView.findViewById(R.id.tv_study_text);
            holder.percentText = (TextView) convertView.findViewById(R.id.tv_percent);
            convertView.setTag(holder);
        } else {
            holder = (CourseStepHolder)convertView.getTag();
        }

        // Each row starts from the layout's shape_study_time_bg, so a recycled row keeps no top or
        // bottom shape. The later checks overwrite it: the first row gets the top shape, the last
        // row the bottom shape, and a list of one row shape_study_time_bg instead of both.
        holder.rootLayout.setBackgroundResource(R.drawable.shape_study_time_bg);
        if (position==0){
            holder.rootLayout.setBackgroundResource(R.drawable.shape_item_step_top_bg);
        }

        // The divider is hidden on the last row and shown on every other, set on each bind because
        // rows are recycled.
        if (position==courses.size()-1){
            holder.rootLayout.setBackgroundResource(R.drawable.shape_item_step_bottom_bg);
            holder.lineView.setVisibility(View.GONE);
        }else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        if (courses.size()==1){
            holder.rootLayout.setBackgroundResource(R.drawable.shape_study_time_bg);
        }

        holder.coverImage.setImageURI(course.getCoverUrl());
        holder.stepText.setText("阶段"+course.getStageNO()+"   "+course.getCourseTitle());

        // Example: 40 shows "40%" and a bar at 40 with the title in rh_color27; 0 or less greys
        // the title and makes both INVISIBLE, so they keep their space.
        if (course.getPercentage() > 0){
            holder.stepText.setTextColor(activity.getResources().getColor(R.color.rh_color27));
            holder.percentText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.percentText.setText(course.getPercentage()+"%");
            holder.progressBar.setProgress(course.getPercentage());
        }else {
            holder.stepText.setTextColor(activity.getResources().getColor(R.color.c_666666));
            holder.percentText.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        }
        holder.classCountText.setText("共"+course.getLectureNO()+"节");
        holder.dayCountText.setText("学习"+course.getStudyDays()+"天");
        // A fresh listener on every bind makes a recycled row open the learning method of the
        // course it now shows.
        holder.studyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, StuMethodActivity.class);
                intent.putExtra("key_learning_method", course.getLearningMethod());
                activity.startActivity(intent);
                // Replaces the default transition with a fade for the opened screen.
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        Logger.log("position", position + "");
        return convertView;
    }

    /**
     * Views looked up once when a row is inflated and reused on each later bind.
     */
    class CourseStepHolder {
        RelativeLayout rootLayout;
        View lineView;
        SimpleDraweeView coverImage;
        LinearLayout contentLayout;
        TextView stepText;
        RoundCornerProgressBar progressBar;
        TextView classCountText;
        TextView dayCountText;
        TextView studyText;
        TextView percentText;
    }
}
