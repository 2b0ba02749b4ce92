/*
 * Validates login credentials, submits a box or enterprise authentication operation, and handles
 * its result. setAuthType must be called before either authenticate method, because both compare
 * mAuthType without a null check. The no-argument authenticate reuses the domain and password
 * saved in Params. On success the callback stores the user id, role, quota and session cookie,
 * points transfers at the user's download folder, registers push, runs a RegionTask and then tells
 * the IAuthListener. Failures show a toast and report onAuthFailed, or also onForceUpdate when the
 * server reports an outdated client.
 */
package com.zalsatec.controller.helper;

import android.text.TextUtils;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.remote.BoxAuthAO;
import com.zalsatec.async.operation.remote.EnterpriseAuthAO;
import com.zalsatec.model.interfaces.IAuthListener;
import com.zalsatec.model.interfaces.OnAuthListener;
import com.zalsatec.model.task.RegionTask;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.http.BoxClient;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.torlazo.zalsatec.R;

import org.json.JSONObject;

public class AuthHelper {
    public static final String AUTH_TYPE_BOX = "auth_type_box";

    public static final String AUTH_TYPE_ENT = "auth_type_ent";

    private String mUserName;

    private String mPassword;

    private IAuthListener mListener;

    private String mAuthType;

    /**
     * Receives the result of the submitted operation and sorts it into error, success or unknown
     * response.
     */
    private OnAuthListener mOnAuthListener = new OnAuthListener() {
        @Override
        public void OnAuthResult(int statusCode, JSONObject json) {

            // A 200 reply can still be an error: a "code" key means failure and "user_id" means
            // success. Anything else is taken as a wrong server address. This branch assumes json
            // is not null.
            if (statusCode == 200) {
                // 判断json里有没有错误信息
                if (json.has("code")) {
                    AppContext.getInstance().showToast(json.optString("message"), Toast.LENGTH_SHORT);
                    onAuthFailed();
                } else if (json.has("user_id")) {
                    // 接口返回json对应
                    String account_id = json.optString("account_id", "");
                    String user_id = json.optString("user_id");
                    String user_name = json.optString("user_name");
                    String role = json.optString("role");
                    long used = json.optLong("used", 0);
                    long quota = json.optLong("quota", 0);
                    boolean previewSupport = json.optBoolean("preview_support", false);

                    AppContext.userId = user_id;
                    AppContext.accountId = account_id;

                    mParams.setUserName(user_name);
                    // On public cloud, or when the master URI equals the fixed address, the role
                    // string is stored as is and defaults to "member". Otherwise the role must be
                    // numeric: "2" sets role id 2, and the role name stays "member".
                    if (mParams.isLoginPublicCloud() || DynamicURI.getInstance().getMasterURI().equals("https://box.example")) {
                        if (TextUtils.isEmpty(role)) {
                            mParams.setUserRole("member");
                        } else {
                            mParams.setUserRole(role);
                        }
                    } else {
                        mParams.setUserRole("member");
                        mParams.setUserRoleId(TextUtils.isEmpty(role) ? Params.ROLE_MEMBER : Integer.parseInt(role));
                    }
                    // mUserName is the name as typed, set before any "mobile:" or "email:" prefix,
                    // so the saved domain can be fed back into authenticate().
                    mParams.setDomain(mUserName);
                    mParams.setPasswd(mPassword);
                    mParams.setUserId(AppContext.userId);

                    // Space figures are kept per user id, so the user id must be set first.
                    mParams.setLongSpaceUsed(AppContext.userId, used);
                    mParams.setLongSpaceAll(AppContext.userId, quota);
                    mParams.setPreviewSupport(AppContext.userId, previewSupport);

                    // cookie相关代码
                    String sessionId = json.optString("X-LENOVO-SESS-ID");
                    // Registers the session id with both the HTTP client and the request parser
                    // before RegionTask and later requests run.
                    BoxClient.addCookieStore(BoxClient.buildCookie(sessionId), sessionId);
                    RequestParser.buildSessionCookie(sessionId);
                    // 设置默认的本地缓存目录
                    TransmissionManager.getInstance().setRootStorageDirectory(Params.getInstance().getDownloadPosition(AppContext.userId));

                    AppContext.getInstance().registerPush(user_id);

                    // run() is called directly, so the region task runs on this thread before
                    // success is reported.
                    new RegionTask().run();
                    onAuthSucceeded();
                } else {
                    AppContext.getInstance().showToast(R.string.input_right_ServerAddress, Toast.LENGTH_SHORT);
                    onAuthFailed();
                }
            } else {
                // A non-200 reply with no body gives only the generic failure and notification
                // cleanup.
                if (json != null) {
                    // 用户名密码错误处理
                    String responseCode = json.optString(RequestParser.RESPONSE_CODE);
                    // Bad credentials return early, which skips the failure toast and the
                    // notification cancel below.
                    if (responseCode.equals(RequestParser.RUNTIME + "ERROR_1008")) {
                        AppContext.getInstance().showToast(R.string.login_unauthorized, Toast.LENGTH_SHORT);
                        onAuthFailed();
                        return;
                    }

                    String message = json.optString("message");
                    if (!TextUtils.isEmpty(message))
                        AppContext.getInstance().showToast(message, Toast.LENGTH_SHORT);
                    else AppContext.getInstance().showToast(R.string.login_error, Toast.LENGTH_SHORT);
                    // 版本过低处理
                    String error = json.optString("code");
                    // Reported along with onAuthFailed, so the listener receives both calls.
                    if (error.equals("login:agent is out of date")) onForceUpdate();
                }
                onAuthFailed();
                AppContext.getInstance().cancelAllNotification();
            }
        }
    };

    private Params mParams;

    public AuthHelper() {
        mParams = Params.getInstance();
    }

    /**
     * Any value other than AUTH_TYPE_ENT, including unknown strings, selects box authentication;
     * null throws.
     */
    public void setAuthType(String authType) {
        if (authType.equals(AUTH_TYPE_ENT)) {
            mAuthType = AUTH_TYPE_ENT;
        } else {
            mAuthType = AUTH_TYPE_BOX;
        }
    }

    public void setAuthListener(IAuthListener listener) {
        mListener = listener;
    }

    /**
     * Returns without notifying the listener when either saved value is empty.
     */
    public void authenticate() {
        mUserName = mParams.getDomain();
        mPassword = mParams.getPasswd();
        if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mPassword)) {
            return;
        }

        authenticate(mUserName, mPassword);
    }

    public void authenticate(String userName, String password) {
        mUserName = userName;
        mPassword = password;

        // Box logins that fail validation report onAuthFailed, while the enterprise empty-field
        // checks below only show a toast and return without a callback.
        if (mAuthType.equals(AUTH_TYPE_BOX)) {
            if (!checkRegular(userName, password)) {
                onAuthFailed();
                return;
            }

            if (mParams.isLoginPublicCloud() || DynamicURI.getInstance().getMasterURI().equals("https://box.example")) {
                // Only the outgoing name gets a prefix: a mobile number becomes "mobile:" plus the
                // number and an email becomes "email:" plus the address. A name that is neither is
                // sent unchanged.
                if (StringUtils.isMobileNO(userName)) {
                    // 调用手机号登录
                    userName = String.format("mobile:%1$s", userName);
                } else if (StringUtils.isEmail(userName)) {
                    // 调用邮箱号登录
                    userName = String.format("email:%1$s", userName);
                }
            }
        } else {
            if (TextUtils.isEmpty(userName)) {
                AppContext.getInstance().showToast(R.string.domain_account_not_null, Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                AppContext.getInstance().showToast(R.string.password_cant_be_null, Toast.LENGTH_SHORT);
                return;
            }
        }

        if (mAuthType.equals(AUTH_TYPE_BOX)) {
            BoxAuthAO boxAuthAo = new BoxAuthAO(userName, password, mOnAuthListener);
            AsyncOperationEngine.submitOperation(boxAuthAo);
        } else {
            EnterpriseAuthAO enterpriseAuthAo = new EnterpriseAuthAO(userName, password, mOnAuthListener);
            AsyncOperationEngine.submitOperation(enterpriseAuthAo);
        }
    }

    /**
     * Checks run in order and the first failure shows its toast. On public cloud the name must be
     * an email or mobile number and the password 6 to 32 characters long, so 5 fails and 32
     * passes. On private cloud only emptiness is checked.
     */
    private boolean checkRegular(String username, String password) {
        if (TextUtils.isEmpty(username)) {
            if (mParams.isLoginPublicCloud()) {
                AppContext.getInstance().showToast(R.string.login_username_null, Toast.LENGTH_SHORT);
            } else {
                AppContext.getInstance().showToast(R.string.login_username_null_privatecloud, Toast.LENGTH_SHORT);
            }
        } else if (mParams.isLoginPublicCloud() && (!StringUtils.isEmail(username) && !StringUtils.isMobileNO(username))) {
            AppContext.getInstance().showToast(R.string.login_username_error, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(password)) {
            AppContext.getInstance().showToast(R.string.login_password_null, Toast.LENGTH_SHORT);
        } else if (mParams.isLoginPublicCloud() && (password.length() < 6 || password.length() > 32)) {
            AppContext.getInstance().showToast(R.string.login_password_error, Toast.LENGTH_SHORT);
        } else {
            return true;
        }
        return false;
    }

    /**
     * The listener is optional, so results are dropped when none is set.
     */
    private void onAuthSucceeded() {
        if (mListener != null) mListener.onAuthSucceeded();
    }

    private void onAuthFailed() {
        if (mListener != null) mListener.onAuthFailed();
    }

    private void onForceUpdate() {
        if (mListener != null) mListener.onForceUpdate();
    }
}
