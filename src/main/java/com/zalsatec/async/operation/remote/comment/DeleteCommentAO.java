/*
 * Deletes one comment on the server, identified by the file's neid and the comment's id. It
 * returns the original Comment, the response code and the raw JSON to an optional listener. exec
 * stores the reply and post reports it.
 */
package com.zalsatec.async.operation.remote.comment;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.comment.Comment;

import org.json.JSONObject;

public class DeleteCommentAO extends AbstractAsyncOperation {
    private OnDeleteCommentResultListener mListener;
    private FileEntity mFile;
    private Comment mComment;
    private IBoxNetServer mBoxNetServer;
    private JSONObject mResult;

    public DeleteCommentAO(FileEntity file, Comment commentInput, OnDeleteCommentResultListener listener) {
        this.mComment = commentInput;
        this.mFile = file;
        this.mListener = listener;
        this.mBoxNetServer = new BoxNetServer();
    }

    @Override
    protected void exec() throws Exception {
        // Only these two ids are sent; the other Comment fields and the file's path play no part.
        mResult = mBoxNetServer.deleteComment(mFile.neid, mComment.mId);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // A null reply is reported as code 0 with a null resp, still alongside the
                // original Comment.
                mListener.onDeleteCommentResult(mComment, mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.onDeleteCommentResult(mComment, 0, null);
            }
        }
    }

    @Override
    public OperationPriority getPriority() {
        return OperationPriority.USER;
    }

    public interface OnDeleteCommentResultListener {
        public void onDeleteCommentResult(Comment commentInput, int code, JSONObject resp);
    }
}
