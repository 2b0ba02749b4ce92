/*
 * Authenticates an enterprise user against the server as a user-priority async operation. exec
 * sends the user name and password through BoxNetServer.enterpriseAuth and stores the JSON reply
 * in jsonResult. post later hands that reply to the OnAuthListener. post only reads the field that
 * exec fills, so exec must run first.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.interfaces.OnAuthListener;

import org.json.JSONObject;

public class EnterpriseAuthAO extends AbstractAsyncOperation {
    private String mUserName;
    private String mPassword;

    private IBoxNetServer mBoxNetServer;
    private JSONObject jsonResult;
    OnAuthListener mListener;

    public EnterpriseAuthAO(String userName, String password, OnAuthListener l) {
        mUserName = userName;
        mPassword = password;
        mBoxNetServer = new BoxNetServer();
        mListener = l;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        jsonResult = mBoxNetServer.enterpriseAuth(mUserName, mPassword);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            // A null reply is reported as code 0 with null JSON. A reply without the response-code
            // key also gives 0 from optInt, so only the null JSON separates the two cases.
            if (jsonResult != null) {
                mListener.OnAuthResult(
                        jsonResult.optInt(RequestParser.RESPONSE_CODE),
                        jsonResult);
            } else {
                mListener.OnAuthResult(0, null);
            }
        }
    }

}
