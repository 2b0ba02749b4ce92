/*
 * Creates a share for one file with the given mode, password and expiration, then reports the JSON
 * reply and its response code. exec runs createShare and keeps the reply, and post converts that
 * stored reply for the listener.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;

import org.json.JSONObject;

public class CreateShareAO extends AbstractAsyncOperation {

    public interface OnCreateShareListener {
        void OnCreateShareResult(int responseCode, JSONObject result);
    }

    private IBoxNetServer mBoxNetServer;
    private FileEntity mFile;
    private String mMode;
    private String mPassword;
    private String mExpiration;
    OnCreateShareListener mListener;
    private JSONObject mResult;

    public CreateShareAO(FileEntity file, String mode, String password,
                         String expiration, OnCreateShareListener listener) {
        this.mMode = mode;
        this.mPassword = password;
        this.mExpiration = expiration;
        mBoxNetServer = new BoxNetServer();
        this.mFile = file;
        this.mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        // Arguments go in the order mode, password, expiration, file, unlike the constructor,
        // which takes the file first.
        mResult = mBoxNetServer.createShare(mMode, mPassword, mExpiration, mFile);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            // A null reply becomes code 0 with a null result; optInt also yields 0, with the reply
            // attached, when RESPONSE_CODE is missing.
            if (mResult != null) {
                mListener.OnCreateShareResult(mResult
                        .optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.OnCreateShareResult(0, null);
            }
        }
    }

}
