package com.evdanix.living_sdk.living.util;

import android.content.Context;

import com.d.a.c.c.f;
import com.d.a.c.c.i;
import com.d.a.d.b_2;
import com.evdanix.living_sdk.living.cache.VideoTongji;

import java.util.List;

public class VideoTongjiUtil {

	/**
	 * 添加一个记录<br/>
	 * 
	 * @param context
	 * @param vi
	 * @return
	 * @throws b_2
	 */
	public static int addVideo(Context context, VideoTongji vi) throws b_2 {

		TongjiDB.getDB(context).b(vi);
		// The stored id is found again by lastupdatetime, so that value must differ between
		// records for the returned id to be the right one.
		VideoTongji result = (VideoTongji) TongjiDB.getDB(context).a(
				f.a(VideoTongji.class).a(i.a("lastupdatetime", "=", vi.getLastUpdateTime())));
		return result.getId();
	}

	/**
	 * 删除一个记录<br/>
	 * 
	 * @param context
	 * @param vi
	 * @throws b_2
	 */
	public static void delVideo(Context context, VideoTongji vi) throws b_2 {

		TongjiDB.getDB(context).d(vi);
	}

	/**
	 * 更新一个记录
	 * 
	 * @param context
	 * @param vi
	 * @throws b_2
	 */
	public static void updateVideo(Context context, int id, VideoTongji vi) throws b_2 {

		// The row is matched by the id argument, not by vi's own id.
		TongjiDB.getDB(context).a(vi, i.a("id", "=", id), "lastupdatetime", "playtime");
	}

	/**
	 * 查找记录，参数为开始时间---结束时间--学习类型---大于播放时间<br/>
	 * 
	 * @param context
	 * @param starttime
	 * @param endtime
	 * @return
	 * @throws b_2
	 */
	public static List<VideoTongji> findVideo(Context context, long starttime, long endtime, int studytype,
			long playtime) throws b_2 {
		/**
		 * 1、视频学习类型 2、播放时间大于playtime 3、最后更新时间小于结束时间 4、创建时间大于开始时间
		 */
		// Every bound is strict. A record whose playtime equals the threshold, or that was created
		// exactly at starttime, is left out.
		return TongjiDB
				.getDB(context)
				.b(f
						.a(VideoTongji.class).a(
								i.a("type", "=", studytype).b("playtime", ">", playtime)
										.b("createTime", ">", starttime).b("lastupdatetime", "<", endtime))
						.a("update_time"));
	}
}
