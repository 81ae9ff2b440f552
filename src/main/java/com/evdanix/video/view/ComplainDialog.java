/*
 * Shows a complaint form anchored to the bottom of the video player, keeps an unsent draft in a
 * file cache, and sends the complaint to the feedback API. onCreateView opens the cache, sizes the
 * window and wires the views. onResume then refills both inputs from the cache. Submitting needs
 * non-empty content and then opens a confirm dialog whose two choices send the request with
 * different flag values. Closing, being offline or a failed request saves the draft, and a
 * successful response clears it and raises a per-user count in shared preferences. The host
 * activity must be a VideoPlayActivity, because several paths cast it to reach its player, course
 * and user data.
 */
package com.evdanix.video.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.bean.BaseModle;
import com.evdanix.video.cache.FileCache;
import com.evdanix.video.download.manager.DownloadManager;
import com.evdanix.video.network.DuiaApiClient;
import com.evdanix.video.utils.CommonUtils;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.utils.VideoUtils;
import com.evdanix.video.videoplay.AspectRatioUtils;
import com.evdanix.video.videoplay.VideoPlayerView;
import com.tencent.mars.xlog.Log;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;

/**
 * 投诉一级页面
 */

public class ComplainDialog extends DialogFragment implements TextWatcher, View.OnClickListener {

	private Activity activity;
	public EditText phoneInput;
	private InputMethodLayout rootLayout;
	private LinearLayout closeView;
	private FrameLayout extFrame;
	private EditText contentInput;
	private TextView wordCountView;
	private Button submitButton;
	private Window window;
	private View rootView;
	/**
	 * Created on the first showAlertDialog call and reused after that. Each call gives it new
	 * content and new listeners.
	 */
	private Dialog alertDialog;
	/**
	 * Height given to the dialog window, worked out in setupWindow.
	 */
	private int popupHeight;
	private FileCache complainCache;
	/**
	 * Cache key for the phone draft. Both keys are written by saveInput, read by restoreSavedInput
	 * and removed after a successful submit.
	 */
	private final String phoneKey = "complainPhone";
	private final String contentKey = "complainContent";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set in onCreate because it only takes effect if it is set before the
		// dialog is created.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//初始化缓存、窗体和视图
		initDialogData();
		//设置窗体
		setupWindow();
		//findViewid
		findViews();
		//设置监听等
		bindListeners();

		return rootView;

	}

	private void initDialogData() {
		activity = getActivity();
		// The cache sits in the app's private files directory, so a draft survives the dialog
		// being closed and the process restarting. The numeric arguments are passed as written,
		// and 50 * 1000 * 1000 is 50,000,000.
		complainCache = FileCache.open(new File(activity.getFilesDir(), "myComplain"), 50 * 1000 * 1000, Integer.MAX_VALUE);
		// DialogFragment creates its dialog before onCreateView runs, so the window already exists
		// here.
		window = getDialog().getWindow();
		rootView = View.inflate(activity, R.layout.pop_complain, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("Pop_complain", " onResume :");
		// This runs on every resume, so both fields are replaced by the cached draft, or cleared
		// when nothing is cached. The views already exist because onCreateView has run.
		restoreSavedInput();
	}

	private void setupWindow() {
		int screnHeight = CommonUtils.getScreenHeight(activity);
		// The dialog fills the screen below the height AspectRatioUtils returns for a 16:10 area.
		// For example, a 1920 px screen with a 675 px result gives 1245 px.
		popupHeight = screnHeight - AspectRatioUtils.createLayoutParams(activity, 16, 10).height;
		// A fully transparent background removes the default dialog frame, so only the inflated
		// layout is drawn.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, popupHeight);
		//放在底部
		window.setGravity(Gravity.BOTTOM);
	}

	private void bindListeners() {
		closeView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		contentInput.addTextChangedListener(this);
	}

	/**
	 * An empty or missing cached value clears the field instead of keeping what was typed before.
	 */
	private void restoreSavedInput() {
		String phone = complainCache.getAsString(phoneKey);
		String content = complainCache.getAsString(contentKey);
		if (!TextUtils.isEmpty(phone)) {
			phoneInput.setText(phone);
		} else {
			phoneInput.setText(null);
		}
		if (!TextUtils.isEmpty(content)) {
			contentInput.setText(content);
		} else {
			contentInput.setText(null);
		}
		updateWordCount(getContent());
	}


	private void findViews() {
		rootLayout = (InputMethodLayout) rootView.findViewById(R.id.complain_root_layout);
		closeView = (LinearLayout) rootView.findViewById(R.id.complain_close);
		extFrame = (FrameLayout) rootView.findViewById(R.id.complain_fl_ext);
		phoneInput = (EditText) rootView.findViewById(R.id.complain_phone);
		contentInput = (EditText) rootView.findViewById(R.id.complain_content);
		wordCountView = (TextView) rootView.findViewById(R.id.complain_wordsize);
		submitButton = (Button) rootView.findViewById(R.id.complain_submit);
	}

	/**
	 * This does nothing until onCreateView has stored the window.
	 */
	public void setWindowGravity(int gravity) {
		if (window != null) {
			window.setGravity(gravity);
		}
	}

	/**
	 * Returns "" when the views have not been created yet, so callers never get null.
	 */
	public String getPhone() {
		return phoneInput != null ? phoneInput.getText().toString() : "";
	}

	public String getContent() {
		return contentInput != null ? contentInput.getText().toString() : "";
	}

	public Dialog getAlertDialog() {
		return alertDialog;
	}

	/**
	 * An empty field is skipped, so any value already stored under that key stays in the cache.
	 */
	public void saveInput() {
		if (!TextUtils.isEmpty(getPhone())) {
			complainCache.put(phoneKey, getPhone());
		}
		if (!TextUtils.isEmpty(getContent())) {
			complainCache.put(contentKey, getContent());
		}
	}

	/**
	 * For example, "abc" shows "3/500" in the normal color, and 500 or more characters show the
	 * count in opaque red. The method only displays the count and does not trim the text. Empty or
	 * null input shows "0/500" and leaves the color as it was.
	 */
	public void updateWordCount(String inputStr) {
		if (!TextUtils.isEmpty(inputStr)) {
			wordCountView.setText(inputStr.length() + "/500");
			if (inputStr.length() >= 500) {
				wordCountView.setTextColor(0xffff0000);
			} else {
				wordCountView.setTextColor(activity.getResources().getColor(R.color.video_complain_wordsize_color));
			}
		} else {
			wordCountView.setText("0/500");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only contentInput has this watcher, so edits to the phone number do not change the
		// count.
		updateWordCount(s.toString());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.complain_close) {
			// The draft is saved before dismissing so that onResume can restore it the next time
			// the dialog opens.
			saveInput();
			((VideoPlayerView) ((VideoPlayActivity) activity).videoView).resumePlayer();
			dismiss();
		} else if (v.getId() == R.id.complain_submit) {
			validateAndSubmit();
		}
	}

	/**
	 * New content is inflated and its listeners capture these arguments on every call. The dismiss
	 * listener resumes the player on every close, including the dismiss that follows a sent
	 * submission.
	 */
	public void showAlertDialog(final int appType, final int skuId, final int courseId, final int userId, final int type) {
		if (alertDialog == null) {
			alertDialog = new Dialog(activity, R.style.MyDialog1);
		}
		View dialogContent = View.inflate(activity, R.layout.dialog_alert, null);
		TextView leftTextView = (TextView) dialogContent.findViewById(R.id.dialog_alert_left);
		TextView rightTextView = (TextView) dialogContent.findViewById(R.id.dialog_alert_right);
		leftTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left choice sends 2 as the flicker argument, and the right choice sends 1.
				submitWithNetworkCheck(appType, skuId, courseId, userId, type, 2);
			}
		});
		rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitWithNetworkCheck(appType, skuId, courseId, userId, type, 1);
			}
		});
		alertDialog.setContentView(dialogContent);
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((VideoPlayerView) ((VideoPlayActivity) activity).videoView).resumePlayer();
			}
		});
		alertDialog.show();
	}

	private void submitWithNetworkCheck(int appType, int skuId, int courseId, int userId, int type, int flicker) {
		if (CommonUtils.isNetworkConnected(activity)) {
			// The request runs asynchronously, so its result arrives after both dialogs have been
			// dismissed. The callbacks still use activity, the cache and the input views.
			sendComplain(appType, skuId, courseId, userId, type, flicker
					, String.valueOf(CommonUtils.getVersionCode(activity))
					, CommonUtils.getDeviceModel(), CommonUtils.getSystemVersion());
			// Dismissing the alert also fires its dismiss listener, which resumes the player.
			alertDialog.dismiss();
			dismiss();
		} else {
			ToastUtils.show(activity, "没有网络，请联网提交～", Toast.LENGTH_SHORT);
			saveInput();
			dismiss();
		}
	}

	public void sendComplain(int appType, int skuId, int courseId, final int userId, int type, int flicker, String appVersion, String deviceModel, String systemVersion) {
		// Content and phone are read now, before the dialogs close. The constant 1 is passed to
		// the API as it stands.
		Observable<BaseModle> observable = DuiaApiClient.getApiService(activity).collectFeedBack(appType, skuId, courseId, userId, type, flicker, getContent(), 1, appVersion, deviceModel, systemVersion, getPhone());
		Subscriber<BaseModle> observer = new Subscriber<BaseModle>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						Log.e("Pop_complain", " submitComplain onError exception :" + e.toString());
						// The draft is kept for the next time, as without a network.
						ToastUtils.show(activity, "提交失败，请稍后再试～", Toast.LENGTH_SHORT);
						saveInput();
					}

					@Override
					public void onNext(BaseModle baseModle) {
						handleResponse(baseModle);
					}

					public void handleResponse(BaseModle baseModle) {
						// State 0 counts as success. State -1 shows the server's message only when
						// that message is non-empty. Any other state gives the user no feedback.
						if (baseModle.getState() == 0) {
							ToastUtils.show(activity, activity.getString(R.string.video_complain_submit_sucess), Toast.LENGTH_SHORT);
							if (complainCache != null) {
								complainCache.remove(phoneKey);
								complainCache.remove(contentKey);
							}
							if (contentInput != null) contentInput.setText(null);
							if (phoneInput != null) phoneInput.setText(null);
							updateWordCount(contentInput.getText().toString());
							// The per-user count is stored under the userId string and the time
							// under userId plus "date". A stored count of 2 becomes 3, and a
							// missing one, or one older than a day, becomes 1.
							saveComplainStats(CommonUtils.isOneDayPassed(SpUtils.get(activity, userId + "date", 0L)) ? 0 : SpUtils.get(activity, String.valueOf(userId), 0), userId);

						} else if (baseModle.getState() == -1 && !TextUtils.isEmpty(baseModle.getStateInfo())) {
							ToastUtils.show(activity, baseModle.getStateInfo(), Toast.LENGTH_SHORT);
							Log.e("Pop_complain", " submitComplain server exception :" + baseModle.getStateInfo());
						}
					}
				};
		// The request runs on the IO scheduler, and the callbacks are delivered on the main thread
		// because they touch views and show toasts.
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
		DownloadManager.getInstance().register("complainSubmit", observer);

	}

	private void validateAndSubmit() {
		// Only the content is required, and an empty phone number is still sent.
		if (TextUtils.isEmpty(getContent())) {
			ToastUtils.show(activity, "您需要填写反馈内容后才可提交", Toast.LENGTH_SHORT);
		} else {
			Log.e("Pop_complain", " submit complain appType:" + VideoUtils.getInstance().getAppType(activity) + "userId:" + ((VideoPlayActivity) activity).userInfo.getSkuId() + " appVersion " + String.valueOf(CommonUtils.getVersionCode(activity)) + "  " + CommonUtils.getDeviceModel() + "     " + CommonUtils.getSystemVersion() + " courseId:" + ((VideoPlayActivity) activity).courseId + " userId:" + ((VideoPlayActivity) activity).userInfo.getUserId());
			// The type argument is always 1 from this path.
			showAlertDialog(VideoUtils.getInstance().getAppType(activity), ((VideoPlayActivity) activity).userInfo.getSkuId(), ((VideoPlayActivity) activity).courseId, ((VideoPlayActivity) activity).userInfo.getUserId(), 1);
		}
	}

	private void saveComplainStats(int complainCount, int userId) {
		Log.e("Pop_complain", " complainCount count :" + complainCount + " userId:" + userId);
		// The time is overwritten on every successful submission. The one-day check in
		// handleResponse therefore measures from the latest success, not the first. For example,
		// userId 42 uses the keys "42date" and "42".
		SpUtils.put(activity, userId + "date", System.currentTimeMillis());
		Log.e("Pop_complain", " complainCount time :" + SpUtils.get(activity, userId + "date", 0l));
		SpUtils.put(activity, String.valueOf(userId), complainCount + 1);
	}
}
