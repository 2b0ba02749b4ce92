/*
 * Fetches one page of dynamic entries from the box server as an async operation. exec() makes the
 * call and, only for response code 200, parses the "content" array into DynamicInfo objects and
 * reads the "total" count. post() then picks one of three listener calls: a 200 reply gives the
 * list and total, another code gives null and 0, and no reply gives code 0.
 */
package com.zalsatec.async.operation.remote.message_dynamic;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.dynamic.DynamicInfo;

import java.util.List;

import org.json.JSONObject;

public class GetDynamicListAO extends AbstractAsyncOperation {
	private int mPageNum;
	private int mPageSize;
	private JSONObject mResult;
	private List<DynamicInfo> mContent;
	OnGetDynamicListListener mListener;
	private IBoxNetServer mBoxNetServer;
	private int mResponseCode;
	private int mTotalSize;

	/**
	 * Page number and size are forwarded unchanged to the server; no range check is made here.
	 */
	public GetDynamicListAO(int page_num, int page_size, OnGetDynamicListListener listener) {
		mBoxNetServer = new BoxNetServer();
		mPageNum = page_num;
		mPageSize = page_size;
		mListener = listener;
	}

	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}

	@Override
	protected void exec() throws Exception {
		mResult = mBoxNetServer.onGetDynamicList(mPageNum, mPageSize);
		// With no reply, mResponseCode keeps its default 0 and nothing is parsed.
		if (mResult == null) {
			return;
		}
		mResponseCode = mResult.optInt(RequestParser.RESPONSE_CODE);
		// For any other code, such as 500, mContent stays null and mTotalSize stays 0, so the
		// listener receives (500, null, 0).
		if (mResponseCode == 200) {
			mContent = DynamicInfo.fromJson(mResult.optJSONArray("content"));
			// optInt gives 0 when "total" is absent, even on a 200 reply.
			mTotalSize = mResult.optInt("total");
		}
	}

	@Override
	protected void post() throws Exception {
		if (mListener != null) {
			if (mResult != null) {
				if (mResponseCode == 200) {
					mListener.onGetDynamicListResult(mResult.optInt(RequestParser.RESPONSE_CODE), mContent,
							mTotalSize);
				} else {
					mListener.onGetDynamicListResult(mResult.optInt(RequestParser.RESPONSE_CODE), null, 0);
				}
			} else {
				mListener.onGetDynamicListResult(0, null, 0);
			}
		}
	}

	public interface OnGetDynamicListListener {
		void onGetDynamicListResult(int responseCode, List<DynamicInfo> content, int totalSize);
	}
}
