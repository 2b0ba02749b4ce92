/*
 * Asks the server to send an SMS verification message to a mobile number, passing an SMS token and
 * a captcha, and reports the reply to a listener. exec keeps the JSON reply. post, which runs
 * afterwards, passes its response code with the reply, or 0 and null when nothing came back.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

/**
 * 发送短信验证。
 */
public class SentMessageAO extends AbstractAsyncOperation {

    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    OnSentMessageListener mListener;
    String mMobile;
    String mSmsToken;
    String mCaptcha;
    private JSONObject jsonResult;

    public SentMessageAO(String mobile, String sms_token, String captcha, OnSentMessageListener listener) {
        this.mListener = listener;
        this.mMobile = mobile;
        this.mSmsToken = sms_token;
        this.mCaptcha = captcha;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        // No local check is made on the mobile number, token or captcha before the call.
        jsonResult = mBoxNetServer.sentMessage(mMobile, mSmsToken, mCaptcha);
    }


    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            if (jsonResult != null) {
                mListener.OnSentMessageResult(jsonResult.optInt(RequestParser.RESPONSE_CODE), jsonResult);
            } else {
                // Code 0 with null json means the server call returned nothing.
                mListener.OnSentMessageResult(0, null);
            }
        }
    }

    public interface OnSentMessageListener {

        void OnSentMessageResult(int responseCode, JSONObject json);
    }
}
