/*
 * Marks a notice, given as a NoticeInfo object, as read on the server and reports the reply to a
 * listener. exec stores the JSON reply in mResult, and post reads it afterwards. post passes the
 * reply's response code with the reply, or 0 and null when there was no reply.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.NoticeInfo;

import org.json.JSONObject;

/**
 * 标记消息为已读。
 */
public class SetNoticeDataReadAO extends AbstractAsyncOperation {

    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    OnSetNoticeDataReadListener mListener;
    private JSONObject mResult;
    private NoticeInfo mNotice;

    public SetNoticeDataReadAO(NoticeInfo notice, OnSetNoticeDataReadListener listener) {
        this.mListener = listener;
        this.mNotice = notice;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        // Blocking call. A null return is what post reports as code 0.
        mResult = mBoxNetServer.setNoticeDataRead(mNotice);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // optInt yields 0 when the reply has no code field, the same code used below for
                // no reply.
                mListener.onSetNoticeDataReadResult(mResult.optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.onSetNoticeDataReadResult(0, null);
            }
        }
    }

    public interface OnSetNoticeDataReadListener {
        void onSetNoticeDataReadResult(int responseCode, JSONObject json);
    }
}
