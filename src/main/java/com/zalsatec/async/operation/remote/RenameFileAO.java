/*
 * Renames a file on the server from one path to another and forwards the reply to a listener. The
 * constructor captures both paths, the file entity and an ignore-share flag. exec passes them all
 * to the server call and stores the JSON reply. post, which runs afterwards, reports the reply's
 * response code with the reply, or 0 and null when no reply came back.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;

import org.json.JSONObject;

/**
 * 重命名文件。
 */
public class RenameFileAO extends AbstractAsyncOperation {

    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    OnFileRenamedListener mListener;
    private JSONObject mResult;
    private boolean mIgnoreShare;
    private String mFromPath;
    private String mToPath;
    /**
     * Sent to the server call together with both paths.
     */
    private FileEntity mFile;

    public RenameFileAO(boolean ignoreShare, String fromPath, String toPath,
                        FileEntity file, OnFileRenamedListener listener) {
        mIgnoreShare = ignoreShare;
        mFromPath = fromPath;
        mToPath = toPath;
        mFile = file;
        mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mResult = mBoxNetServer.renameFile(mIgnoreShare, mFromPath, mToPath, mFile);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // optInt gives 0 when the reply lacks a code field, the same value as the no-reply
                // case.
                mListener.OnFileRenameResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.OnFileRenameResult(0, null);
            }
        }
    }

    public interface OnFileRenamedListener {
        void OnFileRenameResult(int responseCode, JSONObject jsonResult);
    }
}
