/*
 * Asks the server to restore a file, given by path, neid and revision string, to that older
 * revision, and reports the reply to a listener. exec stores the JSON reply. post, which runs
 * afterwards, passes on its response code with the reply, or 0 and null when nothing came back.
 * isSame lets the engine treat two restore requests for the same file and revision as the same
 * operation.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

/**
 * 恢复旧版本。
 */
public class RestoreOldVersionsAO extends AbstractAsyncOperation {

    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    OnRestoreOldVersionsListener mListener;
    private String mPath;
    private int mNeid;
    private String mRev;
    private JSONObject jsonResult;

    public RestoreOldVersionsAO(String path, int neid, String rev, OnRestoreOldVersionsListener listener) {
        this.mListener = listener;
        this.mPath = path;
        this.mNeid = neid;
        this.mRev = rev;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        jsonResult = mBoxNetServer.restoreOldVersion(mPath, mNeid, mRev);
    }

    @Override
    public int isSame(IAsyncOperation asyncOperation) {
        if (asyncOperation != null && asyncOperation instanceof RestoreOldVersionsAO) {
            RestoreOldVersionsAO otherAO = (RestoreOldVersionsAO) asyncOperation;
            if (mPath.equals(otherAO.mPath) && mRev.equals(otherAO.mRev) && mNeid == otherAO.mNeid) {
                return 0;
            }
        }
        return -1;
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (jsonResult != null) {
                mListener.onRestoreOldVersionsResult(jsonResult.optInt(RequestParser.RESPONSE_CODE), jsonResult);
            } else {
                // Code 0 with null json marks the case where exec got no reply.
                mListener.onRestoreOldVersionsResult(0, null);
            }
        }
    }

    public interface OnRestoreOldVersionsListener {
        void onRestoreOldVersionsResult(int responseCode, JSONObject json);
    }
}
