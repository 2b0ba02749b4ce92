/*
 * Asks the server whether a user id may act on the item with a given neid, then hands the response
 * code and raw JSON to an optional listener. exec stores the reply in mResult and post reads it.
 */
package com.zalsatec.async.operation.remote.comment;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class CheckUserAuthAO extends AbstractAsyncOperation {
    private int mUserId;
    private int mNeid;
    private OnCheckAuthResultListener mListener;
    private IBoxNetServer mBoxNetServer;
    private JSONObject mResult;

    public CheckUserAuthAO(int userId, int neid, OnCheckAuthResultListener listener) {
        this.mNeid = neid;
        this.mUserId = userId;
        this.mListener = listener;
        this.mBoxNetServer = new BoxNetServer();
    }

    @Override
    protected void exec() throws Exception {
        mResult = mBoxNetServer.checkUserAuthable(mUserId, mNeid);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // optInt returns 0 when the code key is absent. That matches the code used for a
                // null reply, so the listener sees the same code in both cases and can only tell
                // them apart by whether resp is null.
                mListener.onCheckAuthResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.onCheckAuthResult(0, null);
            }
        }
    }

    @Override
    public OperationPriority getPriority() {
        return OperationPriority.USER;
    }

    public interface OnCheckAuthResultListener {
        public void onCheckAuthResult(int code, JSONObject resp);
    }
}
