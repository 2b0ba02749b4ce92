/*
 * Drives the share-link flow for a file: a share-way dialog lets the user pick a target, and its
 * settings button opens an advanced dialog for link rights, password and expiration. Rights are
 * kept as a bitmask in mShareMode, which is built from checkbox changes or parsed from a mode
 * string. When the user confirms a target, the bitmask is turned back into a short letter code
 * ("rw", "wp", "r", "w", "p"). Settings stay in the helper's fields between dialogs until reset()
 * clears them; when none are stored and the file already has a delivery code, the current settings
 * are fetched from the server first. The file, mode, password and expiration then go to the
 * OnConfirmShareListener.
 */
package com.zalsatec.controller.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.GetDeliveryInfoAO;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.ShareAppInfo;
import com.zalsatec.util.SentLog;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.view.dialog.ChoseShareWayDialog;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.zalsatec.view.dialog.ShareAdvancesSettingDialog;
import com.torlazo.zalsatec.R;

import org.json.JSONObject;

import java.util.Locale;

public class FileShareHelper {
    /**
     * Activity used for inflating views, building dialogs, toasts and string lookups.
     */
    private Activity mContext;
    private OnConfirmShareListener mListener;
    /**
     * Letter code last derived from mShareMode; it is only reassigned for the five bitmask values
     * the mapping knows.
     */
    private String mMode = "";
    /**
     * Bit flags for link rights, combined with OR into mShareMode: preview 2, download 4, upload
     * 8, so all three together make 14.
     */
    public static int MODE_PREVIEW = 2;
    public static int MODE_DOWNLOAD = 4;
    public static int MODE_UPLOAD = 8;

    /**
     * Current rights bitmask; 0 means nothing has been chosen since construction or the last
     * reset(), which makes getDeliveryInfo ask the server instead of reusing stored values.
     */
    private int mShareMode = 0;
    /**
     * Target app picked in the share-way grid; null when the first grid entry was picked.
     */
    private ShareAppInfo mAppInfo = null;

    /**
     * Password and expiration last accepted by the settings dialog; they are passed on only when
     * the matching toggle state is true.
     */
    private String mPassword = "";
    private boolean mToggleButtonState;
    private boolean mToggleButtonState_date;
    private String mExpiration = "";

    /**
     * Kept in a field so the grid click handler can dismiss the dialog after a choice.
     */
    private ChoseShareWayDialog mChoseShareWayDialog;

    public FileShareHelper(Activity context) {
        mContext = context;
    }

    /**
     * Returns the app chosen at the last grid click, or null before any click or after the first
     * entry was picked.
     */
    public ShareAppInfo getShareAppInfo() {
        return mAppInfo;
    }

    /**
     * Clears the stored settings so the next getDeliveryInfo starts from the server or from
     * defaults; mMode and mAppInfo keep their last values.
     */
    public void reset() {
        mShareMode = 0;
        mToggleButtonState = false;
        mToggleButtonState_date = false;
        mPassword = "";
        mExpiration = "";
    }

    public void setDoShareListener(OnConfirmShareListener listener) {
        this.mListener = listener;
    }

    public void openShareWayDialog(final FileEntity file) {
        final ChoseShareWayDialog.Builder shareWayAlert = new ChoseShareWayDialog.Builder(mContext);
        // The settings button opens the advanced settings for the file, and each grid item
        // confirms the share through one target.
        mChoseShareWayDialog = shareWayAlert.setSettingButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null file makes the settings button do nothing.
                if (file != null) {
                    // 3: no network
                    if (Tools.getNetStatus(mContext) == Tools.NET_STATUS_NONE) {
                        Toast.makeText(mContext, R.string.error_net, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // getDeliveryInfo either reuses the stored settings or loads them before
                    // showing the settings dialog.
                    getDeliveryInfo(file);
                    SentLog.set(mContext.getString(R.string.category_outlink),
                            mContext.getString(R.string.action_preview), mContext
                                    .getString(R.string.content_file_or_directory));
                }

            }
        }).setGridViewOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // 3: no network
                if (Tools.getNetStatus(mContext) == Tools.NET_STATUS_NONE) {
                    Toast.makeText(mContext, R.string.error_net, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Maps the bitmask to a letter code: 14 gives "rw", 10 gives "wp", 6 or 4 give
                // "r", 8 gives "w", 2 gives "p". Any other value, such as 0 or 12, leaves mMode at
                // its previous value.
                if (mShareMode == (MODE_UPLOAD | MODE_DOWNLOAD | MODE_PREVIEW)) {
                    mMode = "rw";
                } else if (mShareMode == (MODE_UPLOAD | MODE_PREVIEW)) {
                    mMode = "wp";
                } else if (mShareMode == (MODE_DOWNLOAD | MODE_PREVIEW) || mShareMode == MODE_DOWNLOAD) {
                    mMode = "r";
                } else if (mShareMode == MODE_UPLOAD) {
                    mMode = "w";
                } else if (mShareMode == MODE_PREVIEW) {
                    mMode = "p";
                }
                // A password or expiration is only sent when its toggle was on at the last
                // confirmed settings; otherwise an empty string goes to the listener.
                String passwordss = "";
                if (mToggleButtonState) {
                    passwordss = mPassword;
                }

                String expirationss = "";
                if (mToggleButtonState_date) {
                    expirationss = mExpiration;
                }

                // Entry 0 stands for sharing without a target app, so mAppInfo is cleared. Other
                // positions take the ShareAppInfo from the grid adapter.
                if (position == 0) {
                    mAppInfo = null;
                    if (mListener != null) {
                        mListener.onConfirmShare(file, mMode, passwordss, expirationss);
                    }
                    mChoseShareWayDialog.dismiss();

                    // An empty delivery code means the link is being created; otherwise an
                    // existing link is being modified, and the log entry says which.
                    if (TextUtils.isEmpty(file.deliveryCode)) {
                        SentLog.set(mContext.getString(R.string.category_outlink),
                                mContext.getString(R.string.action_create), mContext
                                        .getString(R.string.content_file_or_directory));
                    } else {
                        SentLog.set(mContext.getString(R.string.category_outlink),
                                mContext.getString(R.string.action_modify), mContext
                                        .getString(R.string.content_file_or_directory));
                    }
                } else {
                    mAppInfo = (ShareAppInfo) shareWayAlert.choseShareWayGridAdapter.getItem(position);
                    mListener.onConfirmShare(file, mMode, passwordss, expirationss);
                    mChoseShareWayDialog.dismiss();

                    if (TextUtils.isEmpty(file.deliveryCode)) {
                        SentLog.set(mContext.getString(R.string.category_outlink),
                                mContext.getString(R.string.action_create), mContext
                                        .getString(R.string.content_file_or_directory));
                    } else {
                        SentLog.set(mContext.getString(R.string.category_outlink),
                                mContext.getString(R.string.action_modify), mContext
                                        .getString(R.string.content_file_or_directory));
                    }
                    // Picking an app also logs a send event on top of the create or modify event.
                    SentLog.set(mContext.getString(R.string.category_outlink),
                            mContext.getString(R.string.action_send), mContext
                                    .getString(R.string.content_file_or_directory));
                }
            }

        }).create(mContext);
        mChoseShareWayDialog.show();
    }

    /**
     * 获取外链的权限信息
     */
    public void getDeliveryInfo(final FileEntity shareFile) {
        // 外链不存在 以默认形式显示
        if (TextUtils.isEmpty(shareFile.deliveryCode) && mShareMode == 0) {
            // No link yet and no stored settings: the dialog opens with mode "r", which checks
            // download and preview, with no password and no expiration.
            showAdvanceSettingDialog(shareFile, false, "r", "", "");
        } else {
            // Stored settings take priority over the server. Example: mShareMode 10 gives "wp",
            // and the dialog reopens with upload and preview checked and the last password and
            // expiration.
            if (mShareMode != 0) {
                if (mShareMode == (MODE_UPLOAD | MODE_DOWNLOAD | MODE_PREVIEW)) {
                    mMode = "rw";
                } else if (mShareMode == (MODE_UPLOAD | MODE_PREVIEW)) {
                    mMode = "wp";
                } else if (mShareMode == (MODE_DOWNLOAD | MODE_PREVIEW) || mShareMode == MODE_DOWNLOAD) {
                    mMode = "r";
                } else if (mShareMode == MODE_UPLOAD) {
                    mMode = "w";
                } else if (mShareMode == MODE_PREVIEW) {
                    mMode = "p";
                }
                showAdvanceSettingDialog(shareFile, mToggleButtonState, mMode, mPassword, mExpiration);
            } else {
                // An existing link with no stored settings: its rights are fetched by delivery
                // code, and the dialog opens in the callback.
                GetDeliveryInfoAO getDeliveryInfoAo = new GetDeliveryInfoAO(shareFile.deliveryCode,
                        new GetDeliveryInfoAO.OnGetDeliveryInfoListener() {

                            @Override
                            public void OnGetDeliveryInfoResult(int statusCode, JSONObject json) {
                                if (statusCode == 200) {
                                    // org.json opt methods give false or "" for missing keys, so
                                    // absent fields fall back to an unchecked toggle and empty
                                    // text.
                                    boolean toggleButtonState = json.optBoolean("has_password");
                                    String mode = json.optString("mode");
                                    String password = json.optString("password");
                                    String expiration = json.optString("expiration");
                                    // "-1" counts as no expiration, so the date toggle is only
                                    // turned on for a real value.
                                    if (!StringUtils.isEmpty(expiration) && !("-1".equals(expiration))) {
                                        mToggleButtonState_date = true;
                                    }
                                    showAdvanceSettingDialog(shareFile, toggleButtonState, mode, password, expiration);
                                } else {
                                    // On any status other than 200 the dialog opens with an empty
                                    // mode, which leaves the checkboxes unchecked and mShareMode
                                    // unchanged.
                                    showAdvanceSettingDialog(shareFile, false, "", "", "");
                                }
                            }
                        });
                AsyncOperationEngine.submitOperation(getDeliveryInfoAo);
            }
        }
    }

    /**
     * Fills the settings view from the given values, keeps mShareMode in step with the checkboxes,
     * and stores the password and expiration only when OK passes validation.
     */
    public void showAdvanceSettingDialog(final FileEntity shareFile, boolean isPassword, final String modes, final String passwords,
                                         final String expirations) {
        View view = View.inflate(mContext, R.layout.share_setting_view, null);
        final CheckBox share_download = (CheckBox) view.findViewById(R.id.share_download);
        final CheckBox share_upload = (CheckBox) view.findViewById(R.id.share_upload);
        final CheckBox share_preview = (CheckBox) view.findViewById(R.id.share_preview);
        final ToggleButton toggle_enable = (ToggleButton) view.findViewById(R.id.toggle_enable);
        final ToggleButton toggle_enable_date = (ToggleButton) view.findViewById(R.id.toggle_enable_date);
        final EditText set_pass = (EditText) view.findViewById(R.id.et_set_pass);
        final EditText set_date = (EditText) view.findViewById(R.id.et_set_date);

        // TYPE_NULL keeps the keyboard away from the date field; the date is set only through the
        // picker opened on click.
        set_date.setInputType(InputType.TYPE_NULL);
        set_date.setSelection(set_date.getText().length());

        // The password toggle state comes from the caller, while the date toggle uses the field
        // that getDeliveryInfo or an earlier confirm has set.
        mToggleButtonState = isPassword;
        toggle_enable.setChecked(isPassword);
        toggle_enable_date.setChecked(mToggleButtonState_date);
        // Each input is made visible only when its toggle is on; the toggle listeners below show
        // and hide it afterwards.
        if (toggle_enable.isChecked()) set_pass.setVisibility(View.VISIBLE);
        if (toggle_enable_date.isChecked()) set_date.setVisibility(View.VISIBLE);
        // Empty values leave both the field and the stored value untouched, so an earlier password
        // or expiration is kept.
        if (!StringUtils.isEmpty(passwords)) {
            set_pass.setText(passwords);
            mPassword = passwords;
        }
        if (!StringUtils.isEmpty(expirations) && !("-1").equals(expirations)) {
            // Keeps the first ten characters, the length of the yyyy-MM-dd text the date picker
            // writes; the value must have at least ten characters.
            set_date.setText(expirations.substring(0, 10));
            mExpiration = expirations;
        }

        if (!StringUtils.isEmpty(modes)) {
            // The boxes are set here before their listeners are attached, so these calls do not
            // change mShareMode; it is set from the mode string just below instead.
            int read = modes.indexOf("r");

            share_download.setChecked(read != -1);
            share_upload.setChecked(modes.indexOf("w") != -1);
            share_preview.setChecked(modes.indexOf("p") != -1 || read != -1);
            // "r" checks the preview box too, so it is stored as download and preview. Both 4 and 6
            // map back to "r". The share screen writes "rwp" and "rp" for the same rights.
            if (modes.equals("rw") || modes.equals("rwp")) {
                mShareMode = (MODE_UPLOAD | MODE_DOWNLOAD | MODE_PREVIEW);
            } else if (modes.equals("wp")) {
                mShareMode = (MODE_UPLOAD | MODE_PREVIEW);
            } else if (modes.equals("r") || modes.equals("rp")) {
                mShareMode = MODE_DOWNLOAD | MODE_PREVIEW;
            } else if (modes.equals("w")) {
                mShareMode = MODE_UPLOAD;
            } else if (modes.equals("p")) {
                mShareMode = MODE_PREVIEW;
            }
        }

        // Download is enabled only when the file allows a download link.
        if (shareFile.canDownLink()) {
            share_download.setEnabled(true);
        } else {
            share_download.setEnabled(false);
        }

        // Upload is enabled only for directories that allow an upload link.
        if (shareFile.canUpLink() && shareFile.isDir) {
            share_upload.setEnabled(true);
        } else {
            share_upload.setEnabled(false);
        }

        // From here on, box changes update mShareMode at once and not only on OK, so Cancel does
        // not restore the earlier rights.
        share_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking download sets bits 4 and 2 and checks preview as well. Example: 8
                    // becomes 14, and the preview listener then ORs in 2 again without changing
                    // it.
                    mShareMode = mShareMode | (MODE_DOWNLOAD | MODE_PREVIEW);
                    if (!share_preview.isChecked()) {
                        share_preview.setChecked(isChecked);
                    }
                } else {
                    mShareMode = mShareMode ^ (MODE_DOWNLOAD);
                }
            }
        });

        share_upload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Upload adds or removes bit 8. Example: 6 becomes 14 on check and goes back
                    // to 6 on uncheck.
                    mShareMode = mShareMode | MODE_UPLOAD;
                } else {
                    mShareMode = mShareMode ^ MODE_UPLOAD;
                }
            }
        });

        share_preview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mShareMode = mShareMode | MODE_PREVIEW;
                } else {
                    // Download needs preview, so unchecking preview drops download too: unchecking
                    // its box clears its bit.
                    mShareMode = mShareMode & ~MODE_PREVIEW;
                    // Unchecking download here runs the download listener as well. Example: 6
                    // loses bit 2 and becomes 4, then the download listener removes bit 4, which
                    // leaves 0.
                    if (share_download.isChecked()) {
                        share_download.setChecked(isChecked);
                    }
                }
            }
        });

        toggle_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    set_pass.setVisibility(View.VISIBLE);
                } else {
                    set_pass.setVisibility(View.GONE);
                }
            }
        });

        toggle_enable_date.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    set_date.setVisibility(View.VISIBLE);
                } else {
                    set_date.setVisibility(View.GONE);
                }
            }
        });

        set_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View mView = View.inflate(mContext, R.layout.date_time_dialog, null);
                final DatePicker datePicker = (DatePicker) mView.findViewById(R.id.date_picker);
                // The earliest selectable day is today, so past dates cannot be picked.
                datePicker.setMinDate(System.currentTimeMillis() - 5000);
                ShareAdvancesSettingDialog.Builder build = new ShareAdvancesSettingDialog.Builder(mContext);
                build.setTitle(R.string.expiration);
                build.setContentView(mView);
                build.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer expiration = new StringBuffer();
                        // DatePicker months start at 0, so 1 is added. Month index 0 is written as
                        // "01", and the day and month are padded to two digits.
                        expiration.append(String.format(Locale.US, "%d-%02d-%02d", datePicker.getYear(), (datePicker.getMonth() + 1),
                                datePicker.getDayOfMonth()));
                        // The picked date only fills the field; mExpiration is updated when the
                        // settings dialog's OK is pressed.
                        set_date.setText(expiration);
                        dialog.dismiss();
                    }
                });

                build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
                DiskCustomDialog dialo = build.create();
                dialo.setOwnerActivity(mContext);
                dialo.show();
            }
        });

        ShareAdvancesSettingDialog.Builder build = new ShareAdvancesSettingDialog.Builder(mContext);
        build.setTitle(R.string.share_settings);
        build.setContentView(view);
        build.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A bitmask of 0 means no right is selected, so a toast asks for one and dismiss
                // is not called.
                if (mShareMode == 0) {
                    Toast.makeText(mContext, R.string.select_link_type, Toast.LENGTH_SHORT).show();
                } else {
                    // The values are stored before validation, so they are kept even when a check
                    // below fails.
                    mExpiration = set_date.getText().toString().trim();

                    mPassword = set_pass.getText().toString().trim();
                    mToggleButtonState = toggle_enable.isChecked();
                    mToggleButtonState_date = toggle_enable_date.isChecked();

                    // An enabled password or expiration must not be empty; dismiss is only called
                    // once both checks pass.
                    if (toggle_enable.isChecked() && StringUtils.isEmpty(mPassword)) {
                        Toast.makeText(mContext, R.string.password_cant_be_null, Toast.LENGTH_SHORT).show();
                    } else if (toggle_enable_date.isChecked() && StringUtils.isEmpty(mExpiration)) {
                        Toast.makeText(mContext, R.string.expiration_cant_be_null, Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                    }
                }

            }
        });
        // Cancel does nothing in this handler, so the values stored earlier and the current
        // mShareMode stay as they are.
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        build.create().show();
    }

    /**
     * Receives the shared file, its letter mode, and the password and expiration, each an empty
     * string when its toggle is off.
     */
    public interface OnConfirmShareListener {
        public void onConfirmShare(FileEntity shareFile, String mode, String password, String expirations);
    }

}
