/*
 * Builds and sends a new comment on a file: exec derives the file suffix and a recipient list from
 * the file path and the Comment, then calls createComment. post hands the original Comment back
 * along with the response code and JSON, so the caller can match the reply to its input.
 */
package com.zalsatec.async.operation.remote.comment;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.comment.Comment;

import org.json.JSONObject;

public class CreateCommentAO extends AbstractAsyncOperation {
    private OnCreateCommentResultListener mListener;
    private FileEntity mFile;
    private Comment mComment;
    private IBoxNetServer mBoxNetServer;
    private JSONObject mResult;

    public CreateCommentAO(FileEntity file, Comment commentInput, OnCreateCommentResultListener listener) {
        this.mComment = commentInput;
        this.mFile = file;
        this.mListener = listener;
        this.mBoxNetServer = new BoxNetServer();
    }

    @Override
    protected void exec() throws Exception {
        // The suffix is the text after the last dot. For example, "docs/report.final.pdf" gives
        // "pdf". A path with no dot makes lastIndexOf return -1, so the substring starts at 0 and
        // the whole path becomes the suffix.
        String csuffix = mFile.path.substring(mFile.path.lastIndexOf(".") + 1, mFile.path.length());
        // Joins recipient ids with commas and trims the final comma. For example, [7, 12] builds
        // "7,12," and ends as "7,12", while an empty list stays "".
        String tos = "";
        for (int uid : mComment.mCommTos) {
            tos = tos + uid + ",";
        }
        if (!tos.equals("")) {
            tos = tos.substring(0, tos.length() - 1);
        }

        mResult = mBoxNetServer.createComment(mFile.pathType, mFile.neid, mComment.mCommentType, csuffix, tos, mComment.mContent, mComment.mReplyCommentId);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // The same Comment object passed to the constructor is returned, not a parsed copy
                // of the server reply.
                mListener.onCreateCommentResult(mComment, mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.onCreateCommentResult(mComment, 0, null);
            }
        }
    }

    @Override
    public OperationPriority getPriority() {
        return OperationPriority.USER;
    }

    public interface OnCreateCommentResultListener {
        public void onCreateCommentResult(Comment commentInput, int code, JSONObject resp);
    }
}
