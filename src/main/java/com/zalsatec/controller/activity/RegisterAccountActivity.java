/*
 * Runs a two-panel account registration screen: the first panel takes an email, a mobile number
 * and a captcha, the second a password, its confirmation, an enterprise name and a contact. On
 * start it asks the server for a registration session, an SMS token and an encrypted picture
 * captcha, and it keeps these for the SMS request. Each input is validated when it loses focus,
 * when a button is pressed, and while typing (typing can only clear an error). Failures are kept
 * as bits in mErrorType, and those bits decide which message shows and whether a panel's action
 * button or its error text is visible. A successful final submission stores the credentials in the
 * shared Params and finishes with result 200; leaving through the confirmation dialog finishes
 * with 300.
 */
package com.zalsatec.controller.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.engine.RequestParser;
import com.zalsatec.async.operation.remote.BeginPlayBoxCheckAO;
import com.zalsatec.async.operation.remote.GetRegInitAO;
import com.zalsatec.async.operation.remote.RegistParamCheckAO;
import com.zalsatec.async.operation.remote.SentMessageAO;
import com.zalsatec.util.http.BoxClient;
import com.zalsatec.util.tools.NumericConvertUtil;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.util.tools.XXTea;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.torlazo.zalsatec.R;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so a single onClick serves all five clickable views and tells
 * them apart by view id.
 */
public class RegisterAccountActivity extends Activity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mBeginPlay;
    private TextView mBoxAgreement;
    /**
     * The m*Info strings hold the trimmed text of each input. Focus changes and the *IsError
     * checks refresh them, and the server calls and error messages read these cached values rather
     * than the EditTexts.
     */
    private String mCaptchaInfo;
    private EditText mContact;
    private String mContactInfo;
    private TextView mDetailError;
    private String mEmailInfo;
    private EditText mEnterprise;
    private String mEnterpriseInfo;
    private TextView mGetCaptcha;
    private View mLineCaptchaBlue;
    private View mLineContactBlue;
    private View mLineEmailBlue;
    private View mLineEnterpriseBlue;
    private View mLineMobileBlue;
    private View mLinePasswordBlue;
    private View mLineVerifyPasswordBlue;
    private String mMobileInfo;
    private TextView mNextPage;
    private Params mParams;
    private EditText mPassword;
    private String mPasswordInfo;
    /**
     * Filled by getRegInit with the picture captcha after hex decoding and decryption, then sent
     * along with the SMS request.
     */
    private String mPicCaptcha;
    private EditText mRegistCaptcha;
    private RelativeLayout mRegistDetail;
    private EditText mRegistEmail;
    private EditText mRegistMobile;
    private RelativeLayout mRegistVerify;
    /**
     * Session id from the init response, registered as a cookie so later requests belong to the
     * same registration session.
     */
    private String mSessionId;
    /**
     * Token from the init response that sentMessage must send with the mobile number.
     */
    private String mSmsToken;
    private TextView mUsername;
    private TextView mVerifyError;
    private EditText mVerifyPassword;
    private String mVerifyPasswordInfo;
    /**
     * Both animations are shared by all seven underline views, so the two type fields below record
     * which line each one is currently acting on.
     */
    private ScaleAnimation shrinkAnimation;
    private ScaleAnimation extendAnimation = null;
    /**
     * Bit values of the seven inputs. The methods below use the same numbers as literals, so any
     * change must be made in both places.
     */
    private final int TYPE_EMAIL = 1;
    private final int TYPE_MOBILE = 2;
    private final int TYPE_CAPTCHA = 4;
    private final int TYPE_PASSWORD = 8;
    private final int TYPE_VERIFY_PASSWORD = 16;
    private final int TYPE_ENTERPRISE = 32;
    private final int TYPE_CONTACT = 64;
    // Bit flags (TYPE_*) of the fields that currently fail validation
    private int mErrorType = 0;
    /**
     * Bit of the underline the extend animation was last started on; read when the animation ends
     * so that exactly that line is made visible.
     */
    private int mExtendAnimotionType = 0;
    /**
     * Bit of the underline the shrink animation was last started on; read when it ends so that
     * line is hidden.
     */
    private int mShrinkAnimationAnimotionType = 0;
    /**
     * Result codes for the calling activity: 200 after a successful registration and 300 when the
     * user leaves. setResult is called with the same literal values.
     */
    private final int OK_REGIST = 200;
    private final int FLASE_REGIST = 300;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register_account);
        initview();
        initAnimation();
        getRegInit();
        this.mParams = Params.getInstance();
    }

    /**
     * Both animations scale only the x axis over 200 ms. Pivot type 1 is relative to the view
     * itself, at 0.5 across and 1.0 down, so an underline grows out of, or collapses into, the
     * middle of its bottom edge.
     */
    private void initAnimation() {
        // Extend goes from zero width to full width while the height stays unchanged.
        this.extendAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, 1, 0.5f, 1, 1.0f);
        this.extendAnimation.setDuration(200L);
        // Shrink is the reverse, going from full width to zero.
        this.shrinkAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, 1, 0.5f, 1, 1.0f);
        this.shrinkAnimation.setDuration(200L);
        // A scale animation does not change the view's visibility by itself. The end callbacks set
        // it, so an extended line stays shown and a shrunk line ends up gone (visibility 8).
        this.extendAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationStart(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationRepeat(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationEnd(Animation animation) {
                RegisterAccountActivity.this.animotionEndShowView();
            }
        });
        this.shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationStart(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationRepeat(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationEnd(Animation animation) {
                RegisterAccountActivity.this.animotionEndDismissView();
            }
        });
    }

    /**
     * Binds every view from layout_register_account. setListener runs last because it needs all of
     * these references already assigned.
     */
    private void initview() {
        this.mBack = (ImageView) findViewById(R.id.iv_back);
        this.mUsername = (TextView) findViewById(R.id.tv_login_username);
        this.mBoxAgreement = (TextView) findViewById(R.id.tv_box_agreement);
        this.mNextPage = (TextView) findViewById(R.id.tv_regist_nextpage);
        this.mVerifyError = (TextView) findViewById(R.id.tv_regist_verifyerror);
        this.mRegistVerify = (RelativeLayout) findViewById(R.id.view_regist_verify);
        this.mRegistEmail = (EditText) findViewById(R.id.et_regist_email);
        this.mRegistMobile = (EditText) findViewById(R.id.et_regist_mobile);
        this.mRegistCaptcha = (EditText) findViewById(R.id.et_input_captcha);
        this.mGetCaptcha = (TextView) findViewById(R.id.tv_getCaptcha);
        this.mRegistDetail = (RelativeLayout) findViewById(R.id.view_regist_detail);
        this.mPassword = (EditText) findViewById(R.id.et_password);
        this.mVerifyPassword = (EditText) findViewById(R.id.et_verify_password);
        this.mEnterprise = (EditText) findViewById(R.id.et_enterprise);
        this.mContact = (EditText) findViewById(R.id.et_contact);
        this.mBeginPlay = (TextView) findViewById(R.id.tv_begin_play);
        this.mDetailError = (TextView) findViewById(R.id.tv_detail_error);
        this.mLineEmailBlue = findViewById(R.id.line_email_blue);
        this.mLineMobileBlue = findViewById(R.id.line_mobile_blue);
        this.mLineCaptchaBlue = findViewById(R.id.line_captcha_blue);
        this.mLinePasswordBlue = findViewById(R.id.line_password_blue);
        this.mLineVerifyPasswordBlue = findViewById(R.id.line_verify_password_blue);
        this.mLineEnterpriseBlue = findViewById(R.id.line_enterprise_blue);
        this.mLineContactBlue = findViewById(R.id.line_contact_blue);
        setListener();
    }

    /**
     * Gives each of the seven inputs the same pair of listeners. The focus listener animates the
     * blue underline and validates when focus leaves. The text watcher only clears an error once
     * the text becomes valid, so errors appear on focus loss or on a button press but never while
     * typing.
     */
    private void setListener() {
        this.mBack.setOnClickListener(this);
        this.mNextPage.setOnClickListener(this);
        this.mGetCaptcha.setOnClickListener(this);
        this.mBeginPlay.setOnClickListener(this);
        this.mBoxAgreement.setOnClickListener(this);
        this.mRegistEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override // android.view.View.OnFocusChangeListener
            public void onFocusChange(View v, boolean hasFocus) {
                // The text is cached on every focus change, gained or lost, so messages and later
                // requests see the latest value.
                RegisterAccountActivity.this.mEmailInfo = RegisterAccountActivity.this.mRegistEmail.getText().toString().trim();
                // Focus lost: hide the underline if the field is empty, then validate whatever
                // text is there.
                if (!hasFocus) {
                    if (StringUtils.isEmpty(RegisterAccountActivity.this.mEmailInfo)) {
                        // The type is set before the shared shrink animation starts, so its end
                        // callback hides the email line and not another one.
                        RegisterAccountActivity.this.mShrinkAnimationAnimotionType = 1;
                        RegisterAccountActivity.this.mLineEmailBlue.startAnimation(RegisterAccountActivity.this.shrinkAnimation);
                    }
                    if (!StringUtils.isEmail(RegisterAccountActivity.this.mEmailInfo)) {
                        // The bit is toggled only when it is not already set, which makes the XOR
                        // behave as a set. For example, mErrorType 8 becomes 9, and a second
                        // failure leaves it at 9 instead of flipping it back to 8.
                        if (!RegisterAccountActivity.this.hasEmailError()) {
                            RegisterAccountActivity.this.addOrRmoveEmailError();
                        }
                        RegisterAccountActivity.this.showErrorNativeInfo();
                        return;
                    }
                    // Valid: clear the bit if it is set (9 ^ 1 = 8), then let checkEditError show
                    // the next remaining error or the panel's button.
                    if (RegisterAccountActivity.this.hasEmailError()) {
                        RegisterAccountActivity.this.addOrRmoveEmailError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                    return;
                }
                // Focus gained on an empty field: grow the underline. No animation runs if the
                // field already has text.
                if (StringUtils.isEmpty(RegisterAccountActivity.this.mEmailInfo)) {
                    RegisterAccountActivity.this.mExtendAnimotionType = 1;
                    RegisterAccountActivity.this.mLineEmailBlue.startAnimation(RegisterAccountActivity.this.extendAnimation);
                }
            }
        });
        this.mRegistEmail.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                // Only text that has become a valid address clears the error. Invalid text leaves
                // the bit alone until focus leaves or a button is pressed.
                if (StringUtils.isEmail(s.toString())) {
                    if (RegisterAccountActivity.this.hasEmailError()) {
                        RegisterAccountActivity.this.addOrRmoveEmailError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                }
            }
        });
        // Same flow as the email listener, using StringUtils.isMobileNO, bit 2 and the mobile
        // underline.
        this.mRegistMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override // android.view.View.OnFocusChangeListener
            public void onFocusChange(View v, boolean hasFocus) {
                RegisterAccountActivity.this.mMobileInfo = RegisterAccountActivity.this.mRegistMobile.getText().toString().trim();
                if (!hasFocus) {
                    if (StringUtils.isEmpty(RegisterAccountActivity.this.mMobileInfo)) {
                        RegisterAccountActivity.this.mShrinkAnimationAnimotionType = 2;
                        RegisterAccountActivity.this.mLineMobileBlue.startAnimation(RegisterAccountActivity.this.shrinkAnimation);
                    }
                    if (!StringUtils.isMobileNO(RegisterAccountActivity.this.mMobileInfo)) {
                        if (!RegisterAccountActivity.this.hasMobileError()) {
                            RegisterAccountActivity.this.addOrRmoveMobileError();
                        }
                        RegisterAccountActivity.this.showErrorNativeInfo();
                        return;
                    }
                    if (RegisterAccountActivity.this.hasMobileError()) {
                        RegisterAccountActivity.this.addOrRmoveMobileError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                    return;
                }
                if (StringUtils.isEmpty(RegisterAccountActivity.this.mMobileInfo)) {
                    RegisterAccountActivity.this.mExtendAnimotionType = 2;
                    RegisterAccountActivity.this.mLineMobileBlue.startAnimation(RegisterAccountActivity.this.extendAnimation);
                }
            }
        });
        this.mRegistMobile.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                if (StringUtils.isMobileNO(s.toString())) {
                    if (RegisterAccountActivity.this.hasMobileError()) {
                        RegisterAccountActivity.this.addOrRmoveMobileError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                }
            }
        });
        // Same flow for the captcha input, using StringUtils.isCaptcha, bit 4 and the captcha
        // underline.
        this.mRegistCaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override // android.view.View.OnFocusChangeListener
            public void onFocusChange(View v, boolean hasFocus) {
                RegisterAccountActivity.this.mCaptchaInfo = RegisterAccountActivity.this.mRegistCaptcha.getText().toString().trim();
                if (!hasFocus) {
                    if (StringUtils.isEmpty(RegisterAccountActivity.this.mCaptchaInfo)) {
                        RegisterAccountActivity.this.mShrinkAnimationAnimotionType = 4;
                        RegisterAccountActivity.this.mLineCaptchaBlue.startAnimation(RegisterAccountActivity.this.shrinkAnimation);
                    }
                    if (!StringUtils.isCaptcha(RegisterAccountActivity.this.mCaptchaInfo)) {
                        if (!RegisterAccountActivity.this.hasCaptchaError()) {
                            RegisterAccountActivity.this.addOrRmoveCaptchaError();
                        }
                        RegisterAccountActivity.this.showErrorNativeInfo();
                        return;
                    }
                    if (RegisterAccountActivity.this.hasCaptchaError()) {
                        RegisterAccountActivity.this.addOrRmoveCaptchaError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                    return;
                }
                if (StringUtils.isEmpty(RegisterAccountActivity.this.mCaptchaInfo)) {
                    RegisterAccountActivity.this.mExtendAnimotionType = 4;
                    RegisterAccountActivity.this.mLineCaptchaBlue.startAnimation(RegisterAccountActivity.this.extendAnimation);
                }
            }
        });
        this.mRegistCaptcha.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                if (StringUtils.isCaptcha(s.toString())) {
                    if (RegisterAccountActivity.this.hasCaptchaError()) {
                        RegisterAccountActivity.this.addOrRmoveCaptchaError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                }
            }
        });
        // Same flow with isPassword and bit 8. This listener, together with passwordIsError, is
        // the only place that refreshes mPasswordInfo, which the confirmation check compares
        // against.
        this.mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override // android.view.View.OnFocusChangeListener
            public void onFocusChange(View v, boolean hasFocus) {
                RegisterAccountActivity.this.mPasswordInfo = RegisterAccountActivity.this.mPassword.getText().toString().trim();
                if (!hasFocus) {
                    if (StringUtils.isEmpty(RegisterAccountActivity.this.mPasswordInfo)) {
                        RegisterAccountActivity.this.mShrinkAnimationAnimotionType = 8;
                        RegisterAccountActivity.this.mLinePasswordBlue.startAnimation(RegisterAccountActivity.this.shrinkAnimation);
                    }
                    if (!RegisterAccountActivity.this.isPassword(RegisterAccountActivity.this.mPasswordInfo)) {
                        if (!RegisterAccountActivity.this.hasPasswordError()) {
                            RegisterAccountActivity.this.addOrRmovePasswordError();
                        }
                        RegisterAccountActivity.this.showErrorNativeInfo();
                        return;
                    }
                    if (RegisterAccountActivity.this.hasPasswordError()) {
                        RegisterAccountActivity.this.addOrRmovePasswordError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                    return;
                }
                if (StringUtils.isEmpty(RegisterAccountActivity.this.mPasswordInfo)) {
                    RegisterAccountActivity.this.mExtendAnimotionType = 8;
                    RegisterAccountActivity.this.mLinePasswordBlue.startAnimation(RegisterAccountActivity.this.extendAnimation);
                }
            }
        });
        this.mPassword.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                if (RegisterAccountActivity.this.isPassword(s.toString())) {
                    if (RegisterAccountActivity.this.hasPasswordError()) {
                        RegisterAccountActivity.this.addOrRmovePasswordError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                }
            }
        });
        // Confirmation input, bit 16. It passes only if it is itself a valid password and equals
        // mPasswordInfo: "secret12" against "secret12" passes, and against "secret13" fails.
        this.mVerifyPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override // android.view.View.OnFocusChangeListener
            public void onFocusChange(View v, boolean hasFocus) {
                RegisterAccountActivity.this.mVerifyPasswordInfo = RegisterAccountActivity.this.mVerifyPassword.getText().toString().trim();
                if (!hasFocus) {
                    if (StringUtils.isEmpty(RegisterAccountActivity.this.mVerifyPasswordInfo)) {
                        RegisterAccountActivity.this.mShrinkAnimationAnimotionType = 16;
                        RegisterAccountActivity.this.mLineVerifyPasswordBlue.startAnimation(RegisterAccountActivity.this.shrinkAnimation);
                    }
                    if (!RegisterAccountActivity.this.isVerifyPassword(RegisterAccountActivity.this.mVerifyPasswordInfo, RegisterAccountActivity.this.mPasswordInfo)) {
                        if (!RegisterAccountActivity.this.hasVerifyPasswordError()) {
                            RegisterAccountActivity.this.addOrRmoveVerifyPasswordError();
                        }
                        RegisterAccountActivity.this.showErrorNativeInfo();
                        return;
                    }
                    if (RegisterAccountActivity.this.hasVerifyPasswordError()) {
                        RegisterAccountActivity.this.addOrRmoveVerifyPasswordError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                    return;
                }
                if (StringUtils.isEmpty(RegisterAccountActivity.this.mVerifyPasswordInfo)) {
                    RegisterAccountActivity.this.mExtendAnimotionType = 16;
                    RegisterAccountActivity.this.mLineVerifyPasswordBlue.startAnimation(RegisterAccountActivity.this.extendAnimation);
                }
            }
        });
        this.mVerifyPassword.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                // The comparison uses the cached mPasswordInfo, not the live password field, so it
                // matches against the value captured at the password field's last focus change or
                // check.
                if (RegisterAccountActivity.this.isVerifyPassword(s.toString(), RegisterAccountActivity.this.mPasswordInfo)) {
                    if (RegisterAccountActivity.this.hasVerifyPasswordError()) {
                        RegisterAccountActivity.this.addOrRmoveVerifyPasswordError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                }
            }
        });
        // Enterprise input, bit 32. isEnterprise accepts any non-empty trimmed text, so only an
        // empty field raises this error.
        this.mEnterprise.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override // android.view.View.OnFocusChangeListener
            public void onFocusChange(View v, boolean hasFocus) {
                RegisterAccountActivity.this.mEnterpriseInfo = RegisterAccountActivity.this.mEnterprise.getText().toString().trim();
                if (!hasFocus) {
                    if (StringUtils.isEmpty(RegisterAccountActivity.this.mEnterpriseInfo)) {
                        RegisterAccountActivity.this.mShrinkAnimationAnimotionType = 32;
                        RegisterAccountActivity.this.mLineEnterpriseBlue.startAnimation(RegisterAccountActivity.this.shrinkAnimation);
                    }
                    if (!RegisterAccountActivity.this.isEnterprise(RegisterAccountActivity.this.mEnterpriseInfo)) {
                        if (!RegisterAccountActivity.this.hasEnterpriseError()) {
                            RegisterAccountActivity.this.addOrRmoveEnterpriseError();
                        }
                        RegisterAccountActivity.this.showErrorNativeInfo();
                        return;
                    }
                    if (RegisterAccountActivity.this.hasEnterpriseError()) {
                        RegisterAccountActivity.this.addOrRmoveEnterpriseError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                    return;
                }
                if (StringUtils.isEmpty(RegisterAccountActivity.this.mEnterpriseInfo)) {
                    RegisterAccountActivity.this.mExtendAnimotionType = 32;
                    RegisterAccountActivity.this.mLineEnterpriseBlue.startAnimation(RegisterAccountActivity.this.extendAnimation);
                }
            }
        });
        this.mEnterprise.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                if (RegisterAccountActivity.this.isEnterprise(s.toString())) {
                    if (RegisterAccountActivity.this.hasEnterpriseError()) {
                        RegisterAccountActivity.this.addOrRmoveEnterpriseError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                }
            }
        });
        // Contact input, bit 64. Like enterprise, it fails only when the trimmed text is empty.
        this.mContact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override // android.view.View.OnFocusChangeListener
            public void onFocusChange(View v, boolean hasFocus) {
                RegisterAccountActivity.this.mContactInfo = RegisterAccountActivity.this.mContact.getText().toString().trim();
                if (!hasFocus) {
                    if (StringUtils.isEmpty(RegisterAccountActivity.this.mContactInfo)) {
                        RegisterAccountActivity.this.mShrinkAnimationAnimotionType = 64;
                        RegisterAccountActivity.this.mLineContactBlue.startAnimation(RegisterAccountActivity.this.shrinkAnimation);
                    }
                    if (!RegisterAccountActivity.this.isContact(RegisterAccountActivity.this.mContactInfo)) {
                        if (!RegisterAccountActivity.this.hasContactError()) {
                            RegisterAccountActivity.this.addOrRmoveContactError();
                        }
                        RegisterAccountActivity.this.showErrorNativeInfo();
                        return;
                    }
                    if (RegisterAccountActivity.this.hasContactError()) {
                        RegisterAccountActivity.this.addOrRmoveContactError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                    return;
                }
                if (StringUtils.isEmpty(RegisterAccountActivity.this.mContactInfo)) {
                    RegisterAccountActivity.this.mExtendAnimotionType = 64;
                    RegisterAccountActivity.this.mLineContactBlue.startAnimation(RegisterAccountActivity.this.extendAnimation);
                }
            }
        });
        this.mContact.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
                if (RegisterAccountActivity.this.isContact(s.toString())) {
                    if (RegisterAccountActivity.this.hasContactError()) {
                        RegisterAccountActivity.this.addOrRmoveContactError();
                    }
                    RegisterAccountActivity.this.checkEditError();
                }
            }
        });
    }

    /**
     * Asks for confirmation before leaving. OK hands result 300 back to the caller and closes the
     * activity; Cancel's listener does nothing.
     */
    private void showOutRegist() {
        DiskCustomDialog.Builder builder = new DiskCustomDialog.Builder(this);
        builder.setTitle(R.string.info);
        builder.setMessage(R.string.message_out_regist);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                RegisterAccountActivity.this.setResult(300);
                RegisterAccountActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                showOutRegist();
                return;
            case R.id.tv_regist_nextpage:
                checkEmailMobileCaptcha();
                return;
            case R.id.tv_getCaptcha:
                checkEmailMobile();
                return;
            case R.id.tv_begin_play:
                checkResgistDetail();
                return;
            case R.id.tv_box_agreement:
                Intent i = new Intent(this, UserAgreementActivity.class);
                startActivity(i);
                return;
            default:
                return;
        }
    }

    private void checkResgistDetail() {
        // The && chain short-circuits, so the checks run in order and stop at the first failure,
        // showing only that one error. Each check re-reads its input into the cache that
        // beginPlayBox sends. Email, mobile and captcha are not re-read here; their cached values
        // come from the first panel.
        if (!passwordIsError() && !verifyPasswordIsError() && !enterpriseIsError() && !contactIsError()) {
            beginPlayBox(this.mEmailInfo, this.mMobileInfo, this.mCaptchaInfo, this.mPasswordInfo, this.mEnterpriseInfo, this.mContactInfo);
        }
    }

    private void beginPlayBox(final String email, final String mobile, String captcha, final String passwordInfo, String enterpriseInfo, String contactInfo) {
        // The callback reads email and passwordInfo, which is why those two parameters are final.
        BeginPlayBoxCheckAO beginPlayBoxCheckAO = new BeginPlayBoxCheckAO(email, mobile, captcha, passwordInfo, enterpriseInfo, contactInfo, new BeginPlayBoxCheckAO.OnBeginPlayBoxCheckListener() {
            @Override // com.zalsatec.async.operation.remote.BeginPlayBoxCheckAO.OnBeginPlayBoxCheckListener
            public void OnBeginPlayBoxCheckResult(int statusCode, JSONObject jsonResult) {
                // Success: record the email as the domain and the password in the shared Params,
                // return result 200 and close.
                if (statusCode == 200) {
                    RegisterAccountActivity.this.mParams.setDomain(email);
                    RegisterAccountActivity.this.mParams.setPasswd(passwordInfo);
                    RegisterAccountActivity.this.setResult(200);
                    RegisterAccountActivity.this.finish();
                    return;
                }
                // Any other status shows the server's message field in place of the begin-play
                // button.
                String msg = jsonResult.optString("message");
                RegisterAccountActivity.this.showErrorRemoteInfo(RegisterAccountActivity.this.mBeginPlay, RegisterAccountActivity.this.mDetailError, msg);
            }
        });
        AsyncOperationEngine.submitOperation(beginPlayBoxCheckAO);
    }

    private void checkEmailMobile() {
        // Used by get-captcha. Mobile is checked only if email passes, and a pass sends the
        // two-field server check.
        if (!emailIsError() && !mobileIsError()) {
            checkRegistParam(this.mEmailInfo, this.mMobileInfo);
        }
    }

    private void checkEmailMobileCaptcha() {
        // Used by next-page. The captcha is checked only after email and mobile pass, and all
        // three go to the server check.
        if (!emailIsError() && !mobileIsError() && !captchaIsError()) {
            checkRegistParam(this.mEmailInfo, this.mMobileInfo, this.mCaptchaInfo);
        }
    }

    /**
     * Refreshes mEmailInfo from the input and returns true on failure, after setting bit 1 if it
     * is clear and showing the message. Unlike the focus path it never clears the bit when the
     * value is valid.
     */
    private boolean emailIsError() {
        this.mEmailInfo = this.mRegistEmail.getText().toString().trim();
        if (!StringUtils.isEmail(this.mEmailInfo)) {
            if (!hasEmailError()) {
                addOrRmoveEmailError();
            }
            showErrorNativeInfo();
            return true;
        }
        return false;
    }

    /**
     * Same pattern for the mobile number with bit 2: refresh the cache, set the bit if clear, and
     * show the message on failure.
     */
    private boolean mobileIsError() {
        this.mMobileInfo = this.mRegistMobile.getText().toString().trim();
        if (!StringUtils.isMobileNO(this.mMobileInfo)) {
            if (!hasMobileError()) {
                addOrRmoveMobileError();
            }
            showErrorNativeInfo();
            return true;
        }
        return false;
    }

    /**
     * Same pattern for the captcha with bit 4.
     */
    private boolean captchaIsError() {
        this.mCaptchaInfo = this.mRegistCaptcha.getText().toString().trim();
        if (!StringUtils.isCaptcha(this.mCaptchaInfo)) {
            if (!hasCaptchaError()) {
                addOrRmoveCaptchaError();
            }
            showErrorNativeInfo();
            return true;
        }
        return false;
    }

    /**
     * Same pattern for the password with bit 8. It also refreshes mPasswordInfo, which
     * verifyPasswordIsError runs next and compares against.
     */
    private boolean passwordIsError() {
        this.mPasswordInfo = this.mPassword.getText().toString().trim();
        if (!isPassword(this.mPasswordInfo)) {
            if (!hasPasswordError()) {
                addOrRmovePasswordError();
            }
            showErrorNativeInfo();
            return true;
        }
        return false;
    }

    /**
     * Same pattern for the confirmation with bit 16, matched against the password cached a moment
     * earlier by passwordIsError.
     */
    private boolean verifyPasswordIsError() {
        this.mVerifyPasswordInfo = this.mVerifyPassword.getText().toString().trim();
        if (!isVerifyPassword(this.mVerifyPasswordInfo, this.mPasswordInfo)) {
            if (!hasVerifyPasswordError()) {
                addOrRmoveVerifyPasswordError();
            }
            showErrorNativeInfo();
            return true;
        }
        return false;
    }

    /**
     * Same pattern for the enterprise name with bit 32.
     */
    private boolean enterpriseIsError() {
        this.mEnterpriseInfo = this.mEnterprise.getText().toString().trim();
        if (!isEnterprise(this.mEnterpriseInfo)) {
            if (!hasEnterpriseError()) {
                addOrRmoveEnterpriseError();
            }
            showErrorNativeInfo();
            return true;
        }
        return false;
    }

    /**
     * Same pattern for the contact with bit 64.
     */
    private boolean contactIsError() {
        this.mContactInfo = this.mContact.getText().toString().trim();
        if (!isContact(this.mContactInfo)) {
            if (!hasContactError()) {
                addOrRmoveContactError();
            }
            showErrorNativeInfo();
            return true;
        }
        return false;
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        showOutRegist();
    }

    private void checkRegistParam(final String email, final String mobile, final String captcha) {
        // With no network reported by Tools, no request is made and a long error_net toast appears
        // instead.
        if (Tools.getNetStatus(this) != Tools.NET_STATUS_NONE) {
            RegistParamCheckAO registParamCheckAO = new RegistParamCheckAO(email, mobile, captcha, new RegistParamCheckAO.OnRegistParamCheckListener() {
                @Override // com.zalsatec.async.operation.remote.RegistParamCheckAO.OnRegistParamCheckListener
                public void OnRegistParamCheckResult(int statusCode, JSONObject jsonResult) {
                    if (statusCode == 200) {
                        // A non-empty captcha means the next-page button made this call, so
                        // success hides the first panel (8), shows the second (0) and displays the
                        // email as the user name. Otherwise the get-captcha button made it, and
                        // success goes on to the SMS request with the token and captcha from
                        // getRegInit.
                        if (!StringUtils.isEmpty(captcha)) {
                            RegisterAccountActivity.this.mRegistVerify.setVisibility(8);
                            RegisterAccountActivity.this.mRegistDetail.setVisibility(0);
                            RegisterAccountActivity.this.mUsername.setText(email);
                            return;
                        }
                        RegisterAccountActivity.this.sentMessage(RegisterAccountActivity.this.mMobileInfo, RegisterAccountActivity.this.mSmsToken, RegisterAccountActivity.this.mPicCaptcha);
                        return;
                    }
                    // Error responses without a message text leave the screen unchanged.
                    String msg = jsonResult.optString("message");
                    if (!StringUtils.isEmpty(msg)) {
                        RegisterAccountActivity.this.showErrorRemoteInfo(RegisterAccountActivity.this.mNextPage, RegisterAccountActivity.this.mVerifyError, msg);
                    }
                }
            });
            AsyncOperationEngine.submitOperation(registParamCheckAO);
            return;
        }
        Toast.makeText(this, R.string.error_net, 1).show();
    }

    /**
     * Two-field form used by get-captcha; it forwards an empty captcha, which makes the success
     * callback take the SMS branch.
     */
    private void checkRegistParam(String email, String mobile) {
        checkRegistParam(email, mobile, "");
    }

    /**
     * Hides both action buttons and shows both error views, whichever panel is visible. It then
     * writes one message, for the first set bit in the order email, mobile, captcha, password,
     * confirmation, enterprise, contact. First-panel errors go to mVerifyError and second-panel
     * errors to mDetailError, and each uses an "is null" text when the cached value is empty and a
     * format text otherwise.
     */
    private void showErrorNativeInfo() {
        this.mNextPage.setVisibility(8);
        this.mVerifyError.setVisibility(0);
        this.mBeginPlay.setVisibility(8);
        this.mDetailError.setVisibility(0);
        if (hasEmailError()) {
            if (!StringUtils.isEmpty(this.mEmailInfo)) {
                this.mVerifyError.setText(R.string.message_error_email);
            } else {
                this.mVerifyError.setText(R.string.message_email_isnull);
            }
        } else if (hasMobileError()) {
            if (!StringUtils.isEmpty(this.mMobileInfo)) {
                this.mVerifyError.setText(R.string.message_error_mobile);
            } else {
                this.mVerifyError.setText(R.string.message_mobile_isnull);
            }
        } else if (hasCaptchaError()) {
            if (!StringUtils.isEmpty(this.mCaptchaInfo)) {
                this.mVerifyError.setText(R.string.message_error_captcha);
            } else {
                this.mVerifyError.setText(R.string.message_captcha_isnull);
            }
        } else if (hasPasswordError()) {
            if (!StringUtils.isEmpty(this.mPasswordInfo)) {
                // A non-empty invalid password that contains a space gets its own message. Other
                // invalid ones, such as 5 or 33 characters, get the general password message.
                if (this.mPasswordInfo.contains(" ")) {
                    this.mDetailError.setText(R.string.message_error_password_has_null);
                } else {
                    this.mDetailError.setText(R.string.message_error_password);
                }
            } else {
                this.mDetailError.setText(R.string.message_password_isnull);
            }
        } else if (hasVerifyPasswordError()) {
            if (!StringUtils.isEmpty(this.mVerifyPasswordInfo)) {
                this.mDetailError.setText(R.string.message_error_verify_password);
            } else {
                this.mDetailError.setText(R.string.message_verify_password_isnull);
            }
        } else if (hasEnterpriseError()) {
            // Enterprise and contact fail only when empty, so they have only the empty-value
            // texts, and nothing is written when their text is present.
            if (StringUtils.isEmpty(this.mEnterpriseInfo)) {
                this.mDetailError.setText(R.string.message_enterprise_isnull);
            }
        } else if (hasContactError() && StringUtils.isEmpty(this.mContactInfo)) {
            this.mDetailError.setText(R.string.message_contact_isnull);
        }
    }

    /**
     * Swaps the given action button for its error view and puts the server's text there, without
     * touching mErrorType.
     */
    private void showErrorRemoteInfo(TextView right, TextView error, String errormsg) {
        right.setVisibility(8);
        error.setVisibility(0);
        error.setText(errormsg);
    }

    private boolean hasEmailError() {
        // Each has* method masks one bit. For example, mErrorType 5 (email and captcha) gives 5 &
        // 1 = 1, which is true, and 5 & 2 = 0, which is false.
        return (this.mErrorType & 1) == 1;
    }

    private boolean hasMobileError() {
        return (this.mErrorType & 2) == 2;
    }

    private boolean hasCaptchaError() {
        return (this.mErrorType & 4) == 4;
    }

    private boolean hasPasswordError() {
        return (this.mErrorType & 8) == 8;
    }

    private boolean hasVerifyPasswordError() {
        return (this.mErrorType & 16) == 16;
    }

    private boolean hasEnterpriseError() {
        return (this.mErrorType & 32) == 32;
    }

    private boolean hasContactError() {
        return (this.mErrorType & 64) == 64;
    }

    /**
     * Undoes showErrorNativeInfo for the first panel only: its button returns and its error text
     * is hidden.
     */
    private void showNextPageButton() {
        this.mNextPage.setVisibility(0);
        this.mVerifyError.setVisibility(8);
    }

    /**
     * Undoes showErrorNativeInfo for the second panel only.
     */
    private void showBeginPlay() {
        this.mBeginPlay.setVisibility(0);
        this.mDetailError.setVisibility(8);
    }

    /**
     * Visibility 0 means visible, so while the first panel shows, only bits 1, 2 and 4 count;
     * otherwise only bits 8 to 64 count. Any remaining bit shows its message again, and with none
     * left the panel's button comes back. For example, clearing the email bit from 3 leaves 2, so
     * the mobile error stays visible.
     */
    private void checkEditError() {
        if (this.mRegistVerify.getVisibility() == 0) {
            if (hasMobileError() || hasCaptchaError() || hasEmailError()) {
                showErrorNativeInfo();
                return;
            } else {
                showNextPageButton();
                return;
            }
        }
        if (hasPasswordError() || hasVerifyPasswordError() || hasEnterpriseError() || hasContactError()) {
            showErrorNativeInfo();
        } else {
            showBeginPlay();
        }
    }

    private void addOrRmoveEmailError() {
        // XOR toggles bit 1 (0 ^ 1 = 1, 1 ^ 1 = 0). Every caller checks hasEmailError first, so
        // the toggle acts as the intended set or clear. The six methods below work the same way on
        // their own bits.
        this.mErrorType ^= 1;
    }

    private void addOrRmoveMobileError() {
        this.mErrorType ^= 2;
    }

    private void addOrRmoveCaptchaError() {
        this.mErrorType ^= 4;
    }

    private void addOrRmovePasswordError() {
        this.mErrorType ^= 8;
    }

    private void addOrRmoveVerifyPasswordError() {
        this.mErrorType ^= 16;
    }

    private void addOrRmoveEnterpriseError() {
        this.mErrorType ^= 32;
    }

    private void addOrRmoveContactError() {
        this.mErrorType ^= 64;
    }

    /**
     * Runs once from onCreate. On status 200 the session id is registered as a cookie with both
     * BoxClient and RequestParser, so later registration requests carry it. The SMS token and
     * picture captcha are kept for sentMessage. Other statuses change nothing, so those fields
     * stay null.
     */
    private void getRegInit() {
        if (Tools.getNetStatus(this) != Tools.NET_STATUS_NONE) {
            GetRegInitAO getRegInitAO = new GetRegInitAO(new GetRegInitAO.OnGetRegInitListener() {
                @Override // com.zalsatec.async.operation.remote.GetRegInitAO.OnGetRegInitListener
                public void OnGetRegInitResult(int statusCode, JSONObject jsonResult) {
                    if (statusCode == 200) {
                        RegisterAccountActivity.this.mSessionId = jsonResult.optString("X-LENOVO-SESS-ID=");
                        BoxClient.addCookieStore(BoxClient.buildCookie(RegisterAccountActivity.this.mSessionId), RegisterAccountActivity.this.mSessionId);
                        RequestParser.buildSessionCookie(RegisterAccountActivity.this.mSessionId);
                        RegisterAccountActivity.this.mSmsToken = jsonResult.optString("SMS_TOKEN");
                        RegisterAccountActivity.this.mPicCaptcha = jsonResult.optString("captcha");
                        // The captcha arrives hex-encoded and XXTea-encrypted
                        byte[] captcha = NumericConvertUtil.hexStringToByte(RegisterAccountActivity.this.mPicCaptcha);
                        // Decrypts with the bytes from getKey, then builds a String with the
                        // platform default charset and trims it.
                        byte[] decaptchaInfo = XXTea.decrypt(captcha, RegisterAccountActivity.this.getKey());
                        RegisterAccountActivity.this.mPicCaptcha = new String(decaptchaInfo).trim();
                    }
                }
            });
            AsyncOperationEngine.submitOperation(getRegInitAO);
            return;
        }
        // With no network the session is never requested, so the later SMS request runs without a
        // token or captcha.
        Toast.makeText(this, R.string.error_net, 1).show();
    }

    /**
     * Sends the SMS for the mobile number, authorised by the token and captcha from getRegInit.
     */
    private void sentMessage(final String mobile, String smsToken, String captcha) {
        if (Tools.getNetStatus(this) != Tools.NET_STATUS_NONE) {
            SentMessageAO sentMessageAO = new SentMessageAO(mobile, smsToken, captcha, new SentMessageAO.OnSentMessageListener() {
                @Override // com.zalsatec.async.operation.remote.SentMessageAO.OnSentMessageListener
                public void OnSentMessageResult(int statusCode, JSONObject jsonResult) {
                    // This response carries its text under msg rather than message. On 200 it
                    // appears in a short toast; otherwise it replaces the next-page button.
                    String msg = jsonResult.optString("msg");
                    if (statusCode == 200) {
                        Toast.makeText(RegisterAccountActivity.this, msg, 0).show();
                    } else {
                        RegisterAccountActivity.this.showErrorRemoteInfo(RegisterAccountActivity.this.mNextPage, RegisterAccountActivity.this.mVerifyError, msg);
                    }
                }
            });
            AsyncOperationEngine.submitOperation(sentMessageAO);
            return;
        }
        Toast.makeText(this, R.string.error_net, 1).show();
    }

    /**
     * Supplies the key bytes for XXTea.decrypt in getRegInit. getBytes() without a charset uses
     * the platform default encoding.
     */
    private byte[] getKey() {
        byte[] encodeByte = "1234567890123456".getBytes();
        return encodeByte;
    }

    /**
     * Valid means non-empty, 6 to 32 characters inclusive, and no space. Callers pass trimmed
     * text, so only inner spaces can fail the space check: "abc123" passes, while "abc12" and "ab
     * c123" fail.
     */
    private boolean isPassword(String password) {
        return !StringUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 32 && !password.contains(" ");
    }

    protected boolean isVerifyPassword(String verifyPasswordInfo, String passwordInfo) {
        // equals is called on the confirmation, which isPassword has already shown to be
        // non-empty, so a null mPasswordInfo simply gives false.
        return isPassword(verifyPasswordInfo) && verifyPasswordInfo.equals(passwordInfo);
    }

    protected boolean isEnterprise(String enterpriseInfo) {
        // Enterprise and contact need only non-empty text; there is no length or format rule.
        return !StringUtils.isEmpty(enterpriseInfo);
    }

    protected boolean isContact(String contactInfo) {
        return !StringUtils.isEmpty(contactInfo);
    }

    /**
     * Maps the stored extend bit back to its underline view and makes that line visible once the
     * grow animation ends.
     */
    private void animotionEndShowView() {
        View view = null;
        if (this.mExtendAnimotionType == 1) {
            view = this.mLineEmailBlue;
        } else if (this.mExtendAnimotionType == 2) {
            view = this.mLineMobileBlue;
        } else if (this.mExtendAnimotionType == 4) {
            view = this.mLineCaptchaBlue;
        } else if (this.mExtendAnimotionType == 8) {
            view = this.mLinePasswordBlue;
        } else if (this.mExtendAnimotionType == 16) {
            view = this.mLineVerifyPasswordBlue;
        } else if (this.mExtendAnimotionType == 32) {
            view = this.mLineEnterpriseBlue;
        } else if (this.mExtendAnimotionType == 64) {
            view = this.mLineContactBlue;
        }
        view.setVisibility(0);
    }

    /**
     * Maps the stored shrink bit back to its underline view and sets that line to gone once the
     * collapse animation ends.
     */
    private void animotionEndDismissView() {
        View view = null;
        if (this.mShrinkAnimationAnimotionType == 1) {
            view = this.mLineEmailBlue;
        } else if (this.mShrinkAnimationAnimotionType == 2) {
            view = this.mLineMobileBlue;
        } else if (this.mShrinkAnimationAnimotionType == 4) {
            view = this.mLineCaptchaBlue;
        } else if (this.mShrinkAnimationAnimotionType == 8) {
            view = this.mLinePasswordBlue;
        } else if (this.mShrinkAnimationAnimotionType == 16) {
            view = this.mLineVerifyPasswordBlue;
        } else if (this.mShrinkAnimationAnimotionType == 32) {
            view = this.mLineEnterpriseBlue;
        } else if (this.mShrinkAnimationAnimotionType == 64) {
            view = this.mLineContactBlue;
        }
        view.setVisibility(8);
    }
}
