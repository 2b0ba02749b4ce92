/*
 * Runs a file search on the server within a given folder and forwards the raw JSON reply to a
 * listener. exec makes the blocking call and keeps the reply. post, which runs afterwards, reports
 * the reply's response code with the reply, or 0 and null when no reply came back.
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
 * 搜索文件。
 */
public class SearchAO extends AbstractAsyncOperation {

    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    OnSearchSourceListener mListener;
    private JSONObject mResult;
    private FileEntity mFolder;
    /**
     * Sent as given to the search call, together with the folder.
     */
    private String mSource;

    public SearchAO(FileEntity folder, String source, OnSearchSourceListener listener) {
        this.mFolder = folder;
        this.mSource = source;
        this.mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mResult = mBoxNetServer.search(mFolder, mSource);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // A reply with no code field also reads as 0 here through optInt.
                mListener.OnSearchResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.OnSearchResult(0, null);
            }
        }
    }

    public interface OnSearchSourceListener {
        void OnSearchResult(int responseCode, JSONObject json);
    }
}
