/*
 * Requests the server's red-point data in exec and passes the response code and raw JSON to an
 * optional listener in post. It takes no parameters apart from the listener.
 */
package com.zalsatec.async.operation.remote.comment;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class GetRedPointAO extends AbstractAsyncOperation  {

    private IBoxNetServer mBoxNetServer;
    private JSONObject mResult;

    OnGetRedPointListener mListener;

    public GetRedPointAO(OnGetRedPointListener listener) {
        super();
        mBoxNetServer = new BoxNetServer();
        mListener = listener;
    }

    @Override
    public OperationPriority getPriority() {
        return OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mResult = mBoxNetServer.onGetRedPoint();
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // The whole reply is forwarded unparsed, so reading its fields is left to the
                // listener. A null reply arrives as 0 with null.
                mListener.onGetRedPointResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.onGetRedPointResult(0, null);
            }
        }
    }

    public interface OnGetRedPointListener {
        public void onGetRedPointResult(int code, JSONObject resp);
    }
}
