/*
 * Runs a rename of a remote file or folder from name entry to server result. showRenameDialog asks
 * for a new name, with a file's extension hidden, and checks it with checkfolderNameRegular. It
 * then puts the extension back and calls rename, which builds the target path, shows the shared
 * progress dialog and submits a RenameFileAO to AsyncOperationEngine. The result callback hides
 * the progress dialog and branches on the status: 200 notifies the listener, 412 opens
 * showRenameContinue to retry with ignoreShare set, and other errors show a toast and may reopen
 * the name dialog. setOnStatusListener must be called first, because both the OK and Continue
 * handlers submit a rename only when a listener is set.
 */
package com.zalsatec.controller.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.RenameFileAO;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.interfaces.onStatusListener;
import com.zalsatec.util.SentLog;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.zalsatec.view.dialog.RenameFileOrFolderDialog;
import com.torlazo.zalsatec.R;

import org.json.JSONObject;

public class FileRenameHelper
{
    private Activity mContext;

    private AppContext mInstance;

    /**
     * Receives onRenameFinished after a successful rename; while it is null, no rename request is
     * sent.
     */
    private onStatusListener mStatusListener;

    /**
     * One progress dialog, created in the constructor and reused for every rename this helper
     * starts.
     */
    private Dialog mProgress;

    public FileRenameHelper(Activity context)
    {
        mContext = context;

        mInstance = AppContext.getInstance();

        initProgressView();
    }

    public void setOnStatusListener(onStatusListener listener)
    {
        mStatusListener = listener;
    }

    /**
     * Opens the name-entry dialog; it is also reopened from the error path of rename when the file
     * can still be renamed.
     */
    public void showRenameDialog(final FileEntity file)
    {
        final String oldName;
        String name = file.name;
        int title_res_id = R.string.rename_folder;
        if (!file.isDir)
        {
            title_res_id = R.string.rename_file;
            // A leading dot does not count as an extension: ".bashrc" has index 0 and stays whole,
            // while "report.tar.gz" is edited as "report.tar".
            int indexOf = name.lastIndexOf(".");
            if (indexOf > 0)
            {
                name = name.substring(0, indexOf);
            }
        }
        oldName = name;

        View view = View.inflate(mContext, R.layout.disk_create_folder_dialog,
                null);
        final EditText nameEdit = (EditText) view
                .findViewById(R.id.folder_name);
        nameEdit.setText(name);
        // With select-all on focus, typing replaces the whole prefilled name.
        nameEdit.setSelectAllOnFocus(true);
        RenameFileOrFolderDialog.Builder builder = new RenameFileOrFolderDialog.Builder(mContext);

        builder.setTitle(title_res_id).setContentView(view);

        final RenameFileOrFolderDialog dialog = builder.setNegativeButton(R.string.cancel,
                new OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // The trimmed input is compared with the name without its extension, so a
                        // name that is only whitespace reaches the validator as "".
                        String newName = nameEdit.getText().toString().trim();
                        // An unchanged name is rejected
                        if (!newName.equals(oldName))
                        {
                            // If the validator rejects the name, it shows its own message and
                            // dismiss is skipped.
                            if (checkfolderNameRegular(newName, file.isDir))
                            {
                                // The extension was hidden in the edit box, so append it again
                                if (!file.isDir)
                                {
                                    String ext = file.name;
                                    int indexOf = ext.lastIndexOf(".");
                                    if (indexOf > 0)
                                    {
                                        ext = ext.substring(indexOf);
                                        // The last extension of the original name is added back,
                                        // so "report.tar" edited to "summary" becomes
                                        // "summary.gz".
                                        newName = newName + ext;
                                    }
                                }
                                if (mStatusListener != null)
                                {
                                    rename(false, file, newName);
                                }
                                // The rename event is logged under the file-list category even
                                // when no listener is set and no request is sent.
                                SentLog.set(
                                        mContext.getString(R.string.category_filelist),
                                        mContext.getString(R.string.action_rename),
                                        mContext.getString(R.string.content_file_or_directory));
                                dialog.dismiss();
                            }
                        }
                        else
                        {
                            Toast.makeText(mContext,
                                    R.string.need_unique_name,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }).create();
        Window window = dialog.getWindow();
        // Forces the soft keyboard to show as soon as the dialog opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.setOwnerActivity(mContext);
        dialog.show();
    }

    /**
     * Shown on a 412 result with the server's message; Continue resends the same rename with
     * ignoreShare true, and Cancel only closes the dialog.
     */
    public void showRenameContinue(final FileEntity file, final String newName,
            JSONObject json)
    {
        DiskCustomDialog.Builder build = new DiskCustomDialog.Builder(mContext);

        build.setTitle(mContext.getString(R.string.info));
        final String message = json.optString("message");
        build.setMessage(message);
        build.setPositiveButton(R.string.btn_continue,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (mStatusListener != null)
                        {
                            rename(true, file, newName);
                        }
                    }
                });
        build.setNegativeButton(R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {

            }

        });
        final DiskCustomDialog dialog = build.create();
        dialog.show();
    }

    /**
     * Starts the asynchronous rename; the progress dialog is shown before submission and hidden
     * first thing in the callback.
     */
    public void rename(boolean ignoreShare, final FileEntity file,
            final String newName)
    {
        final String formPath = file.path;
        // The target path is parent plus new name, so parent "/docs" and "a.txt" give
        // "/docs/a.txt".
        String toPath = String.format("%1$s/%2$s", file.parent, newName);
        // For the root the format would give "//a.txt", so "/a.txt" is built instead.
        if (file.parent.equals("/"))
        {
            toPath = "/".concat(newName);
        }
        RenameFileAO renameFileAO = new RenameFileAO(ignoreShare, formPath,
                toPath, file, new RenameFileAO.OnFileRenamedListener() {

                    @Override
                    public void OnFileRenameResult(int statusCode,
                            JSONObject json)
                    {
                        dismissProgress();
                        if (statusCode == 200)
                        {
                            // The entity's delete() is called before the listener is told the
                            // rename finished.
                            file.delete();
                            mStatusListener.onRenameFinished();
                        }
                        else if (statusCode == 412)
                        {
                            showRenameContinue(file, newName, json);
                        }
                        else if (json != null)
                        {
                            // The server message is used when it is present; otherwise a generic
                            // server error toast is shown. A null json with a non-200, non-412
                            // status only hides the progress dialog.
                            String msg = json.optString("message");
                            if (!StringUtils.isEmpty(msg))
                            {
                                mInstance.showToast(msg,
                                        Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                mInstance.showToast(
                                        R.string.server_error,
                                        Toast.LENGTH_SHORT);
                            }
                            // The name dialog is reopened so the user can retry, but only for
                            // entities that allow renaming.
                            if (file.canRename()) {
                                showRenameDialog(file);
                            }
                        }

                    }
                });
        showProgress();
        AsyncOperationEngine.submitOperation(renameFileAO);
    }

    private void initProgressView()
    {
        mProgress = new Dialog(mContext, R.style.noback_dialog);

        mProgress.setContentView(R.layout.loading_dialog_content_view);
        mProgress.setOwnerActivity(mContext);
        // The dialog can be cancelled with Back but not by touching outside it; the cancel
        // listener does nothing, so cancelling only hides the dialog.
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog)
            {
            }
        });
    }

    private void showProgress()
    {
        // The isShowing check prevents a second show while a request is already pending.
        if (mProgress != null && !mProgress.isShowing())
        {
            mProgress.show();
        }
    }

    private void dismissProgress()
    {
        if (mProgress != null && mProgress.isShowing())
        {
            // Any exception from dismiss is ignored, so the result callback always goes on to
            // handle the status.
            try
            {
                mProgress.dismiss();
            }
            catch (Exception e)
            {
            }
        }
    }

    /** Checks a new file or folder name and shows a dialog when it is not allowed. */
    public boolean checkfolderNameRegular(String newName, boolean IsDir)
    {
        // Empty names get a folder-specific or file-specific message; every failed check shows a
        // dialog and returns false.
        if (StringUtils.isEmpty(newName))
        {
            if (IsDir)
            {
                Tools.showDiskDialog(mContext,
                        mContext.getString(R.string.info),
                        mContext.getString(R.string.edit_dir_null));
            }
            else
            {
                Tools.showDiskDialog(mContext,
                        mContext.getString(R.string.info),
                        mContext.getString(R.string.edit_file_null));
            }
            return false;
        }

        // The names "." and ".." are rejected for both files and folders.
        if (newName.equals(".") || newName.equals(".."))
        {
            Tools.showDiskDialog(mContext,
                    mContext.getString(R.string.info),
                    mContext.getString(R.string.edit_file_dir_is_point));
            return false;
        }
        // Forbidden characters, full-width and ASCII forms
        String format = "\uff1c\uff1e\uff1f\uff02\uff0f\uff1a\uff3c\uff0a\uff5c/\\:*?\"<>|";

        // Each character is checked against the forbidden set, and the first match stops the scan;
        // for example, "my:notes" fails at ':'. For files, only the base name is checked here,
        // since the extension is appended afterwards.
        char[] charArray = newName.toCharArray();
        for (char c : charArray)
        {
            if (format.contains("" + c))
            {
                if (IsDir)
                {

                    Tools.showDiskDialog(mContext,
                            mContext.getString(R.string.info),
                            mContext.getString(R.string.edit_file_dir_error));

                }
                else
                {
                    Tools.showDiskDialog(mContext,
                            mContext.getString(R.string.info),
                            mContext.getString(R.string.edit_file_dir_error));
                }
                // Both branches show the same message, so directories and files are rejected
                // alike.
                return false;
            }
        }
        return true;
    }

}
