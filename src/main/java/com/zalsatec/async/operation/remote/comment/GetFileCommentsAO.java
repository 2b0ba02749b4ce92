/*
 * Fetches one page of comments for a single file, identified by its neid, and passes the response
 * code and raw JSON to an optional listener. exec stores the reply in mResult and post reports it.
 */
package com.zalsatec.async.operation.remote.comment;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class GetFileCommentsAO extends AbstractAsyncOperation {
    private int mNeid;
    private int mPageNo;
    private OnGetFileCommentsResultListener mListener;
    private IBoxNetServer mBoxNetServer;
    private JSONObject mResult;
    private int mPageSize;
    public static final int PAGE_SIZE = 50;

    /**
     * The constructor takes page size before page number, and exec passes them to the server in
     * that same order.
     */
    public GetFileCommentsAO(int neid, int page_size, int page_no, OnGetFileCommentsResultListener listener) {
        this.mNeid = neid;
        this.mPageNo = page_no;
        this.mPageSize = page_size;
        this.mListener = listener;
        this.mBoxNetServer = new BoxNetServer();
    }

    @Override
    protected void exec() throws Exception {
        // The page size sent is the constructor's page_size argument, not the PAGE_SIZE constant.
        mResult = mBoxNetServer.getFileComments(mNeid, mPageSize, mPageNo);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // A missing reply is reported as 0 with null. A reply lacking a code key also
                // reads as 0 but keeps its JSON.
                mListener.onGetFileCommentsResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.onGetFileCommentsResult(0, null);
            }
        }
    }

    @Override
    public OperationPriority getPriority() {
        return OperationPriority.USER;
    }

    public interface OnGetFileCommentsResultListener {
        public void onGetFileCommentsResult(int code, JSONObject resp);
    }
}
