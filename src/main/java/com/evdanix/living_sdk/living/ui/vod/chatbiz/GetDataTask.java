/*
 * Waits about half a second on a background thread, then calls j() on the view passed to the
 * constructor, on the UI thread.
 */
package com.evdanix.living_sdk.living.ui.vod.chatbiz;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.e;

/**
 * 下拉刷新和上拉更多：短暂延时后结束刷新状态
 * 
 */
public class GetDataTask extends AsyncTask<Void, Void, Void> {

	e<?> mRefreshedView;

	public GetDataTask(e<?> mRefreshedView) {
		this.mRefreshedView = mRefreshedView;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Simulates a background job.
		try {
			// An interruption only ends the wait early, and the exception is ignored.
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		mRefreshedView.j();

		super.onPostExecute(result);
	}
}
