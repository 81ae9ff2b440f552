/*
 * Keeps one shared b_2 handle for the file duiaVideoTongji.db, which getDB creates lazily. It also
 * holds int codes for the live and replay study types.
 */
package com.evdanix.living_sdk.living.util;

import android.content.Context;

import com.d.a.b_2;

public class TongjiDB {
	public final static int LIVING_ATTEND_TYPE = 0xff0002;// 直播试听
	public final static int RECORD_ATTEND_TYPE = 0xff0007;// 回听试听
	public final static int LIVING_OPEN_TYPE = 0xff0027;// 直播完整版(打开)
	public final static int LIVING_CLASS_TYPE = 0xff0028;// 直播完整版(听课)
	public final static int RECORD_OPEN_TYPE = 0xff0072;// 回播完整版(打开)
	public final static int RECORD_CLASS_TYPE = 0xff0073;// 回播听课
	private static b_2 dB;
	private static int dbVersion = 1;
	public static final String DB_NAME = "duiaVideoTongji.db";

	/**
	 * Only the first call builds the handle, using that call's context. Every later call returns
	 * the same instance.
	 */
	public static b_2 getDB(Context context) {
		if (dB == null) {
			dB = b_2.a(context, DB_NAME, dbVersion, new b_2.b_3() {

				@Override
				public void onUpgrade(b_2 db, int oldVersion, int newVersion) {
				}
			});
			dB.b(true);
			dB.a(true);
		}
		return dB;
	}
}
