/*
 * Asks the box server to clear the dynamic list, as an async operation. exec() stores the JSON
 * reply, and post() reports only its response code to the optional listener. A missing reply is
 * reported as code 0.
 */
package com.zalsatec.async.operation.remote.message_dynamic;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class CleanDynamicListAO extends AbstractAsyncOperation {
	private JSONObject mResult;
	OnCleanDynamicListListener mListener;
	private IBoxNetServer mBoxNetServer;

	public CleanDynamicListAO(OnCleanDynamicListListener listener) {
		mBoxNetServer = new BoxNetServer();
		mListener = listener;
	}

	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}

	@Override
	protected void exec() throws Exception {
		mResult = mBoxNetServer.onCleanDynamicList();
	}

	@Override
	protected void post() throws Exception {
		if (mListener != null) {
			if (mResult != null) {
				// Only the code is forwarded; the rest of the reply is dropped, so listeners
				// cannot read any other field the server sends back.
				mListener.onCleanDynamicListResult(mResult.optInt(RequestParser.RESPONSE_CODE));
			} else {
				mListener.onCleanDynamicListResult(0);
			}
		}
	}

	public interface OnCleanDynamicListListener {
		void onCleanDynamicListResult(int responseCode);
	}
}
