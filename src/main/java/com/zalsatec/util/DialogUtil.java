/*
 * Builds a two-button DiskCustomDialog from a string-resource title and a plain message string,
 * and shows it at once.
 */
package com.zalsatec.util;

import android.content.Context;
import android.content.DialogInterface;

import com.zalsatec.model.interfaces.DialogOkListener;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.torlazo.zalsatec.R;

public class DialogUtil {

    /**
     * Confirmation dialog: OK runs the listener, Cancel only closes it.
     */
    public static void showDialog(Context context, int title, String message, final DialogOkListener listener) {
        DiskCustomDialog.Builder builder = new DiskCustomDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // The listener is not checked for null and is called only when OK is pressed.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onDialogOkResult();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog is shown as soon as it is created, so the context has to be one that can host
        // a dialog window, such as an Activity.
        builder.create().show();
    }
}
