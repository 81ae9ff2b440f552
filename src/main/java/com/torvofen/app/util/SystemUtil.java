/*
 * Standalone Android helpers: toasts, dp-to-pixel conversion, network and MIME checks, study
 * mottos chosen by streak length, a WeChat availability check, Fresco image loading and reading a
 * process name from /proc.
 */
package com.torvofen.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvofen.app.KJSApp;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLConnection;

public class SystemUtil {
	public static void showToast(Context context, String showText) {
		Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 根据手机分辨率从dp单位转换成px(像素)
	 */
	public static int dpToPx(float dpValue) {
		// The density comes from the global application instance, not from a passed Context, so
		// this works before any view exists.
		final float scale = KJSApp.myApp.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 1.5dp at density 3 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 判断网络连接是否有效
	 */
	public static final boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取当前活动的网络信息
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isAvailable()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 根据文件名获取媒体文件类型
	 */
	public static String getMimeType(String fileName) {
		// The lookup goes by the name's extension. A name with an unknown or missing extension
		// gets the generic binary type.
		String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
		if (type == null) {
			type = "application/octet-stream";
		}
		return type;
	}

	/**
	 * The streak bands are 0, 1–10, 11–20, 21–60 and over 60 days. A negative count matches none
	 * of them and returns "".
	 */
	public static String getStudyMotto(long continuousStudyDays) {
		String studyMotto = "";

		if (continuousStudyDays == 0) {
			studyMotto = "千里之行，始于足下。开始今天的学习吧！";
		} else if (continuousStudyDays > 0 && continuousStudyDays <= 10) {
			studyMotto = "业精于勤荒于嬉，再接再厉吧！";
		} else if (continuousStudyDays > 10 && continuousStudyDays <= 20) {
			studyMotto = "计划完成的不赖哦，超过80%的学员啦，加油吧！";
		} else if (continuousStudyDays > 20 && continuousStudyDays <= 60) {
			studyMotto = "恭喜你获得了学霸的称号，真棒！";
		} else if (continuousStudyDays > 60) {
			studyMotto = "你已经学习很久了，休息一下吧。";
		}

		return studyMotto;
	}

	public static boolean checkWeChatInstalled(Context context, IWXAPI api) {
		// Both checks must pass: the app is installed and its version supports the SDK API.
		boolean wechatInstalled = api.isWXAppInstalled() && api.isWXAppSupportAPI();

		if (!wechatInstalled) {
			Toast.makeText(context, "微信客户端未安装，请安装", Toast.LENGTH_SHORT).show();
		}

		return wechatInstalled;
	}

	/**
	 * 显示网络图片
	 *
	 * @param imgUrl    网络图片的url
	 * @param img       显示图片的控件
	 * @param maxWidth  显示图片的最大宽度
	 * @param maxHeight 显示图片的最大高度
	 */
	public static void loadImage(String imgUrl, SimpleDraweeView img, int maxWidth, int maxHeight) {
		// An empty or null URL leaves the view showing whatever it had.
		if (!TextUtils.isEmpty(imgUrl)) {
			// ResizeOptions has the image decoded down to at most maxWidth by maxHeight.
			// Auto-rotate applies the image's stored orientation.
			com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl))
					.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(maxWidth, maxHeight)).setProgressiveRenderingEnabled(true).setAutoRotateEnabled(true)
					.build();
			com.facebook.drawee.backends.pipeline.PipelineDraweeController draweeController = (com.facebook.drawee.backends.pipeline.PipelineDraweeController)
					com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
					.setImageRequest(request)
					.setOldController(img.getController())
					.setAutoPlayAnimations(true)
					.build();
			img.setController(draweeController);
		}
	}

	/**
	 * 获取应用进程名
	 */
	public static String getProcessName(int pid) {
		BufferedReader reader = null;
		try {
			// cmdline holds the process arguments separated by NUL characters.
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
			String processName = reader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				// trim strips the trailing NUL characters, since they count as whitespace to
				// String.trim.
				processName = processName.trim();
			}
			return processName;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		// Reached after any failure. An empty cmdline also yields null, because readLine returns
		// null.
		return null;
	}
}
