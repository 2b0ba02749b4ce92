/*
 * Asks the server for the version information of one FileEntity as a user-priority async
 * operation. exec stores the JSON reply from BoxNetServer.getFileVersion in mResult. post gives
 * the OnGetFileVersionListener the reply's response code and the reply, or 0 and null when nothing
 * came back.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;

import org.json.JSONObject;

public class GetFileVersionAO  extends AbstractAsyncOperation {

    public interface OnGetFileVersionListener {
        public void OnGetFileVersionResult(int resultCode, JSONObject json);
    }

    private IBoxNetServer mBoxNetServer;

    private FileEntity mFile;
    private JSONObject mResult;

    OnGetFileVersionListener mListener;

    public GetFileVersionAO(FileEntity file,OnGetFileVersionListener l) {

        mFile          = file;
        mBoxNetServer  = new BoxNetServer();
        mListener      = l;
    }

    @Override
    protected void exec() throws Exception {
        mResult  = mBoxNetServer.getFileVersion(mFile);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // optInt returns 0 when the reply has no response-code key, which matches the
                // value used for a missing reply.
                mListener.OnGetFileVersionResult(
                        mResult.optInt(RequestParser.RESPONSE_CODE),
                        mResult);
            } else {
                mListener.OnGetFileVersionResult(0, null);
            }
        }
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }


}
