/*
 * Asks whether to open a file online or download it for local use, passing the choice to caller
 * listeners. show records the file's path and type, which listeners read back through getPath and
 * getPathType, sets the native button text from the lock state, and enables or greys the online
 * option. Either button, after its listener, re-enables online and dismisses. A back-press cancel
 * also re-enables it, so each show starts enabled unless told otherwise.
 */
package com.zalsatec.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.torlazo.zalsatec.R;

public class OpenLineNativeWidget extends Dialog {
    private View.OnClickListener openNativeListener;
    private View.OnClickListener openOnlineListener;
    private Context context;
    private TextView openOnline;
    private TextView openNative;
    private String curPath;
    private String curPathType;


    public OpenLineNativeWidget(Context context) {
        super(context);
    }

    public OpenLineNativeWidget(Context context, int theme) {
        super(context, theme);
        // Context is kept for the colour lookups in setOpenOnLineEnable.
        this.context = context;
        View view = View.inflate(context, R.layout.dialog_cloud_native, null);
        openOnline = (TextView) view.findViewById(R.id.open_online);
        // The listener runs before reset and dismiss, so it sees the path and enable state the
        // dialog was shown with.
        openOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openOnlineListener != null) openOnlineListener.onClick(v);
                reset();
                dismiss();
            }
        });

        openNative = (TextView) view.findViewById(R.id.open_nativeapp);
        openNative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openNativeListener != null) openNativeListener.onClick(v);
                reset();
                dismiss();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reset();
            }
        });
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setCanceledOnTouchOutside(false);
    }

    public void setOpenNativeListener(View.OnClickListener listener) {
        this.openNativeListener = listener;
    }

    public void setOpenOnlineListener(View.OnClickListener listener) {
        this.openOnlineListener = listener;
    }

    public void setPath(String path, String type) {
        curPath = path;
        curPathType = type;
    }

    public String getPath() {
        return curPath;
    }

    public String getPathType() {
        return curPathType;
    }

    public void show(boolean openOnLineEnable, FileEntity file) {
        // The native button reads download_to_local_edit unless the file is locked and
        // isSelfLocked is false, in which case it reads download_to_local; a locked file with
        // isSelfLocked true keeps the edit text.
        openNative.setText(R.string.download_to_local_edit);
        if (!file.isLocked() || file.isSelfLocked()) {

        } else {
            openNative.setText(R.string.download_to_local);
        }
        this.setPath(file.path, file.pathType);
        this.setOpenOnLineEnable(openOnLineEnable);
        this.show();
    }

    /**
     * Same steps as the FileEntity overload, taking the lock state and path from a Favorite.
     */
    public void show(boolean openOnLineEnable, Favorite file) {
        openNative.setText(R.string.download_to_local_edit);
        if (!file.isLocked() || file.isSelfLocked()) {

        } else {
            openNative.setText(R.string.download_to_local);
        }
        this.setPath(file.path, file.pathType);
        this.setOpenOnLineEnable(openOnLineEnable);
        this.show();
    }

    public void reset() {
        setOpenOnLineEnable(true);
    }

    /**
     * Disabling alone does not grey the text, so its colour switches between text_enable and
     * text_disenable alongside.
     */
    public void setOpenOnLineEnable(boolean isEnable) {
        this.openOnline.setEnabled(isEnable);
        if (isEnable) {
            this.openOnline.setTextColor(this.context.getResources().getColor(R.color.text_enable));
        } else {
            this.openOnline.setTextColor(this.context.getResources().getColor(R.color.text_disenable));
        }
    }

    /**
     * Replaces the lock-based label that show sets, if called after it.
     */
    public void setOpenNativeText(String text) {
        openNative.setText(text);
    }
}
