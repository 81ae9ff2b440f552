/*
 * A chapter page bound to a VideoPlayActivity. The constructor casts its context to that activity
 * and loads chapters through ChapterDao: for the user's whole video, or for chapterId when that is
 * non-zero. It then builds the view and copies two more ids from the activity.
 */
package com.evdanix.video.base;

import android.content.Context;
import android.view.View;

import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.bean.UserVideoInfo;
import com.evdanix.video.bean.Video;
import com.evdanix.video.db.ChapterDao;
import com.evdanix.video.db.UserDbManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChapterPage{
	public Context context;
	/**
	 * 定义布局
	 */
	public View rootView;
	
	/**
	 * 定义界面中使用单章集合
	 */
	public List<Video.Chapters> chapters;
	/**
	 * 选中的课程Id
	 */
	public int selectedChapterIndex;

	public final int sourceType;

	public int lastPosition;


	private UserVideoInfo userVideoInfo;

	public BaseChapterPage(Context context){
		this.context = context;
		selectedChapterIndex = ((VideoPlayActivity) context).chapterId;
		chapters = new ArrayList<>();

		chapters.clear();
		userVideoInfo = UserDbManager.getInstance().getUserVideoInfo(context);
		Video video = ChapterDao.getInstance().getVideo(context,userVideoInfo);
		chapters = video.getChapters();
		if (selectedChapterIndex != 0) {
			chapters = ChapterDao.getInstance().getChapters(context,selectedChapterIndex);
		}
		// createView runs before sourceType and lastPosition are assigned, so inside it both still
		// read 0.
		rootView = createView();
		sourceType = ((VideoPlayActivity) context).getChapterIndex();

		lastPosition = ((VideoPlayActivity) context).dicCodeId;

	}
	/**
	 * Always reloads the whole video's chapters, ignoring selectedChapterIndex.
	 */
	protected void reloadChapters(){
		chapters.clear();
		userVideoInfo = UserDbManager.getInstance().getUserVideoInfo(context);
		Video video  = ChapterDao.getInstance().getVideo(context,userVideoInfo);
		chapters = video.getChapters();
	}

	/**
	 * 初始化布局
	 */
	public abstract View createView();

	public View getView(){
		return rootView;
	}

}
