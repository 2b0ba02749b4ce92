/*
 * Sends the email, mobile number and captcha entered during registration to the server for
 * checking, and reports the reply to a listener. exec performs the blocking call and keeps the
 * JSON reply. post, run after it, passes the reply's response code and the reply, or 0 and null
 * when exec received nothing.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

/**
 * 注册时，检查当前输入的三个参数（邮箱、手机号、验证码）是否正确。
 */
public class RegistParamCheckAO extends AbstractAsyncOperation {

    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    OnRegistParamCheckListener mListener;
    private String mEmail;
    private String mMobile;
    private String mCaptcha;
    private JSONObject jsonResult;

    public RegistParamCheckAO(String email, String mobile, String captcha, OnRegistParamCheckListener listener) {
        this.mListener = listener;
        this.mEmail = email;
        this.mMobile = mobile;
        this.mCaptcha = captcha;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        // All three values are passed as given, including null or empty strings. No local check is
        // made before the call.
        jsonResult = mBoxNetServer.checkRegistParam(mEmail, mMobile, mCaptcha);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (jsonResult != null) {
                mListener.OnRegistParamCheckResult(jsonResult.optInt(RequestParser.RESPONSE_CODE), jsonResult);
            } else {
                // Code 0 with null json marks the case where the server call returned nothing.
                mListener.OnRegistParamCheckResult(0, null);
            }
        }
    }

    public interface OnRegistParamCheckListener {

        void OnRegistParamCheckResult(int responseCode, JSONObject json);
    }
}
