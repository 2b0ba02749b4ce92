/*
 * Requests the registration setup data as a user-priority async operation. exec stores the JSON
 * reply from BoxNetServer.getRegInit, which takes no arguments, in jsonResult. post later gives
 * the OnGetRegInitListener the reply's response code and the reply, or code 0 and null when no
 * reply was returned.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class GetRegInitAO extends AbstractAsyncOperation {

    public interface OnGetRegInitListener {
        public void OnGetRegInitResult(int resultCode,JSONObject json);
    }

    private IBoxNetServer mBoxNetServer;
    OnGetRegInitListener  mListener;
    private  JSONObject jsonResult;

    public GetRegInitAO(OnGetRegInitListener l) {
             mBoxNetServer = new BoxNetServer();
             mListener     =  l;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        jsonResult =  mBoxNetServer.getRegInit();
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            // A reply without the response-code key is reported as code 0 but still with its JSON,
            // unlike a missing reply.
            if (jsonResult != null) {
                mListener.OnGetRegInitResult(
                        jsonResult.optInt(RequestParser.RESPONSE_CODE),
                        jsonResult);
            } else {
                mListener.OnGetRegInitResult(0, null);
            }
        }
    }
}
