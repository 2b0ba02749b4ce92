/*
 * Fetches the content server's protocol and domain and stores them in DynamicURI. run submits
 * GetRegionAO. A non-null result sets the URI, marks isOK and removes any queued retry. A null
 * result reposts this task after three seconds, but only while isOK is still false.
 */
package com.zalsatec.model.task;

import android.os.Handler;

import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.GetRegionAO;
import com.zalsatec.util.DynamicURI;

import org.json.JSONObject;

/**
 * region地址 task
 */
public class RegionTask implements Runnable {
	private boolean isOK = false;

	Handler mHandler = new Handler();

	@Override
	public void run() {
		GetRegionAO r = new GetRegionAO(new GetRegionAO.OnGetRegionResultListener() {
			@Override
			public void onGetRegionResult(int statusCode, JSONObject result) {
				if (result != null) {
					// Missing keys give empty strings from optString, which are stored as they
					// are.
					String domain = result.optString("domain");
					String protocol = result.optString("protocol");

					DynamicURI.getInstance().setContentURI(protocol, domain);
					isOK = true;
					mHandler.removeCallbacks(RegionTask.this);
				}

				if (!isOK) {
					mHandler.postDelayed(RegionTask.this, 3000);
				}
			}
		});

		AsyncOperationEngine.submitOperation(r);
	}
}
