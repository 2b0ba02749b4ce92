/*
 * Asks the box server to mark one DynamicInfo entry as read, as an async operation. exec() stores
 * the JSON reply, and post() passes its response code and the full object to the optional
 * listener. When the reply is null, the listener gets code 0 and null instead.
 */
package com.zalsatec.async.operation.remote.message_dynamic;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.dynamic.DynamicInfo;

import org.json.JSONObject;

public class SetDynamicDataReadAO extends AbstractAsyncOperation {
	private DynamicInfo mDynamic;
	private JSONObject mResult;
	OnSetDynamicDataReadListener mListener;
	private IBoxNetServer mBoxNetServer;

	public SetDynamicDataReadAO(DynamicInfo dynamic, OnSetDynamicDataReadListener listener) {
		mBoxNetServer = new BoxNetServer();
		mListener = listener;
		mDynamic = dynamic;
	}

	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}

	@Override
	protected void exec() throws Exception {
		// The entry is passed straight to the server; this class reads nothing from it.
		mResult = mBoxNetServer.setDynamicDataRead(mDynamic);
	}

	@Override
	protected void post() throws Exception {
		if (mListener != null) {
			if (mResult != null) {
				// optInt gives 0 when the code is absent, which matches the code of the null-reply
				// case, but here the reply object is still passed.
				mListener.onSetDynamicDataReadResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
			} else {
				mListener.onSetDynamicDataReadResult(0, null);
			}
		}
	}

	public interface OnSetDynamicDataReadListener {
		void onSetDynamicDataReadResult(int responseCode, JSONObject result);
	}
}
