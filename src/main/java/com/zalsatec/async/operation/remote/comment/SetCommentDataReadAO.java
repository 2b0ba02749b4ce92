/*
 * Asks the box server to mark one Comment as read, as an async operation. exec() stores the JSON
 * reply, and post() then gives the listener the reply's response code and the full object. When
 * there is no reply, the listener gets code 0 and null, and a null listener skips reporting.
 */
package com.zalsatec.async.operation.remote.comment;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.comment.Comment;

import org.json.JSONObject;

public class SetCommentDataReadAO extends AbstractAsyncOperation {
	private Comment mComment;
	private JSONObject mResult;
	OnSetCommentDataReadListener mListener;
	private IBoxNetServer mBoxNetServer;

	public SetCommentDataReadAO(Comment comment, OnSetCommentDataReadListener listener) {
		mBoxNetServer = new BoxNetServer();
		mListener = listener;
		mComment = comment;
	}

	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}

	@Override
	protected void exec() throws Exception {
		// The Comment is passed straight to the server call; this class reads none of its fields
		// itself.
		mResult = mBoxNetServer.setCommentDataRead(mComment);
	}

	@Override
	protected void post() throws Exception {
		if (mListener != null) {
			if (mResult != null) {
				// optInt yields 0 when the code is missing or not numeric, so such a reply gives
				// the same code as a null reply, though the object argument is still non-null.
				mListener.onSetCommentDataReadResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
			} else {
				mListener.onSetCommentDataReadResult(0, null);
			}
		}
	}

	public interface OnSetCommentDataReadListener {
		void onSetCommentDataReadResult(int responseCode, JSONObject result);
	}
}
