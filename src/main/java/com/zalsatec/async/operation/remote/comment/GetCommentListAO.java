/*
 * Fetches one page of the comment list and parses it into Comment objects inside exec, so post
 * only forwards the prepared results. exec sets mResponseCode, mContent and mTotal, and post
 * branches on the same fields. The listener gets either the list and the total (on 200), only the
 * code, or code 0 for no reply.
 */
package com.zalsatec.async.operation.remote.comment;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.comment.Comment;

import java.util.List;

import org.json.JSONObject;

public class GetCommentListAO extends AbstractAsyncOperation {

    private IBoxNetServer mBoxNetServer;
    private JSONObject mResult;
    private int mPageNum;
    private int mPageSize;

    OnGetCommentListListener mListener;
    private int mResponseCode;
    private List<Comment> mContent;
    private int mTotal;

    public GetCommentListAO(int page_num, int page_size, OnGetCommentListListener listener) {
        mBoxNetServer = new BoxNetServer();
        mListener = listener;
        mPageNum = page_num;
        mPageSize = page_size;
    }

    @Override
    public OperationPriority getPriority() {
        return OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mResult = mBoxNetServer.onGetCommentList(mPageNum, mPageSize);
        // a missing response is reported to the listener in post()
        if (mResult == null) {
            return;
        }
        // optInt yields 0 when the code key is absent, so such a reply takes the non-200 path.
        mResponseCode = mResult.optInt(RequestParser.RESPONSE_CODE);
        if (mResponseCode == 200) {
            // The list and the total are parsed only for a 200 reply; otherwise mContent stays
            // null and mTotal stays 0.
            mContent = Comment.fromJson(mResult.optJSONArray("commlist"));
            mTotal = mResult.optInt("totalNum");
        }
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // This checks the code that exec stored, while the value passed is read again from
                // the JSON. Both come from the same key, so they are equal.
                if (mResponseCode == 200) {
                    mListener.onGetCommentListResult(mResult.optInt(RequestParser.RESPONSE_CODE), mContent, mTotal);
                } else {
                    mListener.onGetCommentListResult(mResult.optInt(RequestParser.RESPONSE_CODE), null, 0);
                }
            } else {
                // Code 0 with a null list and zero total signals that no reply arrived at all.
                mListener.onGetCommentListResult(0, null, 0);
            }
        }
    }

    public interface OnGetCommentListListener {
        public void onGetCommentListResult(int code, List<Comment> content, int total);
    }
}
