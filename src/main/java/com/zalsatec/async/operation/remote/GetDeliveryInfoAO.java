/*
 * Fetches the server's information for one delivery code as a user-priority async operation. exec
 * stores the JSON reply from BoxNetServer.getDeliveryInfo in mResult. post then passes that reply
 * to the OnGetDeliveryInfoListener. It sends the response code taken from the reply, or 0 and null
 * when no reply was stored.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class GetDeliveryInfoAO  extends AbstractAsyncOperation {

    /**
     * The callback receives the reply's response code together with the whole reply, so callers
     * can read any other field themselves.
     */
    public interface OnGetDeliveryInfoListener {
        public void OnGetDeliveryInfoResult(int resultCode, JSONObject json);
    }

    private IBoxNetServer mBoxNetServer;

    private JSONObject mResult;
    private String mDeliveryCode;

    OnGetDeliveryInfoListener mListener;

    public GetDeliveryInfoAO(String deliveryCode,OnGetDeliveryInfoListener l) {
        mDeliveryCode = deliveryCode;
        mBoxNetServer  = new BoxNetServer();
        mListener      = l;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mResult  = mBoxNetServer.getDeliveryInfo(mDeliveryCode);
    }

    @Override
    protected void post() throws Exception {
        // With no listener the fetched reply is simply dropped.
        if (mListener != null) {
            if (mResult != null) {
                mListener.OnGetDeliveryInfoResult(
                        mResult.optInt(RequestParser.RESPONSE_CODE),
                        mResult);
            } else {
                mListener.OnGetDeliveryInfoResult(0, null);
            }
        }
    }

}
