/*
 * Stores a phone number's last verification code and the time it was saved. Both go through
 * SpUtils under the "kjs_vercode_sp" group, keyed by the phone number plus a fixed suffix, so each
 * number keeps its own pair.
 */
package com.torvofen.app.util;

import android.content.Context;

/**
 * 专为保存验证码与时间所设计的工具.
 */
public class VerifyCodeCache {

	public static void saveVerifyCode(String userPhone, String vcode,
			Context context) {
		SpUtils.putValue(context, "kjs_vercode_sp",
				userPhone + "vercode_add_key", vcode);
	}

	public static void saveCurrentVerifyTime(String userPhone, Context context) {
		saveVerifyTime(userPhone, System.currentTimeMillis(), context);
	}

	public static void saveVerifyTime(String userPhone, long time,
			Context context) {
		SpUtils.putValue(context, "kjs_vercode_sp", userPhone + "time_add_key",
				time);
	}

	public static void saveVerifyCodeWithTime(String userPhone, String vcode,
			Context context) {
		// The time is written before the code, so both entries come from one call.
		saveCurrentVerifyTime(userPhone, context);
		saveVerifyCode(userPhone, vcode, context);
	}
}
