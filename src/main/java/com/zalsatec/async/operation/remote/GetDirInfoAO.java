/*
 * Requests directory information for one FileEntity as a user-priority async operation. exec
 * stores the JSON reply from BoxNetServer.getDirInfo in mResult, and post forwards it to the
 * OnGetDirInfoListener. post sends the reply's response code with the reply, or code 0 and null
 * when exec produced nothing.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;

import org.json.JSONObject;

public class GetDirInfoAO extends AbstractAsyncOperation {

    public interface OnGetDirInfoListener {
        public void OnGetDirInfoResult(int resultCode, JSONObject json);
    }

    private IBoxNetServer mBoxNetServer;

    /**
     * Passed as is to getDirInfo; this class never checks it for null.
     */
    private FileEntity mFile;
    private JSONObject mResult;

    OnGetDirInfoListener mListener;

    public GetDirInfoAO(FileEntity file,OnGetDirInfoListener l) {

        mBoxNetServer  = new BoxNetServer();
        mFile          = file;
        mListener      = l;
    }

    @Override
    protected void exec() throws Exception {
        mResult  = mBoxNetServer.getDirInfo(mFile);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                mListener.OnGetDirInfoResult(
                        mResult.optInt(RequestParser.RESPONSE_CODE),
                        mResult);
            } else {
                // Code 0 with null JSON marks the case where no reply object was returned.
                mListener.OnGetDirInfoResult(0, null);
            }
        }
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

}
