/*
 * Fetches region data from the server as a user-priority async operation. exec stores the JSON
 * reply from BoxNetServer.getRegion in mJson. post passes the listener the reply's response code
 * and the reply, or 0 and null when the call returned nothing. exec must run before post for the
 * listener to see any data.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class GetRegionAO extends AbstractAsyncOperation {

    private IBoxNetServer mBoxNetServer;
    private OnGetRegionResultListener mListener;
    private JSONObject        mJson;

    public interface  OnGetRegionResultListener {
        public void onGetRegionResult(int responseCode, JSONObject json);
    }

    public GetRegionAO(OnGetRegionResultListener l) {
        mBoxNetServer = new BoxNetServer();
        mListener = l;
    }

    @Override
    protected void exec() throws Exception {
        mJson = mBoxNetServer.getRegion();
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mJson != null) {
                mListener.onGetRegionResult(
                        mJson.optInt(RequestParser.RESPONSE_CODE),
                        mJson);
            } else {
                // Code 0 with null JSON marks a missing reply.
                mListener.onGetRegionResult(0, null);
            }
        }
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }
}
