/*
 * Sends email, mobile, captcha, password, contact and enterprise values to the server's
 * begin-play-box parameter check and reports the JSON reply. exec stores the reply in jsonResult.
 * post reads the response code from that reply and passes both to the listener, or passes 0 and
 * null when no reply came back.
 */
package com.zalsatec.async.operation.remote;

import com.zalsatec.async.engine.BoxNetServer;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.engine.IBoxNetServer;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.AbstractAsyncOperation;

import org.json.JSONObject;

public class BeginPlayBoxCheckAO extends AbstractAsyncOperation {

    public interface OnBeginPlayBoxCheckListener {
        void OnBeginPlayBoxCheckResult(int responseCode, JSONObject result);
    }

    private String mEmail;
    private String mMobile;
    private String mCaptcha;
    private String mContact;
    private String mPassword;
    private String mEnterprise;
    /**
     * Each instance builds its own server client when it is constructed.
     */
    private IBoxNetServer mBoxNetServer = new BoxNetServer();
    private JSONObject jsonResult;
    OnBeginPlayBoxCheckListener mListener;

    public BeginPlayBoxCheckAO(String email, String mobile, String captcha,
                               String passwordInfo, String enterpriseInfo,
                               String contactInfo, OnBeginPlayBoxCheckListener listener) {
        this.mListener = listener;
        this.mEmail = email;
        this.mMobile = mobile;
        this.mCaptcha = captcha;
        this.mPassword = passwordInfo;
        this.mContact = contactInfo;
        this.mEnterprise = enterpriseInfo;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        // Arguments go in the order email, mobile, captcha, password, contact, enterprise, which
        // is not the constructor's order of password, enterprise, contact.
        jsonResult = mBoxNetServer.checkBeginPlayBoxParam(mEmail, mMobile, mCaptcha, mPassword,
                mContact, mEnterprise);
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            // optInt yields 0 when the reply has no code, so code 0 with a non-null result means a
            // reply without a code, while code 0 with null means no reply at all.
            if (jsonResult != null) {
                mListener.OnBeginPlayBoxCheckResult(jsonResult.optInt(RequestParser.RESPONSE_CODE),
                        jsonResult);
            } else {
                mListener.OnBeginPlayBoxCheckResult(0, null);
            }
        }
    }

}
