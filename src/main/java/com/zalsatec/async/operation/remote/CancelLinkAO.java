/*
 * Asks the server to cancel the links of a list of files and reports the JSON reply with its
 * response code. exec sends the request and stores the reply; post hands it to the listener. The
 * list is held by reference, so changes the caller makes before exec runs are part of the request.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;

import java.util.List;

import org.json.JSONObject;

public class CancelLinkAO extends AbstractAsyncOperation {

    public interface OnCancelLinkListener {
        void onCancelLinkResult(int responseCode, JSONObject result);
    }

    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    private List<FileEntity> mList;
    private JSONObject mResult;

    OnCancelLinkListener mListener;

    public CancelLinkAO(List<FileEntity> list, OnCancelLinkListener listener) {
        this.mList = list;
        this.mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        // All files go in one onCancelLink request; the list is passed through without any check
        // here.
        mResult = mBoxNetServer.onCancelLink(mList);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (mResult != null) {
                // The code is read with optInt, so it is 0 when RESPONSE_CODE is missing; a null
                // reply is reported as 0 and null.
                mListener.onCancelLinkResult(mResult
                        .optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.onCancelLinkResult(0, null);
            }
        }
    }

}
