/*
 * Tells the server that one notice, identified by its integer id, has been viewed, and forwards
 * the reply to a listener. exec stores the JSON reply, and post, which runs after it, reports the
 * reply's response code along with the reply. When exec got no reply, post reports code 0 and null
 * instead.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

/**
 * 已读某条消息。
 */
public class NoticeViewedAO extends AbstractAsyncOperation {

    OnNoticeViewedListener mListener;
    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    private int mNoticeId;
    private JSONObject jsonResult;

    public NoticeViewedAO(int noticeId, OnNoticeViewedListener listener) {
        this.mNoticeId = noticeId;
        this.mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        jsonResult = mBoxNetServer.letNoticeViewed(mNoticeId);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (jsonResult != null) {
                // optInt yields 0 when the code field is absent, so to the listener a reply
                // without a code looks the same as no reply.
                mListener.OnNoticeViewedResult(jsonResult.optInt(RequestParser.RESPONSE_CODE), jsonResult);
            } else {
                mListener.OnNoticeViewedResult(0, null);
            }
        }
    }

    public interface OnNoticeViewedListener {
        void OnNoticeViewedResult(int responseCode, JSONObject json);
    }
}
