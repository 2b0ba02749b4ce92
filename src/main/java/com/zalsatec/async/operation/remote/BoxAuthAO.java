/*
 * Authenticates a slug and password through boxAuth and reports the outcome to an OnAuthListener.
 * exec stores the JSON reply in mResult, and post turns that reply into a response code plus the
 * reply itself.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.interfaces.OnAuthListener;

import org.json.JSONObject;

public class BoxAuthAO extends AbstractAsyncOperation {

    private IBoxNetServer mBoxNetServer;
    private String mSlug;
    private String mPassword;
    /**
     * A null listener is allowed; post then drops the result.
     */
    OnAuthListener mListener;
    private JSONObject mResult;

    public BoxAuthAO(final String slug, final String password,
                     OnAuthListener listener) {
        this.mSlug = slug;
        this.mPassword = password;
        mBoxNetServer = new BoxNetServer();
        this.mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        mResult = mBoxNetServer.boxAuth(mSlug, mPassword);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            // A null reply from boxAuth is reported as code 0 with a null result; a reply without
            // RESPONSE_CODE also gives 0, but with the reply attached.
            if (mResult != null) {
                mListener.OnAuthResult(mResult
                        .optInt(RequestParser.RESPONSE_CODE), mResult);
            } else {
                mListener.OnAuthResult(0, null);
            }
        }
    }

}
