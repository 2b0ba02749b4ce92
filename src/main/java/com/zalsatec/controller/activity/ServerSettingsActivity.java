/*
 * Lets the user edit the master server address and an optional enterprise authentication address,
 * both read from and written to the shared DynamicURI instance. initView fills the fields from
 * DynamicURI. When Params reports that the login is not to the public cloud, it also hides the
 * reset control and the certificate rows. Leaving by the back arrow or the back key runs
 * onSaveState, and the screen closes only when that returns true; for non-public-cloud logins it
 * first opens ErweimaActivity if the saved master address is empty, otherwise AuthActivity.
 */
package com.zalsatec.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.tools.Params;
import com.torlazo.zalsatec.R;

import java.util.regex.Pattern;

public class ServerSettingsActivity extends Activity {
    static final Pattern sURIPattern = Pattern.compile("^https?://[0-9a-zA-Z_\\.~\\-]+(:\\d+)?/?$");

    private EditText mMasterURIEditText;
    private ToggleButton mEnterpriseAuthSwitcher;
    private EditText mEnterpriseAuthURIEditText;
    private View mReset;
    private ImageView mBackward;
    private DynamicURI mDynamicURI = DynamicURI.getInstance();
    private Params mParams = Params.getInstance();
    /**
     * Keeps the most recent toast so onPause can cancel it.
     */
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_server_setting);
        initView();
    }

    /**
     * Also re-run by the reset click after DynamicURI.clear(), so it must work on
     * already-populated views; each run re-reads stored values and replaces the listeners.
     */
    private void initView() {
        mMasterURIEditText = (EditText) findViewById(R.id.edt_service_Address_Att);
        mEnterpriseAuthSwitcher = (ToggleButton) findViewById(R.id.sih_isuse_attService);
        mEnterpriseAuthURIEditText = (EditText) findViewById(R.id.et_attser_add);
        mBackward = (ImageView) findViewById(R.id.backward);
        mReset = findViewById(R.id.reset);
        mMasterURIEditText.setText(mDynamicURI.getMasterURI());
        if (!mParams.isLoginPublicCloud()) {
            mReset.setVisibility(View.GONE);
            findViewById(R.id.certificate_text).setVisibility(View.GONE);
            findViewById(R.id.certificate_divider).setVisibility(View.GONE);
            findViewById(R.id.certificate_switcher).setVisibility(View.GONE);
            findViewById(R.id.certificate_divider2).setVisibility(View.GONE);
            findViewById(R.id.certificate_address).setVisibility(View.GONE);
        }
        mEnterpriseAuthSwitcher.setChecked(mDynamicURI.enableEnterpriseAuth());
        mEnterpriseAuthURIEditText.setText(mDynamicURI.getEnterpriseAuthURI());
        // Brings the enterprise field's enabled state in line with the stored flag; the switch
        // listener keeps it in line afterwards.
        updateState(mDynamicURI.enableEnterpriseAuth());
        mEnterpriseAuthSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateState(isChecked);
            }
        });

        mBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a false result the user stays here, and the toast raised inside onSaveState
                // gives the reason.
                boolean result = onSaveState();
                if(result){
                    if (!mParams.isLoginPublicCloud()) {
                        if (mDynamicURI.getMasterURI().isEmpty()) {
                            startActivity(new Intent(ServerSettingsActivity.this, ErweimaActivity.class));
                        } else {
                            startActivity(new Intent(ServerSettingsActivity.this, AuthActivity.class));
                        }
                    }
                    finish();
                }


            }
        });

        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wipes the stored addresses, then repopulates every view from the cleared values.
                mDynamicURI.clear();
                initView();
            }
        });
    }

    private void updateState(boolean isChecked) {
        if (isChecked) {
            mEnterpriseAuthURIEditText.setEnabled(true);
        } else {
            mEnterpriseAuthURIEditText.setEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Same save-then-navigate path as the back arrow, so the hardware back key cannot skip
        // validation.
        boolean result = onSaveState();
        if(result){
            if (!mParams.isLoginPublicCloud()) {
                if (mDynamicURI.getMasterURI().isEmpty()) {
                    startActivity(new Intent(ServerSettingsActivity.this, ErweimaActivity.class));
                } else {
                    startActivity(new Intent(ServerSettingsActivity.this, AuthActivity.class));
                }
            }
            finish();
        }

    }
    @Override
    public void finish() {
        super.finish();
        // Applies the slide transition to every close of this screen, including the validated back
        // paths.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    boolean onSaveState(){
        boolean result=false;

        String masterURI = mMasterURIEditText.getEditableText().toString();
        if ((TextUtils.isEmpty(masterURI) || !sURIPattern.matcher(masterURI).matches())
                && (mParams.isLoginPublicCloud() || !TextUtils.isEmpty(masterURI))) {
            showToast(getString(R.string.illegal_server_address_format), Toast.LENGTH_SHORT);
        } else {
            // The master address is stored before the enterprise address is checked, so a rejected
            // enterprise address still leaves the new master address saved while the method
            // returns false.
            mDynamicURI.setMasterURI(masterURI);
            boolean enableEnterpriseAuth = mEnterpriseAuthSwitcher.isChecked();
            // With the switch off, only the flag is stored and the previously saved enterprise
            // address is left as it was.
            if (!enableEnterpriseAuth) {
                mDynamicURI.setEnableEnterpriseAuth(enableEnterpriseAuth);
                result=true;
            } else {
                //filter illegal uri
                String enterpriseAuthURI = mEnterpriseAuthURIEditText.getEditableText().toString();
                if (TextUtils.isEmpty(enterpriseAuthURI)
                        || !sURIPattern.matcher(enterpriseAuthURI).matches()) {
                    showToast(getString(R.string.illegal_ent_auth_format), Toast.LENGTH_SHORT);
                } else {
                    mDynamicURI.setEnableEnterpriseAuth(enableEnterpriseAuth);
                    mDynamicURI.setEnterpriseAuthURI(enterpriseAuthURI);
                    result=true;
                }
            }
        }
        return result;
    }

    void showToast(CharSequence text, int duration) {
        mToast = Toast.makeText(this, text, duration);
        mToast.show();
    }
}
