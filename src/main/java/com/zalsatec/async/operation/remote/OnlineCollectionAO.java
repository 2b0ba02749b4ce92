/*
 * Asks the server to add a file to the online collection, passing a type and a snapshot string
 * with it, then hands the reply to a listener. exec stores the JSON reply in mResult, and post
 * reads it afterwards. post reports the reply's response code with the reply, or code 0 with null
 * when there was no reply.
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
 * 在线收藏文件。
 */
public class OnlineCollectionAO extends AbstractAsyncOperation {

    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    private FileEntity mCollectionFile;
    /**
     * Passed to the server call unchanged. No value is checked or limited here.
     */
    private int mType;
    private String mSnapshot;
    OnlineCollectionListener mListener;
    private JSONObject mResult;

    public OnlineCollectionAO(FileEntity collectionFile, int type,
                              String snapshot, OnlineCollectionListener listener) {
        this.mCollectionFile = collectionFile;
        this.mType = type;
        this.mSnapshot = snapshot;
        this.mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mResult = mBoxNetServer.onLineCollectionFile(mCollectionFile, mType, mSnapshot);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // A missing code field reads as 0 through optInt, the same code used for the
                // no-reply case below.
                mListener.onlineCollectionResult(mResult.optInt(RequestParser.RESPONSE_CODE),
                        mResult);
            } else {
                // The listener must handle a null json whenever responseCode is 0.
                mListener.onlineCollectionResult(0, null);
            }
        }
    }

    public interface OnlineCollectionListener {
        void onlineCollectionResult(int responseCode, JSONObject json);
    }
}
