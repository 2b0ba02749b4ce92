/*
 * Registers the user id, client type and device identifier with the server for push messages, and
 * reports only the numeric response code. exec keeps the JSON reply and post reads it afterwards.
 * Unlike the other operations here, the listener is not called at all when there is no reply.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

/**
 * 注册消息推送。
 */
public class RegisterPushAO extends AbstractAsyncOperation {
    private IBoxNetServer mBoxNetServer;
    private OnRejisterListener mListener;
    private JSONObject mJson;
    String mUid;
    String mClientType;
    String mImei;

    public RegisterPushAO(String uid, String clientType, String imei, OnRejisterListener listener) {
        mUid = uid;
        mClientType = clientType;
        mImei = imei;
        mBoxNetServer = new BoxNetServer();
        mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mJson = mBoxNetServer.sentRegisterPush(mUid, mClientType, mImei);
    }

    @Override
    protected void post() throws Exception {
        // With a null reply the listener gets no callback, so callers cannot wait on it to learn
        // of a failure.
        if (mListener != null && mJson != null) {
            // getInt throws if the code field is missing, so post then fails without calling the
            // listener.
            int result = mJson.getInt(RequestParser.RESPONSE_CODE);
            mListener.onRejisterFinished(result);
        }
    }

    public interface OnRejisterListener {
        void onRejisterFinished(int result);
    }
}
