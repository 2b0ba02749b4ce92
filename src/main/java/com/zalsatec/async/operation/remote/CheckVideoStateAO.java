/*
 * Queries the server for the state of one video file and hands the JSON reply and its response
 * code to the listener. exec performs the request and stores the reply, and post reads only that
 * stored reply.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;

import org.json.JSONObject;

public class CheckVideoStateAO extends AbstractAsyncOperation {

    public interface OnCheckVideoStateListener {
        void onCheckVideoStateResult(int responseCode, JSONObject result);
    }

    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    private FileEntity mFile;
    OnCheckVideoStateListener mListener;
    private JSONObject mResult;

    public CheckVideoStateAO(FileEntity file, OnCheckVideoStateListener listener) {
        this.mFile = file;
        this.mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        // mFile is passed straight through with no null check here, so any handling of a null file
        // happens inside checkVideoState.
        mResult = mBoxNetServer.checkVideoState(mFile);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            // Code 0 comes from two cases: a null reply, where the result is null too, or a reply
            // without RESPONSE_CODE, where the result is non-null.
            if (mResult != null) {
                mListener.onCheckVideoStateResult(mResult
                        .optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.onCheckVideoStateResult(0, null);
            }
        }
    }

}
