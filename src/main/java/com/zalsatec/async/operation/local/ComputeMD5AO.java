/*
 * Computes the MD5 digest of a local file and hands it to a listener. The constructor captures the
 * file and the listener, exec hashes the file into mMD5, and post passes that digest on.
 * needAccessNet returns false, so the job needs no network.
 */
package com.zalsatec.async.operation.local;

import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.util.MD5;

import java.io.File;

public class ComputeMD5AO extends AbstractAsyncOperation {

    public interface OnMD5RetrievedListener {
        void onMD5Computed(String md5Computed);
    }

    private File mFile;
    private OnMD5RetrievedListener mListener;
    private String mMD5;

    public ComputeMD5AO(File file, OnMD5RetrievedListener listener) {
        mFile = file;
        mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        // The digest is kept in a field because post, not exec, delivers it; if post runs without
        // exec having stored a value, the listener receives null.
        mMD5 = MD5.getFileMd5(mFile);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            mListener.onMD5Computed(mMD5);
        }
    }


    @Override
    public boolean needAccessNet() {
        return false;
    }
}
