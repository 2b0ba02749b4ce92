/*
 * Fetches configuration info from the server for a given type, id and name and passes the JSON
 * reply with its response code to the listener. exec runs the request into mResult, and post reads
 * from that field.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

/**
 * refresh config_info
 */
public class ConfigInfoAO extends AbstractAsyncOperation {

    public interface OnGetConfigInfoListener {
        void OnGetConfigInfoResult(int responseCode, JSONObject result);
    }

    private IBoxNetServer mBoxNetServer;
    private String mConfig_type;
    private String mConfig_id;
    private String mName;
    /**
     * May be null, in which case post does nothing with the reply.
     */
    OnGetConfigInfoListener mListener;
    private JSONObject mResult;

    public ConfigInfoAO(final String config_type,
                     final String config_id,
                     final String name, OnGetConfigInfoListener listener) {
        mConfig_type = config_type;
        mConfig_id = config_id;
        mName = name;
        mBoxNetServer = new BoxNetServer();
        mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        // All three values go through unchecked, in the order type, id, name.
        mResult = mBoxNetServer.getConfigInfo(mConfig_type, mConfig_id, mName);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // optInt returns 0 when the key is missing, so a non-null result with code 0 means
                // the server answered without a code.
                mListener.OnGetConfigInfoResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
            }
            else {
                mListener.OnGetConfigInfoResult(0, null);
            }
        }
    }

}
