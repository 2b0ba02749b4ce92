/*
 * Sends a push-unregister request for a user id and IMEI in exec, keeps the JSON reply in mJson,
 * and in post passes the reply's response code to an optional listener. It runs at USER priority.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class UnRegisterPushAO extends AbstractAsyncOperation {

    private OnUnregisterListener mListener;

    String mUid;
    String mImei;
    private IBoxNetServer mBoxNetServer;
    private JSONObject mJson;

    public UnRegisterPushAO(String uid, String imei, OnUnregisterListener listener){
        mUid = uid;
        mImei = imei;
        mBoxNetServer = new BoxNetServer();
        mListener = listener;
    }

    @Override
    public OperationPriority getPriority() {
        return OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mJson = mBoxNetServer.sentUnregisterPush(mUid, mImei);
    }

    @Override
    protected void post() throws Exception {
        // A null reply produces no callback at all. getInt, unlike optInt, throws if the reply has
        // no code key.
        if (mListener != null && mJson != null){
            int code = mJson.getInt(RequestParser.RESPONSE_CODE);
            mListener.onUnregisterFinished(code);
        }
    }

    public interface OnUnregisterListener{
        void onUnregisterFinished(int code);
    }
}
