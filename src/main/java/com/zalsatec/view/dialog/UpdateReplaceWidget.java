/*
 * Offers three actions on a file, update to cloud, update native and open local, each forwarded to
 * a caller listener. show records the title, path and path type. The five-argument form also
 * enables or greys the cloud and native rows, forcing cloud off with a toast when the file is
 * locked and not self-locked. Listeners can look up the current file through getCurFileEntity,
 * getCurEditFile or getCurFile, which read the stored path and type. Any button press or
 * back-press cancel calls resetBtnEnable, which re-enables both rows and dismisses; the stored
 * path and title stay as they were.
 */
package com.zalsatec.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.tools.Params;
import com.torlazo.zalsatec.R;

import java.io.File;

public class UpdateReplaceWidget extends Dialog {
    private View.OnClickListener updateCloudListener;
    private View.OnClickListener updateNativeListener;
    private View.OnClickListener openLocalListener;
    private TextView tvTitle;
    private LinearLayout updateCloud;
    public Context context;
    private TextView tvUpload;
    private LinearLayout updateNative;
    private TextView tvDownload;
    private TextView openLocal;
    private String mCurrentPath;
    private String mCurrentType;

    public UpdateReplaceWidget(Context context) {
        super(context);
        this.context = context;
    }

    public UpdateReplaceWidget(Context context, int theme) {
        super(context, theme);
        // Context is kept for the colour lookups in the enable setters and for the lock toast.
        this.context = context;
        View view = View.inflate(context, R.layout.layout_clouds_native, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_showupdate);
        updateCloud = (LinearLayout) view.findViewById(R.id.updatecloud);
        tvUpload = (TextView) view.findViewById(R.id.updatecloud_upload);
        // The listener runs before resetBtnEnable dismisses, so it can still query the stored path
        // through the getters.
        updateCloud.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateCloudListener != null)
                    updateCloudListener.onClick(v);
                resetBtnEnable();
            }
        });

        updateNative = (LinearLayout) view.findViewById(R.id.updatenative);
        tvDownload = (TextView) view.findViewById(R.id.updatenative_download);
        updateNative.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateNativeListener != null)
                    updateNativeListener.onClick(v);
                resetBtnEnable();
            }
        });


        // Open local has no enable setter, so it stays clickable whatever show was given.
        openLocal = (TextView) view.findViewById(R.id.openlocal);
        openLocal.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openLocalListener != null)
                    openLocalListener.onClick(v);
                resetBtnEnable();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetBtnEnable();
            }
        });
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setCanceledOnTouchOutside(false);
    }

    public void setUpdateCloudListener(View.OnClickListener listener) {
        this.updateCloudListener = listener;
    }

    public void setUpdateNativeListener(View.OnClickListener listener) {
        this.updateNativeListener = listener;
    }

    public void setOpenLocalListener(View.OnClickListener listener) {
        this.openLocalListener = listener;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setPath(String path, String type) {
        this.mCurrentPath = path;
        this.mCurrentType = type;
    }

    /**
     * Returns null when the stored path is null or empty; otherwise the lookup uses both path and
     * type.
     */
    public FileEntity getCurFileEntity() {
        if (!TextUtils.isEmpty(mCurrentPath)) {
            return FileEntity.select(mCurrentPath, mCurrentType);
        } else {
            Log.v("UpdateReplaceWidget","getCurFileEntity mCurrentPath is null");
            return null;
        }
    }

    public EditFile getCurEditFile() {
        if (!TextUtils.isEmpty(mCurrentPath)) {
            // The EditFile lookup uses the path only, not the stored type.
            return EditFile.select(mCurrentPath);
        } else {
            Log.v("UpdateReplaceWidget", "getCurEditFile mCurrentPath is null");
            return null;
        }
    }

    /**
     * Builds <download dir for AppContext.userId>/<type>/<path>; type "doc" and path "a/b.txt"
     * give the download dir plus "/doc/a/b.txt". Whether the file exists is not checked, and the
     * result is null only when the path is null or empty.
     */
    public File getCurFile() {
        File file = null;
        if (!TextUtils.isEmpty(mCurrentPath)) {
            file = new File( Params.getInstance().getDownloadPosition(AppContext.userId),
                    mCurrentType + "/" + mCurrentPath);
            Log.v("UpdateReplaceWidget", "getCurEditFile mCurrentPath file is null");
        } else {
            Log.v("UpdateReplaceWidget", "getCurEditFile mCurrentPath is null");
        }
        return file;
    }

    /**
     * Enabling the row does not recolour its label, so the upload text is set to match.
     */
    public void setUpdateCouldEnable(boolean isEnable) {
        updateCloud.setEnabled(isEnable);
        if (isEnable) {
            tvUpload.setTextColor(context.getResources().getColor(R.color.text_enable));
        } else {
            tvUpload.setTextColor(context.getResources().getColor(R.color.text_disenable));
        }
    }

    public void setUpdateNativeEnable(boolean isEnable) {
        updateNative.setEnabled(isEnable);
        if (isEnable) {
            tvDownload.setTextColor(context.getResources().getColor(R.color.text_enable));
        } else {
            tvDownload.setTextColor(context.getResources().getColor(R.color.text_disenable));
        }
    }

    /**
     * Shared exit for every action and for cancel: it restores both rows to enabled, so a later
     * three-argument show, which does not touch them, finds them active, and then closes the
     * dialog.
     */
    public void resetBtnEnable() {
        setUpdateCouldEnable(true);
        setUpdateNativeEnable(true);
        dismiss();
    }


    /**
     * Leaves both rows' enable state unchanged, which after any earlier close through
     * resetBtnEnable is enabled.
     */
    public void show(String title, String path, String pathType) {
        setTitle(title);
        setPath(path, pathType);
        this.show();
    }

    /**
     * includeUpdate true on a file that is locked and not self-locked shows remote_file_locked and
     * greys cloud; the same call on an unlocked or self-locked file enables it. Native follows
     * includeNative whatever the lock state.
     */
    public void show(boolean includeUpdate, boolean includeNative, String title, String path, String pathType) {
        FileEntity curFile = FileEntity.select(path, pathType);
        if (!curFile.isLocked() || curFile.isSelfLocked()) {
            setUpdateCouldEnable(includeUpdate);
        } else {
            Toast.makeText(context, R.string.remote_file_locked,
                    Toast.LENGTH_SHORT).show();
            setUpdateCouldEnable(false);
        }
        setTitle(title);
        setPath(path, pathType);
        setUpdateNativeEnable(includeNative);
        this.show();
    }
}
