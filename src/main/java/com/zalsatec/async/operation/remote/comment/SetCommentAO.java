/*
 * Sends a set-comment request for one id through the box server as an async operation, then
 * reports the outcome to an optional listener. exec() stores the server's JSON reply, and post()
 * later forwards the reply's response code along with the whole object. A null reply becomes code
 * 0 with a null object.
 */
package com.zalsatec.async.operation.remote.comment;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class SetCommentAO extends AbstractAsyncOperation {
	private int mId;
	private JSONObject mResult;
	/**
	 * Package-private, unlike the other fields, so classes in this package can reach it directly.
	 */
	OnSetCommentListener mListener;
	private IBoxNetServer mBoxNetServer;

	public SetCommentAO(int id, OnSetCommentListener listener) {
		mBoxNetServer = new BoxNetServer();
		mListener = listener;
		mId = id;
	}

	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}

	@Override
	protected void exec() throws Exception {
		mResult = mBoxNetServer.onSetComment(mId);
	}

	@Override
	protected void post() throws Exception {
		if (mListener != null) {
			if (mResult != null) {
				mListener.onSetCommentResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
			} else {
				mListener.onSetCommentResult(0, null);
			}
		}
	}

	public interface OnSetCommentListener {
		void onSetCommentResult(int responseCode, JSONObject result);
	}
}
