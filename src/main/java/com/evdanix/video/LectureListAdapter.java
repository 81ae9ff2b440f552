/*
 * Feeds the fullscreen lecture ListView from the lists that the activity's lecturePlayManager
 * owns, taking their references rather than copies. chapterLabelIndex classifies each position as
 * a chapter header or a lecture. Both kinds of row share one layout and differ only in text and
 * colour. After the manager replaces its lists, refreshData must run, then BaseAdapter's
 * notifyDataSetChanged, because the adapter keeps the old references until then.
 */
package com.evdanix.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdanix.video.bean.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * The lecture list shown beside the player in fullscreen. Its rows are the rows of the video list
 * pager, chapter header rows included, so a row position can be handed straight to
 * VideoListPager.playOtherVideo.
 */
public class LectureListAdapter extends BaseAdapter {

    private static final int TYPE_CHAPTER = 0;
    private static final int TYPE_LECTURE = 1;

    private VideoPlayActivity activity;
    private LayoutInflater inflater;
    /**
     * Starts empty, so getCount returns 0 if the manager had no lectures when the adapter was
     * built.
     */
    private List<Video.Lecture> lectures = new ArrayList<Video.Lecture>();
    private List<Integer> chapterEndPositions = new ArrayList<Integer>();
    private List<String> chapterLabels = new ArrayList<String>();

    public LectureListAdapter(VideoPlayActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        refreshData();
    }

    /**
     * Takes the rows again from the video list pager, after it reloaded its lectures.
     */
    public void refreshData() {
        // When the manager or its lectures are missing, the previous lists stay in place, so the
        // old rows keep showing.
        if (activity.lecturePlayManager != null && activity.lecturePlayManager.lectures != null) {
            lectures = activity.lecturePlayManager.lectures;
            chapterEndPositions = activity.lecturePlayManager.chapterEndPositions;
            chapterLabels = activity.lecturePlayManager.chapterLabels;
        }
    }

    @Override
    public int getCount() {
        return lectures.size();
    }

    @Override
    public Object getItem(int position) {
        return lectures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make ListView recycle header rows and lecture rows separately, matching
        // getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return chapterLabelIndex(position) >= 0 ? TYPE_CHAPTER : TYPE_LECTURE;
    }

    /**
     * The index into chapterLabels when the row is a chapter header, otherwise -1. Position 0 is
     * the first header, and chapterEndPositions.get(i) is the header of label i + 1.
     */
    private int chapterLabelIndex(int position) {
        // Headers exist only when the user info asks for chapter names and labels exist. Otherwise
        // every row renders as a lecture taken from lectures.get(position).
        if (activity.userInfo == null || !activity.userInfo.isShowChapterName() || chapterLabels.isEmpty()) {
            return -1;
        }
        if (position == 0) {
            return 0;
        }
        // Example: chapterEndPositions [4, 9] with three labels makes position 4 show label 1 and
        // position 9 show label 2. An end position whose label index would pass the last label
        // falls through and renders as a lecture.
        for (int i = 0; i < chapterEndPositions.size(); i++) {
            if (chapterEndPositions.get(i) == position && i + 1 < chapterLabels.size()) {
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video_fullscreen_lecture, parent, false);
        }
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_fullscreen_lecture);
        int labelIndex = chapterLabelIndex(position);
        if (labelIndex >= 0) {
            titleView.setText(chapterLabels.get(labelIndex));
            titleView.setTextColor(activity.getResources().getColor(R.color.video_fullscreen_chapter_tv_color));
        } else {
            titleView.setText(lectures.get(position).lectureName);
            // The playing row is found by comparing the row position with currentIndex, so
            // currentIndex counts positions in this same list, header rows included.
            if (position == activity.lecturePlayManager.currentIndex) {
                titleView.setTextColor(activity.getResources().getColor(R.color.videolist_section_name_ing_tv_color));
            } else {
                titleView.setTextColor(activity.getResources().getColor(R.color.white));
            }
        }
        return convertView;
    }
}
