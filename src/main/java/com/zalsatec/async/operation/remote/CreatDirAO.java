/*
 * Creates a directory with the given name under a parent directory on the server and reports the
 * reply. exec issues createDir. post reads the response code and hands the code and the full reply
 * to the listener, or 0 and null when there was no reply.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;

import org.json.JSONObject;

/**
 * 创建目录
 */
public class CreatDirAO extends AbstractAsyncOperation {

    public interface OnCreateDirResult {

        public void onCreateDirResult(int responseCode, JSONObject json);
    }

    /**
     * Public constant for a server name-clash text; nothing in this class reads it.
     */
    public static final String FILE_EXIST = "target name exists";

    private JSONObject mJson;
    private OnCreateDirResult mListener;
    private BoxNetServer mBoxNetServer = new BoxNetServer();
    private FileEntity mParentDir;
    private String mDirName;

    public CreatDirAO(FileEntity parentDir, String dirname,
                      OnCreateDirResult listener) {
        mParentDir = parentDir;
        mDirName = dirname;
        mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mJson = mBoxNetServer.createDir(mParentDir, mDirName);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mJson != null) {
                // getInt, unlike optInt, throws if the code is absent, so a reply without a code
                // fails in post instead of reaching the listener.
                int responseCode = mJson
                        .getInt(RequestParser.RESPONSE_CODE);
                mListener.onCreateDirResult(responseCode, mJson);
            } else {
                mListener.onCreateDirResult(0, null);
            }
        }
    }

}
