/*
 * Presents the sign-in screen and drives login through AuthHelper, using the box or the enterprise
 * auth type according to mIsBoxAuth, which starts from DynamicURI and is written back there on
 * each toggle. onCreate wires the views, registers a session-timeout receiver, fills the fields
 * from Params through loadAuthConfig and, when both a saved domain and a saved password exist,
 * starts an automatic login that shows the splash instead of the progress bar. Each attempt builds
 * a fresh AuthHandler. On success its callbacks save the account. Public cloud then opens
 * MainActivity, or returns a result in the share-space flow. Private cloud first fetches
 * configuration entries into Params and then leaves the same way.
 */
package com.zalsatec.controller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.ConfigInfoAO;
import com.zalsatec.controller.helper.AuthHelper;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.interfaces.IAuthListener;
import com.zalsatec.model.interfaces.OnPasswordChangeListener;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.SentLog;
import com.zalsatec.util.Intents;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.util.tools.Update;
import com.zalsatec.view.AccountEditText;
import com.torlazo.zalsatec.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends Activity implements View.OnKeyListener, OnPasswordChangeListener {
    private ImageView logo;
    /**
     * Names of configuration entries matched in ConfigINfoHandler; CUSTOM_DEFAULT_SELECTED_NODE is
     * also passed as the key of the configuration request sent after a private-cloud login.
     */
    private final String CUSTOM_COMPANY_SPACE_ZH_NAME = "custom_company_space_zh_name";
    private final String CUSTOM_COMPANY_SPACE_EN_NAME = "custom_company_space_en_name";
    private final String CUSTOM_MY_SPACE_ZH_NAME = "custom_my_space_zh_name";
    private final String CUSTOM_MY_SPACE_EN_NAME = "custom_my_space_en_name";
    private final String CUSTOM_DEFAULT_SELECTED_NODE = "custom_default_selected_node";
    private final String CUSTOM_PREVIEW_TYPE = "custom_preview_type";

    /**
     * Toggles between box and enterprise account login; its text names the mode now selected, and
     * the hint of mEditUser follows it.
     */
    private TextView mAuthSwitcher;
    private AccountEditText mEditUser;
    private AccountEditText mEditPassword;
    private CheckBox mSavePassword;
    private ProgressBar mProgressBar;
    private TextView mSignTextView;
    private Button mLoginBtn;
    private TextView mForgotPassword; // 找回密码
    //设置
    private TextView mSettings;
    private View mSplash;
    private Params mParams;
    private DynamicURI mDynamicURI;
    /**
     * True requests auth type "auth_type_box", false requests "auth_type_ent"; onResume forces it
     * back to true whenever enterprise auth is disabled.
     */
    private boolean mIsBoxAuth;
    private Toast mToast;
    private AuthHelper mAuthHelper;
    /**
     * Request code for the registration screen; onActivityResult reacts only when this code comes
     * back with result code OK_REGIST.
     */
    private final int BEGIN_REGIST = 100;
    private final int OK_REGIST = 200;
    private final int FLASE_REGIST = 300;
    //分享空间分支判断
    private boolean toShareFileSpace = false;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_auth);
        // When true, a successful login hands result code 1 back to the caller instead of opening
        // MainActivity.
        toShareFileSpace = getIntent().getBooleanExtra("tosharefilespace", false);
        mDynamicURI = DynamicURI.getInstance();
        mParams = Params.getInstance();
        mIsBoxAuth = mDynamicURI.enableDefaultBoxAuth();
        mEditUser = (AccountEditText) findViewById(R.id.edit_user);
        mEditUser.setLeftCompoundDrawable(R.drawable.login_username_icon);
        mEditUser.setIsUsername(true, "");
        // Prefills the stored domain; loadAuthConfig sets it again later and then adds the stored
        // password.
        mEditUser.setText(mParams.getDomain());
        mEditPassword = (AccountEditText) findViewById(R.id.edit_password);
        mEditPassword.setLeftCompoundDrawable(R.drawable.login_password_icon);
        mEditPassword.setIsUsername(false, mEditUser.getText());
        mEditPassword.setPattern(129);
        mEditPassword.setHint(R.string.login_password_hint);
        // The password field is told of each later username change, after being given the initial
        // username above.
        mEditUser.setOnUsernameChangeListener(mEditPassword);
        mSavePassword = (CheckBox) findViewById(R.id.cb_save_password);
        // The save-password box starts checked only when the password field already holds text;
        // onPasswordChange keeps it in step afterwards.
        mSavePassword.setChecked(!StringUtils.isEmpty(mEditPassword.getText()));
        mEditPassword.setOnPasswordChangeListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.login_progressBar);
        mSplash = findViewById(R.id.splash);
        logo = (ImageView) findViewById(R.id.logo);
        // Public and private cloud use different splash backgrounds and logos.
        if (mParams.isLoginPublicCloud()) {
            mSplash.setBackground(getResources().getDrawable(R.drawable.bg_login_splash));
            logo.setImageDrawable(getResources().getDrawable(R.drawable.login_icon));
        } else {
            mSplash.setBackground(getResources().getDrawable(R.drawable.bg_login_splash_private));
            logo.setImageDrawable(getResources().getDrawable(R.drawable.login_icon_private));
        }

        mEditPassword.setOnKeyListener(this);
        sessionOutReceiver = new SessionOutReceiver();
        IntentFilter filter = new IntentFilter("box.zalsatec.session.timeout");
        // Only senders holding Intents.PERMISSION_SESSION_TIMEOUT can reach this receiver; it is
        // unregistered in onDestroy.
        registerReceiver(sessionOutReceiver, filter, Intents.PERMISSION_SESSION_TIMEOUT, null);

        mLoginBtn = (Button) findViewById(R.id.btn_login);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAuth(false);
            }
        });

        mSignTextView = (TextView) findViewById(R.id.txt_sign);
        mSignTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthActivity.this, RegisterAccountActivity.class);
                // The outcome arrives in onActivityResult, which starts an automatic login after a
                // successful registration.
                AuthActivity.this.startActivityForResult(intent, BEGIN_REGIST);
            }
        });
        mForgotPassword = (TextView) findViewById(R.id.forgot_password);
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password recovery opens a page under the master URI in a browser, and only when
                // some network is available; otherwise a dialog reports the network error.
                if (Tools.getNetStatus(AuthActivity.this) != Tools.NET_STATUS_NONE) {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(DynamicURI.getInstance().getMasterURI() + "/user/find_password"));
                    startActivity(it);
                } else {
                    Tools.showDiskDialog(AuthActivity.this, getString(R.string.info), getString(R.string.network_error));
                }
            }
        });

        mSettings = (TextView) findViewById(R.id.txt_set);
        mSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AuthActivity.this, ServerSettingsActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // In private-cloud mode this screen finishes after settings open, so backing out
                // of settings does not return here.
                if (!mParams.isLoginPublicCloud()) {
                    AuthActivity.this.finish();
                }
            }
        });

        mAuthSwitcher = (TextView) findViewById(R.id.btn_auth_switcher);
        mAuthSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode. The domain-account hint goes with enterprise mode. Box mode asks
                // for an email on public cloud or a login name on private cloud.
                if (mIsBoxAuth) {
                    mIsBoxAuth = false;
                    mAuthSwitcher.setText(R.string.login_normal_account);
                    mEditUser.setHint(R.string.domain_account);
                } else {
                    mIsBoxAuth = true;
                    mAuthSwitcher.setText(R.string.login_entprise_account);
                    if (mParams.isLoginPublicCloud()) {
                        mEditUser.setHint(R.string.email);
                    } else {
                        mEditUser.setHint(R.string.login_name);
                    }
                }
                // Stores the choice in DynamicURI, the same place onCreate reads its starting
                // value from.
                mDynamicURI.setEnableDefaultBoxAuth(mIsBoxAuth);
            }
        });
        // Must run after every view is found, since it hides several of them.
        privateButtonState();
        loadAuthConfig();
        mAuthHelper = new AuthHelper();
        // AuthHelper has to exist before this call because doAuth configures it; a saved domain
        // and password start an automatic login straight away.
        if (!isFirstAuth())
            doAuth(true);
    }

    /**
     * 判断私有云登陆的按键状态
     */
    private void privateButtonState() {
        // Private cloud has no enterprise switch, sign-up or password recovery, so these and the
        // two anchor views are hidden.
        if (!mParams.isLoginPublicCloud()) {
            mAuthSwitcher.setVisibility(View.GONE);
            findViewById(R.id.anchor).setVisibility(View.GONE);
            findViewById(R.id.anchor1).setVisibility(View.GONE);
            mForgotPassword.setVisibility(View.GONE);
            mSignTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on every resume. With enterprise auth enabled, the switcher is shown and
        // its text and the username hint follow mIsBoxAuth.
        if (mDynamicURI.enableEnterpriseAuth()) {
            mAuthSwitcher.setVisibility(View.VISIBLE);
            if (mIsBoxAuth) {
                mAuthSwitcher.setText(R.string.login_entprise_account);
                if (mParams.isLoginPublicCloud()) {
                    mEditUser.setHint(R.string.email);
                } else {
                    mEditUser.setHint(R.string.login_name);
                }
            } else {
                mAuthSwitcher.setText(R.string.login_normal_account);
                mEditUser.setHint(R.string.domain_account);
            }
        } else {
            // INVISIBLE keeps the switcher's layout space while hiding it; box auth is then forced
            // so doAuth requests "auth_type_box".
            mAuthSwitcher.setVisibility(View.INVISIBLE);
            mAuthSwitcher.setText(R.string.login_entprise_account);
            if (mParams.isLoginPublicCloud()) {
                mEditUser.setHint(R.string.email);
            } else {
                mEditUser.setHint(R.string.login_name);
            }
            mIsBoxAuth = true;
        }
    }

    /**
     * Without network, an automatic login still opens MainActivity if a user id was saved earlier,
     * first pointing the transfer root at that user's download position; with an empty saved id
     * nothing happens. A manual login only shows a toast. With network the field contents go to
     * the three-argument doAuth.
     */
    private void doAuth(boolean isAutoAuth) {
        if (Tools.getNetStatus(this) == Tools.NET_STATUS_NONE) {
            if (isAutoAuth) {
                if (!mParams.getUserId().equals("")) {
                    AppContext.userId = mParams.getUserId();
                    TransmissionManager.getInstance().setRootStorageDirectory(Params.getInstance().getDownloadPosition(AppContext.userId));

                    Intent intent = new Intent(AuthActivity.this, MainActivity.class);
                    AuthActivity.this.startActivity(intent);
                    AuthActivity.this.finish();
                }
            } else {
                showToast(getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        } else {
            String username = mEditUser.getText();
            String password = mEditPassword.getText();
            doAuth(username, password, isAutoAuth);
        }
    }

    /**
     * One handler per attempt: the constructor shows the busy state at once, and switchMask undoes
     * it for the same mode.
     */
    class AuthHandler implements IAuthListener {

        private boolean isAutoAuth;

        public AuthHandler(boolean isAutoAuth) {
            this.isAutoAuth = isAutoAuth;
            start();
        }

        void switchMask() {
            if (this.isAutoAuth) {
                mSplash.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
                mSettings.setEnabled(true);
                mSignTextView.setEnabled(true);
                mForgotPassword.setEnabled(true);
            }
        }

        public void start() {
            // Automatic logins cover the form with the splash; manual ones show the progress bar
            // and disable the settings, sign-up and recovery links so no other screen opens
            // mid-attempt.
            if (this.isAutoAuth) {
                mSplash.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mSettings.setEnabled(false);
                mSignTextView.setEnabled(false);
                mForgotPassword.setEnabled(false);
            }
        }

        public void onFinish() {
            // Posting on a view runs switchMask on the UI thread about 100 ms later, whichever
            // thread reported the result.
            mSplash.postDelayed(new Runnable() {
                public void run() {
                    switchMask();
                }
            }, 100);
        }

        @Override
        public void onAuthSucceeded() {
            // The password is saved together with whether the save box is checked, before the
            // screen is left.
            mEditUser.saveCurrentAccount();
            mEditPassword.saveCurrentPassword(mEditUser.getText(), mSavePassword.isChecked());
            if (mParams.isLoginPublicCloud()) {
                // Result code 1 with a ChoseShareFileSpaceActivity intent is returned to the
                // caller, and the activity then finishes.
                if (toShareFileSpace) {
                    setResult(1, new Intent(AuthActivity.this, ChoseShareFileSpaceActivity.class));
                } else {
                    Intent intent = new Intent(AuthActivity.this, MainActivity.class);
                    // A folder passed in under "OpenFolder" is forwarded to MainActivity under the
                    // same key.
                    FileEntity pushFolder = (FileEntity) getIntent().getSerializableExtra("OpenFolder");
                    if (pushFolder != null) {
                        intent.putExtra("OpenFolder", pushFolder);
                    }
                    AuthActivity.this.startActivity(intent);
                }
                AuthActivity.this.finish();
            } else {
                // Private cloud requests configuration entries first; ConfigINfoHandler stores
                // them in Params and only then leaves the screen.
                ConfigInfoAO configInfoAO = new ConfigInfoAO(
                        "0", null, CUSTOM_DEFAULT_SELECTED_NODE, new ConfigINfoHandler());
                AsyncOperationEngine.submitOperation(configInfoAO);
            }
        }

        @Override
        public void onAuthFailed() {
            // Only the busy state is cleared; the fields keep their contents for another try.
            this.onFinish();
        }

        @Override
        public void onForceUpdate() {
            // A forced update starts the Update task when online, otherwise it shows a network
            // error dialog.
            if (Tools.getNetStatus(AuthActivity.this) != Tools.NET_STATUS_NONE) {
                Update update = new Update(AuthActivity.this);
                update.execute();
            } else {
                Tools.showDiskDialog(AuthActivity.this, getString(R.string.info), getString(R.string.error_net));
            }
        }
    }

    /**
     * The auth type comes from mIsBoxAuth at call time, so toggling the switcher before pressing
     * login changes which type is requested. Each attempt also records a login event through
     * SentLog.
     */
    private void doAuth(String username, String password, boolean isAutoAuth) {
        if (mIsBoxAuth) {
            mAuthHelper.setAuthType("auth_type_box");
        } else {
            mAuthHelper.setAuthType("auth_type_ent");
        }
        mAuthHelper.setAuthListener(new AuthHandler(isAutoAuth));
        mAuthHelper.authenticate(username, password);
        SentLog.set(getString(R.string.category_login_or_cancel), getString(R.string.action_login), "");
    }

    /**
     * Both overloads post to the UI thread so they can be called from any thread, and keep the
     * last toast so onPause can cancel it.
     */
    public void showToast(final CharSequence text, final int duration) {

        runOnUiThread(new Runnable() {
            public void run() {
                mToast = Toast.makeText(AuthActivity.this, text, duration);
                mToast.show();
            }
        });
    }

    public void showToast(final int resId, final int duration) {

        runOnUiThread(new Runnable() {
            public void run() {
                mToast = Toast.makeText(AuthActivity.this, resId, duration);
                mToast.show();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the last toast so it does not linger after the screen is left.
        if (mToast != null)
            mToast.cancel();
    }

    private SessionOutReceiver sessionOutReceiver;

    class SessionOutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A duration of 0 equals Toast.LENGTH_SHORT.
            showToast(R.string.login_unauthorized, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sessionOutReceiver);
    }

    /**
     * The password is filled only when both domain and password are stored, so a saved password
     * without a domain is never shown.
     */
    private void loadAuthConfig() {
        mEditUser.setText(mParams.getDomain());
        if (!isFirstAuth())
            mEditPassword.setText(mParams.getPasswd());
    }

    /**
     * True when either stored value is empty; for example a stored domain with an empty password
     * counts as a first login, so onCreate skips the automatic login.
     */
    private boolean isFirstAuth() {
        return TextUtils.isEmpty(mParams.getDomain()) || TextUtils.isEmpty(mParams.getPasswd());
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean res = false;

        // Enter starts a manual login on ACTION_DOWN and consumes that event; the matching
        // ACTION_UP is not consumed.
        if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            res = true;
            doAuth(false);
        }

        return res;
    }

    @Override
    public void onPasswordChange(String password) {
        mSavePassword.setChecked(!StringUtils.isEmpty(password));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After registration reports OK_REGIST, the fields are reloaded from Params and an
        // automatic login starts; other results are ignored.
        if (requestCode == BEGIN_REGIST && resultCode == OK_REGIST) {
            loadAuthConfig();
            doAuth(true);
        }
    }

    /**
     * Copies entries with configId 0 from the response into Params by name. The screen is left
     * whatever the status code, so a failed or malformed response only skips the settings.
     */
    class ConfigINfoHandler implements ConfigInfoAO.OnGetConfigInfoListener {

        @Override
        public void OnGetConfigInfoResult(int statusCode, JSONObject jsonResult) {
            if (statusCode == 200) {
                if (jsonResult != null) {
                    if (jsonResult.has("result")) {
                        // The array arrives as a string inside "result" and is parsed a second
                        // time.
                        String s = jsonResult.optString("result");
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = (JSONObject) jsonArray.get(i);
                                // optInt yields 0 when configId is missing, so entries without it
                                // are taken as well.
                                if (json.optInt("configId") == 0) {
                                    if (json.optString("name").equals(CUSTOM_COMPANY_SPACE_ZH_NAME)) {
                                        mParams.setCompanySpaceNameZh(json.optString("value"));
                                    }
                                    if (json.optString("name").equals(CUSTOM_COMPANY_SPACE_EN_NAME)) {
                                        mParams.setCompanySpaceNameEn(json.optString("value"));
                                    }
                                    if (json.optString("name").equals(CUSTOM_MY_SPACE_ZH_NAME)) {
                                        mParams.setSelfSpaceNameZh(json.optString("value"));
                                    }
                                    if (json.optString("name").equals(CUSTOM_MY_SPACE_EN_NAME)) {
                                        mParams.setSelfSpaceNameEn(json.optString("value"));
                                    }
                                    if (json.optString("name").equals(CUSTOM_DEFAULT_SELECTED_NODE)) {
                                        mParams.setDefaultOpenNode(json.optString("value"));
                                    }
                                    if (json.optString("name").equals(CUSTOM_PREVIEW_TYPE)) {
                                        mParams.setSupportPreviewType(json.optString("value"));
                                    }
                                    if (json.optString("name").equals("watermark_enable")) {
                                        // Read as a boolean; optBoolean also accepts the strings
                                        // "true" and "false".
                                        mParams.setWaterMarkState(json.optBoolean("value"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error ends the loop; entries copied before it stay in
                            // Params.
                            e.printStackTrace();
                        }

                    }
                }
            }

            // Same exit as the public-cloud branch of onAuthSucceeded.
            if (toShareFileSpace) {
                setResult(1, new Intent(AuthActivity.this, ChoseShareFileSpaceActivity.class));
            } else {
                Intent intent = new Intent(AuthActivity.this, MainActivity.class);
                FileEntity pushFolder = (FileEntity) getIntent().getSerializableExtra("OpenFolder");
                if (pushFolder != null) {
                    intent.putExtra("OpenFolder", pushFolder);
                }
                AuthActivity.this.startActivity(intent);
            }
            finish();
        }
    }
}
