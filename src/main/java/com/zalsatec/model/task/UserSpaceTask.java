/*
 * Refreshes the current user's storage quota, usage, preview support and colour from the server
 * every five minutes. run submits GetSpaceAO with this object as its listener. The result callback
 * saves any values it got, and finish then posts run again after the delay. shutdown stops the
 * cycle by setting the flag and removing the pending post, and execute restarts it.
 */
package com.zalsatec.model.task;

import android.os.Handler;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.GetSpaceAO;
import com.zalsatec.util.tools.Params;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 用户空间信息定时刷新任务
 */

public class UserSpaceTask implements Runnable, GetSpaceAO.OnGetSpaceListener {

	//是否运行
	private AtomicBoolean shutdown = new AtomicBoolean(false);

	Handler mHandler = new Handler();
	private Params mParams = Params.getInstance();
	/**
	 * 5 × 60 × 1000 = 300,000 ms between refreshes.
	 */
	static long DELAY_MILLIS = 5 * 60 * 1000;

	@Override
    public void run() {

		if (!shutdown.get()) {
			GetSpaceAO getSpaceAO = new GetSpaceAO(this);
			AsyncOperationEngine.submitOperation(getSpaceAO);
		}

	}

	public void execute() {
		shutdown.set(false);
		run();
	}

	@Override
	public void OnGetSpaceResult(int statusCode, JSONObject result) {
		if (statusCode == 200 && result != null) {
			// Absent fields fall back to 0, 0, false and "#000000"; other status codes leave
			// stored values unchanged.
			long quota = result.optLong("quota", 0);
			long used = result.optLong("used", 0);
			boolean previewSupport = result.optBoolean("preview_support", false);
			String userColor = result.optString("color", "#000000");
			mParams.setLongSpaceAll(AppContext.userId, quota);
			mParams.setLongSpaceUsed(AppContext.userId, used);
			mParams.setPreviewSupport(AppContext.userId, previewSupport);
			mParams.setUserColor(userColor);
		}
		// Called for every status, so a failed request is retried on the next cycle.
		finish();
	}

	public void finish() {
		if(!shutdown.get()){
			mHandler.postDelayed(this, DELAY_MILLIS);
		}
	}

	public void shutdown() {
		shutdown.set(true);
		mHandler.removeCallbacks(this);
	}
}
