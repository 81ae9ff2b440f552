/*
 * Builds the lecture list for the video player screen and starts lectures from it. createView
 * reads the user record and the activity's download store. loadList then flattens the chapters
 * into lectures, optionally inserting one header row per chapter, and finds the row of the video
 * the activity is playing. A row tap is filtered first: headers, the current row and taps under
 * two seconds apart are dropped. playOtherVideo then saves progress for the old lecture, applies
 * the VIP gate and calls playLecture, which pushes the lecture's fields into the
 * VideoPlayActivity. The adapter draws header and lecture rows from the same lectures list,
 * indexed by row position.
 */
package com.evdanix.video.lecture;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.base.BaseChapterPage;
import com.evdanix.video.bean.PlayState;
import com.evdanix.video.bean.UploadBean;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.config.VideoConstants;
import com.evdanix.video.db.ChapterDao;
import com.evdanix.video.db.DownloadVideoDao;
import com.evdanix.video.db.LectureRecordDao;
import com.evdanix.video.db.UploadDao;
import com.evdanix.video.db.UserDbManager;
import com.evdanix.video.utils.CommonUtils;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.utils.VideoUtils;
import com.evdanix.video.videoplay.PlayerUtils;
import com.evdanix.video.videoplay.VideoPlayerView;
import com.evdanix.video.view.PinnedSectionListView;
import com.tencent.mars.xlog.Log;

import java.util.ArrayList;
import java.util.List;

public class VideoListPager extends BaseChapterPage {
    private View pageView;
    public VideoListAdapter adapter;
    private ListView listView;
    /**
     * Indexed by row position. In chapter mode each header row holds a copy of its chapter's first
     * lecture, so lectures.size() equals the adapter's row count.
     */
    public List<Video.Lecture> lectures;
    public List<String> chapterLabels;
    /**
     * Row positions of the chapter headers after the first one. Entry i is the row right after
     * chapter i's last lecture, which is the next chapter's header, and the last entry points one
     * past the final row.
     */
    public List<Integer> chapterEndPositions;
    public String currentVideoId;
    /**
     * Position of the playing lecture in lectures; in chapter mode this count includes header
     * rows.
     */
    public int currentIndex;
    /**
     * Time in milliseconds of the last accepted row tap, used for the two-second gate.
     */
    private long lastClickTime = 0;
    /**
     * Number of real lectures, not counting header rows.
     */
    public int lectureCount;
    public DownloadVideoDao cacheStore;
    public List<String> titleList;
    private UserVideoInfo userInfo;
    public VideoListPager(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        loadUserInfo();

        pageView = View.inflate(context, R.layout.viewpager_video2, null);
        listView = (ListView) pageView.findViewById(R.id.lv_video);

        lectures = new ArrayList<Video.Lecture>();
        chapterLabels = new ArrayList<String>();
        chapterEndPositions = new ArrayList<Integer>();
        titleList = new ArrayList<String>();
        loadList();
        return pageView;
    }


    /**
     * Rereads the user record so rows reflect a changed user or VIP state; does nothing before
     * createView has built the adapter.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            userInfo = UserDbManager.getInstance().getUserInfo(context);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works only after createView: the base class rebuilds chapters, then the whole flattened list
     * is rebuilt from them.
     */
    public void refresh() {
        if (adapter != null) {
            reloadChapters();
            loadList();
        }
    }

    /**
     * position is a row position in lectures, not a lecture id.
     */
    public void playOtherVideo(int position) {
        Log.e("NewVideoPager", " playotherVideo position:" + position);
        // Progress is saved against the old currentIndex before playLecture moves it.
        saveProgress(((VideoPlayerView) ((VideoPlayActivity) context).videoView).getWatchTime());
        // The mobile-network warning is only a toast and playback continues. It is skipped when
        // offline, on WIFI, or once the runoffgoon flag is stored.
        if (CommonUtils.isConnected(context) && !"WIFI".equals(CommonUtils.getNetworkType(context)) && !SpUtils.getBoolean(context, "runoffgoon", false)) {
            ToastUtils.showToast(context, context.getString(R.string.allow234_warn4), Toast.LENGTH_LONG);
        }
        // Only type 1 lectures are gated, and only when userInfo is loaded.
        if (userInfo != null && lectures.get(position).getType() == 1) {
            // With a non-positive user id, the wanted row is stored and a broadcast is sent
            // instead of playing.
            if (userInfo.getUserId() <= 0) {
                SpUtils.putInt(context, "playVipOtherPosition", position);
                VideoUtils.getInstance().sendBroadcastWithVideo(context, 1, null, null);
                return;
            } else if (!userInfo.isVipUser()) {
                SpUtils.putBoolean(context, "playVipVideoPop", true);
                SpUtils.putInt(context, "playVipOtherPosition", position);
                ((VideoPlayActivity) context).pausePlayerView();
                ((VideoPlayActivity) context).showRunoffPopup();
                return;
            }
        }

        playLecture(position);
    }

    /**
     * Plays without the VIP checks of playOtherVideo. playProgress takes the lecture's
     * videoPosition, which saveProgress accumulates, and endLectureIndex is reset to 0 before
     * loadVideoById.
     */
    public void playLecture(int position) {
        Log.e("NewVideoPager", " playParams position:" + position);
        currentIndex = position;
        Video.Lecture lecture = lectures.get(position);
        ((VideoPlayActivity) context).videoId = lecture.id + "";
        ((VideoPlayActivity) context).lectureId = lecture.id;
        ((VideoPlayActivity) context).videoName = lecture.lectureName;
        ((VideoPlayActivity) context).currentIndex = position;
        ((VideoPlayActivity) context).lsUuId = lecture.lsUuId;
        ((VideoPlayActivity) context).lsVideoId = lecture.lsVideoId;
        ((VideoPlayActivity) context).endLectureIndex = 0;
        ((VideoPlayActivity) context).playProgress = lecture.videoPosition;
        ((VideoPlayActivity) context).loadVideoById(String.valueOf(lecture.id));
        ((VideoPlayActivity) context).refreshLectureList();
        // Redraws so the highlight follows the new currentIndex.
        adapter.notifyDataSetChanged();
        scrollToCurrent();
    }

    /**
     * vp is multiplied by 1000 and added to the current lecture's videoPosition, e.g. 30 adds
     * 30000. The guard skips saving when currentIndex is past the end of the list.
     */
    public void saveProgress(long vp) {
        if (currentIndex < lectures.size()) {
            lectures.get(currentIndex).videoPosition += vp * 1000;
            Log.e("NewVideoPager", "saveUpdateVideo videoPosition:" + lectures.get(currentIndex).videoPosition
                    + " vp:" + vp + " totalDuration：" + ((VideoPlayerView) ((VideoPlayActivity) context).videoView).totalDuration);
            // The completion flag is one-shot: it forces 100 and is then cleared.
            if (SpUtils.getBoolean(context, "videoisComple", false)) {
                lectures.get(currentIndex).setProgress(100);
                SpUtils.putBoolean(context, "videoisComple", false);
            } else if (((VideoPlayerView) ((VideoPlayActivity) context).videoView).totalDuration != 0) {
                lectures.get(currentIndex).setProgress((int) ((100 * ((VideoPlayerView) ((VideoPlayActivity) context).videoView).currentPosition) / ((VideoPlayerView) ((VideoPlayActivity) context).videoView).totalDuration));
            }
            ((VideoPlayerView) ((VideoPlayActivity) context).videoView).currentPosition = 0;
            ((VideoPlayerView) ((VideoPlayActivity) context).videoView).totalDuration = 0;
            // Because both player values were just zeroed, a second save before the player reports
            // new ones takes the zero-duration branch and keeps the stored progress.
            Log.e("NewVideoPager", "saveUpdateVideo progress:" + lectures.get(currentIndex).getProgress());
            ((VideoPlayActivity) context).uploadController.saveUploadData(lectures.get(currentIndex), vp, userInfo.getUserId());
        }
    }

    /**
     * userInfo must be set before this runs, since its chapter flag is read without a null check.
     */
    public void loadList() {
        lectureCount=0;
        chapterEndPositions.clear();
        chapterLabels.clear();
        lectures.clear();
        // Chapter mode inserts a header row per chapter. For chapters of 3 and 2 lectures the rows
        // are 0 header, 1-3 lectures, 4 header, 5-6 lectures, giving chapterEndPositions [4, 7]
        // and 7 rows.
        if (userInfo.isShowChapterName()) {
            for (int i = 0; i < chapters.size(); i++) {
                lectureCount += chapters.get(i).lectures.size();
                // i + 1 headers plus every lecture so far come before the next chapter's header,
                // which gives that header's row.
                chapterEndPositions.add(i + 1 + lectureCount);
                chapterLabels.add("第" + (i + 1) + "章：" + chapters.get(i).chapterName);
                if (userInfo != null && userInfo.isShowChapterName()) {
                    // Fills the header row with the chapter's first lecture so lecture indices
                    // stay equal to row positions; getView reads its chapter id for the header. An
                    // empty chapter would throw here.
                    lectures.add(chapters.get(i).lectures.get(0));
                }
                lectures.addAll(chapters.get(i).lectures);
            }
        } else {
            // Flat mode takes the lecture list from the database; a null list leaves lectures
            // empty and lectureCount 0.
            List<Video.Lecture> ls = ChapterDao.getInstance().getLectureInfo(context, userInfo).getLectures();
            if (ls != null) {
                lectures.addAll(ls);
                lectureCount = lectures.size();
            }
        }
        currentVideoId = ((VideoPlayActivity) context).getVideoId();
        // The last matching row wins, so in chapter mode the real lecture row beats its header
        // copy. With no match, currentIndex keeps its earlier value.
        for (int i = 0; i < lectures.size(); i++) {
            if (currentVideoId.equals(lectures.get(i).id + "")) {
                currentIndex = i;
                ((VideoPlayActivity) context).currentIndex = i;
            }
        }
        ((VideoPlayActivity) context).mergeUploadProgress(lectures);

        // The adapter is created once and later calls only redraw, while the click listener is
        // replaced on every call.
        if (adapter == null) {
            adapter = new VideoListAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        scrollToCurrent();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and current-row filtering applies only in chapter mode; in flat mode,
                // tapping the playing row plays it again.
                if (userInfo != null && userInfo.isShowChapterName()) {
                    // Row 0 is always the first header, and the loop rejects the other headers.
                    if (currentIndex != position && position != 0) {
                        boolean isJump = true;
                        for (int i = 0; i < chapterEndPositions.size(); i++) {
                            if (chapterEndPositions.get(i) == position) {
                                isJump = false;
                                break;
                            }
                        }
                        if (!isJump) return;
                    } else {
                        return;
                    }
                }
                long time = System.currentTimeMillis();
                // Taps less than 2000 ms after the last accepted one are dropped with a toast.
                // After an accepted tap at 10000, a tap at 11500 is dropped and one at 12000 goes
                // through. Dropped taps don't move lastClickTime.
                if (time - lastClickTime < 2000) {
                    ToastUtils.showToast(context, "别着急，别点那么快...", Toast.LENGTH_SHORT);
                    return;
                } else lastClickTime = time;
                // 记录观察状态
                SpUtils.putBoolean(context, "study" + lectures.get(position).getCourseId(), false);
                playOtherVideo(position);
            }
        });
    }

    /**
     * Puts the row above the playing one at the top, e.g. currentIndex 5 shows row 4 first.
     * Nothing happens for row 0 or before the adapter exists.
     */
    public void scrollToCurrent() {
        if (adapter != null && currentIndex > 0)
            listView.setSelection(currentIndex - 1);
    }


    /**
     * Headers are pinned through PinnedSectionListView, and every row reads lectures at its own
     * position.
     */
    private class VideoListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        private LayoutInflater inflater;

        public VideoListAdapter() {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // In chapter mode one row is added per header, which matches lectures.size().
            if (userInfo != null && userInfo.isShowChapterName()) {
                return lectureCount + chapterLabels.size();
            } else {
                return lectureCount;
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 marks a header: row 0 and each position in chapterEndPositions, in chapter
            // mode only.
            int type = 1;
            if (userInfo != null && userInfo.isShowChapterName()) {
                if (position != 0) {
                    for (int i = 0; i < chapterEndPositions.size(); i++) {
                        if (position == chapterEndPositions.get(i)) {
                            type = 0;
                            break;
                        }
                    }
                } else {
                    type = 0;
                }
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let ListView recycle header and lecture rows separately, so a recycled
            // view always carries the holder its type expects.
            return 2;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LectureViewHolder holder = null;
            ChapterViewHolder chapterHolder = null;

            int type = getItemViewType(position);
            // New views get a holder stored as their tag, and recycled views reuse that tag.
            if (convertView == null) {
                switch (type) {
                    case 0:
                        chapterHolder = new ChapterViewHolder();//章 布局
                        convertView = inflater.inflate(R.layout.videopager_title_lv_item, parent, false);
                        chapterHolder.titleView = (TextView) convertView.findViewById(R.id.tv_video_title);
                        chapterHolder.chapterIcon = (ImageView) convertView.findViewById(R.id.iv_show_chapter);
                        convertView.setTag(chapterHolder);
                        break;
                    case 1:
                        holder = new LectureViewHolder();//节 布局
                        convertView = inflater.inflate(R.layout.lv_videopager_item, parent, false);
                        holder.titleView = (TextView) convertView.findViewById(R.id.tv_video_title);
                        holder.icon = (ImageView) convertView.findViewById(R.id.iv_show);
                        holder.cacheState = (TextView) convertView.findViewById(R.id.tv_show_videoCacheState);
                        holder.duration = (TextView) convertView.findViewById(R.id.tv_videolist_timelength);
                        holder.studyNum = (TextView) convertView.findViewById(R.id.tv_videolist_pernum);
                        holder.progress = (TextView) convertView.findViewById(R.id.tv_videolist_progress);
                        convertView.setTag(holder);
                        break;
                }
            } else {
                switch (type) {
                    case 0:
                        chapterHolder = (ChapterViewHolder) convertView.getTag();
                        break;
                    case 1:
                        holder = (LectureViewHolder) convertView.getTag();
                        break;
                    default:
                        break;
                }
            }

            switch (type) {
                case 0://第0种布局 章标题 布局

                    // The header at chapterEndPositions[i] belongs to the chapter after i, so its
                    // label is at i + 1; row 0 uses the first label.
                    if (position != 0) {
                        for (int i = 0; i < chapterEndPositions.size(); i++) {
                            if (position == chapterEndPositions.get(i)) {
                                chapterHolder.titleView.setText(chapterLabels.get(i + 1));
                                break;
                            }
                        }
                    } else {
                        chapterHolder.titleView.setText(chapterLabels.get(0));
                    }
                    //显示和隐藏
                    if (userInfo.getUserId() <= 0) {
                        chapterHolder.chapterIcon.setVisibility(View.GONE);
                    } else {
                        PlayState.PlayStateChapterByUser stateChapterByUser = LectureRecordDao.getInstance().getChapterPlayState(context, lectures.get(position).getChapterId());
                        if (stateChapterByUser != null && stateChapterByUser.getIsSeeFinish() == 1) {
                            chapterHolder.chapterIcon.setVisibility(View.VISIBLE);
                        } else
                            chapterHolder.chapterIcon.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    //第一布局 节名称 布局
                    UploadBean bean = UploadDao.getInstance().getUploadBean(lectures.get(position).getId(), userInfo.getUserId(), context);
                    holder.titleView.setText(lectures.get(position).lectureName);
                    //当前播放的视频位置
                    if (position == currentIndex) {  //正在播放的视频
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.icon.setImageResource(R.drawable.xiazai_4_3x);
                        holder.titleView.setTextColor(context.getResources().getColor(R.color.videolist_section_name_ing_tv_color));
                    } else {
                        holder.titleView.setTextColor(context.getResources().getColor(R.color.videolist_section_name_tv_color));
                        holder.icon.setVisibility(View.VISIBLE);
                        if (bean != null) {
                            if (bean.getIsFinish() == 1) {
                                holder.icon.setImageResource(R.drawable.xiazai_1_3x);
                            } else {
                                holder.icon.setImageResource(R.drawable.xiazai_2_3x);
                            }
                        } else {
                            holder.icon.setImageResource(R.drawable.xiazai_2_3x);
                        }
                    }
                    // This writes to the shared userInfo, so every later row and check sees the
                    // course as VIP.
                    if (VideoConstants.defaultPageIndex == 2) userInfo.setIsVipCourse(1);
                    // The 试听 label marks type 0 lectures for a non-VIP user on a VIP course;
                    // otherwise the label is hidden unless the cache check below sets it.
                    if (lectures.get(position).getType() == 0 && !userInfo.isVipUser() && userInfo.getIsVipCourse() != 0) {
                        holder.cacheState.setVisibility(View.VISIBLE);
                        holder.cacheState.setTextColor(context.getResources().getColor(R.color.videolist_section_shiting_tv_color));
                        holder.cacheState.setText("试听");
                    } else holder.cacheState.setVisibility(View.INVISIBLE);
                    //有缓存或正在缓存进行提示
                    if (cacheStore.exists(lectures.get(position).id)) {
                        String downState = cacheStore.getDownloadState(lectures.get(position).id);
                        if (downState.equals("true")) {
                            holder.cacheState.setVisibility(View.VISIBLE);
                            holder.cacheState.setTextColor(context.getResources().getColor(R.color.video_state_yilixian_bg));
                            holder.cacheState.setText("已缓存");
                        } else if (downState.equals("false")) {
                            holder.cacheState.setVisibility(View.VISIBLE);
                            holder.cacheState.setTextColor(context.getResources().getColor(R.color.video_state_dowing_bg));
                            holder.cacheState.setText("下载中");
                        } else {
                            if (holder.cacheState.getVisibility() == View.INVISIBLE) {
                                holder.cacheState.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    //节时长
                    if (!TextUtils.isEmpty(lectures.get(position).getVideoLength())) {
                        // Lengths containing a colon are shown as stored. Other values are parsed
                        // as a number and multiplied by 1000 for formatDuration, e.g. "95" passes
                        // 95000, and a non-numeric value throws NumberFormatException.
                        if (lectures.get(position).getVideoLength().contains(":"))
                            holder.duration.setText(lectures.get(position).getVideoLength() + "时长");
                        else
                            holder.duration.setText(PlayerUtils.formatDuration(Long.parseLong(lectures.get(position).getVideoLength()) * 1000) + "时长");
                    }
                    holder.studyNum.setText(lectures.get(position).getStudyNum() + "人学习");
                    int percent = lectures.get(position).getProgress();
                    // A stored 0 shows 未学习 instead of 0%.
                    if (percent == 0) {
                        holder.progress.setText("未学习");
                    } else {
                        holder.progress.setText(percent + "%");
                    }
                    Log.e("UploadManager", "position：" + position + " percent:" + percent + "lectureId:" + lectures.get(position).getId());
                    break;
            }
            return convertView;
        }
    }

    private class ChapterViewHolder {//第0种布局 章标题 布局
        ImageView chapterIcon;
        TextView titleView;
    }

    private class LectureViewHolder {// 第一布局 节名称布局
        ImageView icon;
        TextView titleView;
        TextView cacheState;
        TextView duration;
        TextView studyNum;
        TextView progress;
    }

    /**
     * Replaces the user record read by the adapter and the click filter; rows change only on the
     * next loadList or redraw.
     */
    public void setUserInfo(UserVideoInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Called first in createView. The cast needs the hosting VideoPlayActivity, whose download
     * store becomes cacheStore for the row cache labels.
     */
    private void loadUserInfo() {
        userInfo = UserDbManager.getInstance().getUserInfo(context);
        cacheStore = ((VideoPlayActivity) context).downloadVideoDao;
    }
}
