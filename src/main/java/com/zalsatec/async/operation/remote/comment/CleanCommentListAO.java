/*
 * Issues the server's clean-comment-list request in exec and reports only the numeric response
 * code to an optional listener in post. The constructor takes no parameters apart from the
 * listener.
 */
package com.zalsatec.async.operation.remote.comment;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class CleanCommentListAO extends AbstractAsyncOperation {

    private IBoxNetServer mBoxNetServer;
    private JSONObject mResult;

    OnCleanCommentListListener mListener;

    public CleanCommentListAO(OnCleanCommentListListener listener) {
        super();
        mBoxNetServer = new BoxNetServer();
        mListener = listener;
    }

    @Override
    public OperationPriority getPriority() {
        return OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mResult = mBoxNetServer.onCleanCommentList();
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // Only the code is forwarded. The body of the reply is dropped, and a null reply
                // is reported as 0.
                mListener.onCleanCommentListResult(mResult.optInt(RequestParser.RESPONSE_CODE));
            } else {
                mListener.onCleanCommentListResult(0);
            }
        }
    }

    public interface OnCleanCommentListListener {
        public void onCleanCommentListResult(int code);
    }
}
