/*
 * Queries the user's storage space from the server as a user-priority async operation. exec keeps
 * the JSON reply from BoxNetServer.getSpace in jsonResult. post forwards the reply's response code
 * and the reply to the OnGetSpaceListener, or 0 and null when nothing was returned.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class GetSpaceAO  extends AbstractAsyncOperation {

    public interface OnGetSpaceListener {
        public void OnGetSpaceResult(int resultCode,JSONObject json);
    }

    private IBoxNetServer mBoxNetServer;
    OnGetSpaceListener    mListener;
    private JSONObject jsonResult;

    public GetSpaceAO(OnGetSpaceListener l) {
        mBoxNetServer = new BoxNetServer();
        mListener     = l;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception  {
       jsonResult = mBoxNetServer.getSpace();
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (jsonResult != null) {
                mListener.OnGetSpaceResult(
                        jsonResult.optInt(RequestParser.RESPONSE_CODE),
                        jsonResult);
            } else {
                // Code 0 with null JSON marks a missing reply; a reply lacking the code key also
                // yields 0, but with its JSON attached.
                mListener.OnGetSpaceResult(0, null);
            }
        }
    }
}
