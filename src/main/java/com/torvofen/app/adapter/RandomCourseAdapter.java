/*
 * Recycler adapter that inflates item_random_course rows and fills each with the title and cover
 * URL of a RandomCourse item from the base adapter. onCreateViewHolder and onBindItem hand off to
 * createHolder and bindHolder, which work with the concrete holder type.
 */
package com.torvofen.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.R;
import com.torvofen.app.base.BaseRecyclerAdapter;
import com.torvofen.app.bean.RandomCourse;

public class RandomCourseAdapter extends BaseRecyclerAdapter {

    public RandomCourseAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RandomCourseHolder createHolder(ViewGroup parent, int viewType) {
        return new RandomCourseHolder(inflate(R.layout.item_random_course, parent));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RandomCourseHolder)holder, position);
    }

    protected void bindHolder(RandomCourseHolder holder, int position) {
        // The item is cast to RandomCourse, so every item given to this adapter must be one; any
        // other type throws ClassCastException on bind.
        holder.titleText.setText(((RandomCourse) getItem(position)).getTitle());
        holder.coverImage.setImageURI(((RandomCourse) getItem(position)).getCoverUrl());
    }

    class RandomCourseHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView coverImage;
        TextView titleText;

        /**
         * Looks up the cover and title views once, when the holder is created.
         */
        public RandomCourseHolder(View itemView) {
            super(itemView);

            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.course_sdv_img);
            titleText = (TextView) itemView.findViewById(R.id.course_tv_title);
        }
    }
}
