/*
 * Runs a paged member search against the box server as an async operation. The constructor stores
 * the search key, page number and listener. exec() makes the remote call and keeps the JSON reply,
 * and post() passes that reply to the listener, so post() only has something to report after
 * exec() has run. A null reply reaches the listener as response code 0 with no data.
 */
package com.zalsatec.async.operation.remote.comment;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class ListUsersAO extends AbstractAsyncOperation {
	/**
	 * Role argument sent with every query from this class, so only members are listed.
	 */
	public static int ROLE_MEMBER = 1; // 1 成员角色

	public static int PAGE_SIZE = 50;

	public interface OnListUsersResultListener {
		void onListUsersResult(int start, int responseCode, JSONObject result);
	}

	private String mKey;
	private int mPageNo;
	private JSONObject mResult;
	private OnListUsersResultListener mListener;

	private IBoxNetServer mBoxNetServer;

	public ListUsersAO(String key, int pageNo, OnListUsersResultListener listener) {
		mKey = key;
		mPageNo = pageNo;
		mListener = listener;
		mBoxNetServer = new BoxNetServer();
	}

	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}

	@Override
	protected void exec() throws Exception {
		mResult = mBoxNetServer.listUsers(ROLE_MEMBER, mKey, PAGE_SIZE, mPageNo);
	}

	@Override
	protected void post() throws Exception {
		if (mListener != null) {
			if (mResult != null) {
				// The page number comes back as the first argument, so a listener that has several
				// pages in flight can tell which page this reply answers.
				mListener.onListUsersResult(mPageNo, mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
			} else {
				mListener.onListUsersResult(mPageNo, 0, null);
			}
		}
	}
}
