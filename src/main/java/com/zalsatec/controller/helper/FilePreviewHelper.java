/*
 * Opens cloud and local files in the right preview screen and keeps locally edited copies in step
 * with the cloud. The static openOnline overloads choose a preview activity from the file
 * extension and start it with the file in the intent. Each instance belongs to one Activity and
 * builds three dialogs at construction: a transfer-progress dialog, an open-online-or-local
 * chooser and a local-versus-remote conflict dialog. Their button handlers read the shared
 * previewFile and failedTask fields, so callers set those first. Transfers go through
 * ExceptionProgress and createNetExceptionDialog, which check the network and file size before
 * asking AppContext to download or upload.
 */
package com.zalsatec.controller.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.controller.BasePreviewActivity;
import com.zalsatec.controller.activity.PreviewCADActivity;
import com.zalsatec.controller.activity.PreviewNoteActivity;
import com.zalsatec.controller.activity.PreviewOWAActivity;
import com.zalsatec.controller.activity.PreviewPDFActivity;
import com.zalsatec.controller.activity.PreviewTXTActivity;
import com.zalsatec.controller.activity.PreviewVideoActivity;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.interfaces.IFilePreviewListener;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.MD5;
import com.zalsatec.util.SentLog;
import com.zalsatec.util.Storage;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.NetworkUtils;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.zalsatec.view.dialog.DownProgressWidget;
import com.zalsatec.view.dialog.OpenLineNativeWidget;
import com.zalsatec.view.dialog.ShareAdvancesSettingDialog;
import com.zalsatec.view.dialog.UpdateReplaceWidget;
import com.torlazo.zalsatec.R;

import java.io.File;

/**
 * Not thread-confined by itself: the progress and toast methods post their UI work through
 * runOnUiThread so transfer callbacks can call them from any thread.
 */
public class FilePreviewHelper {
    private Activity mActivity;
    private OpenLineNativeWidget mOpenWidget;
    private DownProgressWidget mProgressWidget;
    private UpdateReplaceWidget mReplaceWidget;
    /**
     * Stored by setFilePreviewListener; nothing in this class calls it.
     */
    private IFilePreviewListener mListener;
    private Params mParams = Params.getInstance();
    private AppContext mInstance;
    /**
     * The file that the dialog handlers, retry and cancelTask act on; null after an online open
     * from the chooser.
     */
    private FileEntity previewFile;
    /**
     * Set by the caller after a transfer fails; the retry button re-queues it or asks again before
     * a mobile-data transfer.
     */
    private TaskInfo failedTask;
    private Toast mToast;
    /**
     * Inline download indicator supplied by setProgressView; its visibility also tells
     * toOpenByLocal whether a local download is running.
     */
    private FrameLayout mProgressControl;
    /**
     * When true, downloads do not show mProgressControl.
     */
    private boolean isPDFview;

    /**
     * All three dialogs are built here, bound to this Activity, so every handler below can use
     * them without null checks.
     */
    public FilePreviewHelper(Activity context) {
        this.mActivity = context;
        this.mInstance = AppContext.getInstance();
        this.initProgressWidget();
        this.initOpenWidget();
        this.initReplaceWidget();
    }

    /**
     * Convenience overload with isOnlyPreview false; it ends in the seven-argument version.
     */
    public static void openOnline(final Context context,
                                  final FileEntity entity, boolean toOpenLocalFile) {
        openOnline(context, entity, toOpenLocalFile, false);
    }

    /**
     * Passes a null parent, so no openFile_parentFile extra is added.
     */
    public static void openOnline(final Context context,
                                  final FileEntity entity, boolean toOpenLocalFile,
                                  boolean isOnlyPreview) {
        openOnline(context, null, entity, toOpenLocalFile, isOnlyPreview);
    }

    /**
     * Sets both version flags to false, so neither version extra is added.
     */
    public static void openOnline(final Context context,
                                  final FileEntity parentFile, final FileEntity entity,
                                  boolean toOpenLocalFile, boolean isonlyPreview) {
        openOnline(context, parentFile, entity, toOpenLocalFile, isonlyPreview, false, false);
    }

    /**
     * Picks the activity class by extension in a fixed order where the first match wins, so a path
     * that counts as both media and office opens as media. With no match, or with the TXT or CAD
     * feature constant off, BasePreviewActivity is used. A null entity starts nothing.
     */
    public static void openOnline(final Context context,
                                  final FileEntity parentFile, final FileEntity entity,
                                  boolean toOpenLocalFile, boolean isOnlyPreview,
                                  boolean isPastverionPreview, boolean isCurrentVersion) {
        if (entity != null) {
            Class<?> cls = BasePreviewActivity.class;

            if (FilePreviewUtil.isMediaExtension(entity.path)) {
                cls = PreviewVideoActivity.class;
            } else if (FilePreviewUtil.isOfficeExtension(entity.path)) {
                cls = PreviewOWAActivity.class;
            } else if (FilePreviewUtil.isPDFExtension(entity.path)) {
                cls = PreviewPDFActivity.class;
            } else if (FilePreviewUtil.isLenovoNoteExtension(entity.path)) {
                cls = PreviewNoteActivity.class;
                // The note preview loads these asset files from app storage, so they are copied
                // before the activity starts.
                Utils.copyAssetFileToAppSpace(context, "normalize.css");
                Utils.copyAssetFileToAppSpace(context, "style.css");
                Utils.copyAssetFileToAppSpace(context, "rich_editor.js");
                Utils.copyAssetFileToAppSpace(context, "loading.gif");
                Utils.copyAssetFileToAppSpace(context, "loading_image_failed.png");
            } else if (Constants.TXT_CREATE_READ && FilePreviewUtil.isTxtExtension(entity.path)) {
                cls = PreviewTXTActivity.class;
            } else if (Constants.CAD_PREVIEW && FilePreviewUtil.isCadExtension(entity.path)) {
                cls = PreviewCADActivity.class;
            }

            Intent intent = new Intent(context, cls);
            intent.putExtra("openFile_FileEntity", entity);
            // Boolean extras are added only when true, so the receiving activity must read a
            // missing key as false.
            if (toOpenLocalFile)
                intent.putExtra("openFile_Offline", true);
            if (isOnlyPreview)
                intent.putExtra("openFile_isOnlyPreview", true);
            if (parentFile != null)
                intent.putExtra("openFile_parentFile", parentFile);
            if (isPastverionPreview) {
                intent.putExtra("is_pastverion_preview", true);
            }
            if (isCurrentVersion) {
                intent.putExtra("is_current_version", true);
            }
            // Called as is, so the context must be able to start activities directly; an Activity
            // context can.
            context.startActivity(intent);
        }
    }

    /**
     * Same routing for a Favorite, with no CAD branch, so a CAD path reaches BasePreviewActivity
     * unless an earlier test matches. The favorite goes in openFile_Favorite instead of
     * openFile_FileEntity.
     */
    public static void openOnline(Context context, Favorite favorite, FileEntity parentFile) {
        if (favorite != null) {
            Class<?> cls = BasePreviewActivity.class;

            if (FilePreviewUtil.isMediaExtension(favorite.path)) {
                cls = PreviewVideoActivity.class;
            } else if (FilePreviewUtil.isOfficeExtension(favorite.path)) {
                cls = PreviewOWAActivity.class;
            } else if (FilePreviewUtil.isPDFExtension(favorite.path)) {
                cls = PreviewPDFActivity.class;
            } else if (FilePreviewUtil.isLenovoNoteExtension(favorite.path)) {
                cls = PreviewNoteActivity.class;
                Utils.copyAssetFileToAppSpace(context, "normalize.css");
                Utils.copyAssetFileToAppSpace(context, "style.css");
                Utils.copyAssetFileToAppSpace(context, "rich_editor.js");
                Utils.copyAssetFileToAppSpace(context, "loading.gif");
                Utils.copyAssetFileToAppSpace(context, "loading_image_failed.png");
            } else if (Constants.TXT_CREATE_READ && FilePreviewUtil.isTxtExtension(favorite.path)) {
                cls = PreviewTXTActivity.class;
            }

            Intent intent = new Intent(context, cls);
            intent.putExtra("openFile_Favorite", favorite);
            if (parentFile != null) {
                intent.putExtra("openFile_parentFile", parentFile);
            }
            context.startActivity(intent);
        }
    }

    public static void openOnline(Context context, Favorite favorite) {
        openOnline(context, favorite, null);
    }

    /**
     * Turns a downloaded file back into a FileEntity from its place under the user's download
     * root. For example, with root "/sd/dl", "/sd/dl/self/docs/a.txt" gives "self/docs/a.txt", so
     * pathType is "self" and path is "/docs/a.txt". The file must lie under the root; a shorter
     * path makes substring throw.
     */
    public static void openOnline(Context context, File file) {
        if (file != null) {
            FileEntity entity = new FileEntity();
            String localRoot = Params.getInstance().getDownloadPosition(AppContext.userId);
            String filePath = file.getPath().substring(localRoot.length() + 1);
            if (filePath.startsWith("ent")) {
                entity.pathType = "ent";
            } else if (filePath.startsWith("self")) {
                entity.pathType = "self";
            } else if (filePath.startsWith("share_out")) {
                entity.pathType = "share_out";
            } else {
                entity.pathType = "share_in";
            }
            entity.path = filePath.substring(entity.pathType.length());
            entity.accessMode = 5;
            // Opened with toOpenLocalFile true, so the preview screen gets openFile_Offline.
            openOnline(context, entity, true);
        }
    }

    /**
     * 打开本地文件
     */
    public static void openFileOnLocal(Context context, File file) {
        if (file != null) {
            // Shows a toast instead of launching when no installed app handles the file's type.
            if (FilePreviewUtil.hasApp(context, file.getPath())) {
                String type = FilePreviewUtil.getMimeTypeFromUrl(file.getPath());
                FilePreviewUtil.open(context, file, type);
            } else {
                AppContext.getInstance().showToast(R.string.not_found_preview_application, Toast.LENGTH_SHORT);
            }
        }
    }

    public void setFilePreviewListener(IFilePreviewListener listener) {
        this.mListener = listener;
    }

    public void setOperationFile(FileEntity mfile) {
        this.previewFile = mfile;
    }

    /**
     * The file the dialog handlers currently act on; it can be null after an online open.
     */
    public FileEntity getOperationFile() {
        return this.previewFile;
    }

    public void setFailedTask(TaskInfo task) {
        failedTask = task;
    }

    public TaskInfo getFailedTask() {
        return failedTask;
    }

    /**
     * Requires setProgressView to have been called first, because mProgressControl is read without
     * a null check.
     */
    public boolean toOpenByLocal() {
        return mProgressControl.getVisibility() == View.VISIBLE;
    }

    private void initProgressWidget() {
        this.mProgressWidget = new DownProgressWidget(this.mActivity, R.style.resDialogStyle);
        // Retry on a mobile connection asks before transferring, with the size of the failed task.
        // A download task (direction D) gets download wording and a download; any other direction
        // gets upload wording and an upload of the edit record for previewFile. With Wi-Fi or no
        // network the failed task is simply queued again.
        this.mProgressWidget.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Tools.getNetStatus(mActivity) != Tools.NET_STATUS_NONE && Tools.getNetStatus(mActivity) != Tools.NET_STATUS_WIFI) {
                    if (failedTask != null && TaskInfo.Direction.D.toString().equals(failedTask.direction)) {
                        createNetExceptionDialog(mActivity.getString(R.string.net_3g_msg_download,
                                Storage.toUnit(failedTask.length)), previewFile, EditFile.select(previewFile.path), true);
                    } else {
                        createNetExceptionDialog(mActivity.getString(R.string.net_3g_msg_upload,
                                Storage.toUnit(failedTask.length)), previewFile, EditFile.select(previewFile.path), false);
                    }
                } else {
                    mInstance.addTask(failedTask);
                }
            }
        });

        // Cancel stops the transfer for the current previewFile.
        this.mProgressWidget.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancelTask();
            }
        });
    }

    /**
     * Only the id is filled in because AppContext cancels by task id, and the id of a preview
     * transfer is the file path; previewFile must not be null here.
     */
    public void cancelTask() {
        TaskInfo task = new TaskInfo();
        task.id = previewFile.path;
        mInstance.cancelTask(task);
    }

    private void initOpenWidget() {
        this.mOpenWidget = new OpenLineNativeWidget(this.mActivity, R.style.resDialogStyle);
        // Opening online launches the preview screen for previewFile and then clears it, so later
        // handlers on this helper see no file until setOperationFile is called again.
        this.mOpenWidget.setOpenOnlineListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOnline(mActivity, previewFile, false);
                setOperationFile(null);
                SentLog.set(mActivity.getString(R.string.category_preview),
                        mActivity.getString(R.string.action_openonline_owa),
                        mActivity.getString(R.string.content_file));
            }
        });
        // Opening locally downloads the file (updateNative true), with the edit record looked up
        // by the path the chooser holds. Both buttons also log an analytics event.
        this.mOpenWidget.setOpenNativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExceptionProgress(previewFile,
                        EditFile.select(mOpenWidget.getPath()), true);
                SentLog.set(mActivity.getString(R.string.category_preview),
                        mActivity.getString(R.string.action_opennative_edit),
                        mActivity.getString(R.string.content_file));
            }
        });
    }

    private void initReplaceWidget() {
        this.mReplaceWidget = new UpdateReplaceWidget(mActivity,
                R.style.resDialogStyle);

        // Keeping the local copy uploads the edited file (updateNative false).
        this.mReplaceWidget.setUpdateCloudListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExceptionProgress(mReplaceWidget.getCurFileEntity(),
                        mReplaceWidget.getCurEditFile(), false);
            }
        });
        // Keeping the cloud copy downloads it, but only if free external space is larger than the
        // file. Equal counts as too little: a 5 MB file with exactly 5 MB free is refused with a
        // toast.
        this.mReplaceWidget.setUpdateNativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long fileSize = mReplaceWidget.getCurFileEntity().bytes;
                        if (Storage.getExternalStorageFreeBytes() <= fileSize) {
                            Toast.makeText(mActivity,
                                    R.string.local_space_insufficient,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            ExceptionProgress(
                                    mReplaceWidget.getCurFileEntity(),
                                    mReplaceWidget.getCurEditFile(), true);
                        }
                    }
                });
        // Shows the current local file in an external app and leaves it unchanged.
        this.mReplaceWidget.setOpenLocalListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FilePreviewHelper.openFileOnLocal(mActivity,
                                mReplaceWidget.getCurFile());
                    }
                });
    }

    /**
     * Compares three hashes: the one saved in the edit record when the file was last synced, the
     * remote one (mfile.hash) and the MD5 of the local file. It shows the conflict dialog only
     * when they disagree. With no local file it reports a missing network, or with a network
     * deletes the stale edit record. A local file with no edit record only gets a toast when
     * offline.
     */
    public void previewCommonFile(FileEntity mfile) {
        EditFile editFile = EditFile.select(mfile.path);
        File f = new File(this.mParams.getDownloadPosition(AppContext.userId), mfile.pathType + mfile.path);
        String title;
        if (!f.exists()) {
            if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                this.showToast(R.string.error_net, Toast.LENGTH_SHORT);
            } else if (editFile != null && editFile.exists()) {
                editFile.delete();
            }
        } else if (editFile != null && editFile.exists()) {
            String localFileHash = MD5.getFileMd5(f);

            // The remote copy has not changed since the last sync, so only a local edit can cause
            // a conflict. If the local hash also matches, nothing happens.
            if (editFile.hash.equals(mfile.hash)) {
                if (!editFile.hash.equals(localFileHash)) {
                    title = this.mActivity.getResources().getString(
                            R.string.local_file_changed);
                    mReplaceWidget.show(mfile.canUpload(), mfile.canDownload(),
                            title, mfile.path, mfile.pathType);
                }
            } else {
                // The remote copy changed. Example: recorded A, remote B, local A gives "remote
                // changed"; recorded A, remote B, local C gives "both changed".
                if (editFile.hash.equals(localFileHash)) {
                    title = this.mActivity.getResources().getString(
                            R.string.remote_file_changed);
                } else {
                    // Local and remote match even though the record is out of date, so the record
                    // is updated to the shared hash and no dialog is shown.
                    if (mfile.hash.equals(localFileHash)) {
                        //以云端版本为准,更新edit
                        editFile.hash = localFileHash;
                        editFile.saveOrUpdate();
                        return;
                    } else {
                        title = this.mActivity.getResources().getString(
                                R.string.local_remote_changed);
                    }

                }
                mReplaceWidget.show(mfile.canUpload(), mfile.canDownload(),
                        title, mfile.path, mfile.pathType);
                // For PDFs the upload-to-cloud option is turned off after the dialog is shown.
                if (FilePreviewUtil.isPDFExtension(mfile.path)) {
                    mReplaceWidget.setUpdateCouldEnable(false);
                }
            }
        } else if (Tools.getNetStatus(mActivity) == Tools.NET_STATUS_NONE) {
            this.showToast(R.string.open_file_failed_for_network, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Chooses how to open a cloud file by type and permissions. A PDF or HTML file with download
     * permission offers the chooser with a download-to-local button. Without download permission
     * it gets a toast. Other types open online when the file is preview-only, or offer the chooser
     * when it is editable. An editable non-TXT file that no installed app can open gets a dialog
     * offering an online open.
     */
    private void checkFile(final FileEntity file) {
        if (FilePreviewUtil.isPDFExtension(file.path)) {
            if (file.canDownload()) {
                mOpenWidget.show(false, file);
                mOpenWidget.setOpenNativeText(mActivity.getResources().getString(R.string.download_to_local));
            } else {
                this.showToast(R.string.no_permission_preivew, Toast.LENGTH_SHORT);
            }
        } else if (FilePreviewUtil.isHTMLExtension(file.path)) {
            if (file.canDownload()) {
                mOpenWidget.show(false, file);
                mOpenWidget.setOpenNativeText(mActivity.getResources().getString(R.string.download_to_local));
            } else {
                // HTML that is preview-only gets the unsupported-format toast; otherwise the toast
                // reports no permission.
                if (file.isPreview()) {
                    this.showToast(
                            R.string.file_format_not_support,
                            Toast.LENGTH_SHORT);
                } else {
                    this.showToast(R.string.no_permission_preivew, Toast.LENGTH_SHORT);
                }
            }
        } else {
            // On the preview-only path, an office file opens online, a TXT file gets a toast, and
            // any other type gets no response.
            if (file.isPreview()) {
                if (FilePreviewUtil.isOfficeExtension(file.path)) {
                    openOnline(this.mActivity, file, false);
                }

                if (FilePreviewUtil.isTxtExtension(file.path)) {
                    this.showToast(R.string.file_format_not_support,
                            Toast.LENGTH_SHORT);
                }
            } else if (file.isEdit()) {
                if (FilePreviewUtil.isTxtExtension(file.path)) {
                    if (FilePreviewUtil.hasApp(this.mActivity, file.path)) {
                        // TXT files get the chooser with its first argument false and the other
                        // editable types with true.
                        mOpenWidget.show(false, file);
                    } else {
                        this.showToast(R.string.not_found_preview_application,
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    if (FilePreviewUtil.hasApp(this.mActivity, file.path)) {
                        mOpenWidget.show(true, file);
                    } else {
                        DiskCustomDialog.Builder dialog = new DiskCustomDialog.Builder(
                                this.mActivity);

                        dialog.setTitle(R.string.info);
                        dialog.setMessage(R.string.not_found_preview_application);
                        dialog.setPositiveButton(R.string.open_online,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        FilePreviewHelper.openOnline(
                                                mActivity,
                                                file,
                                                false);
                                    }
                                });
                        dialog.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                    }
                                });
                        dialog.create().show();
                    }
                }
            } else {
                // Neither previewable nor editable, so opening is refused.
                this.showToast(R.string.no_permission_preivew,
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Reconciles a local copy whose name differs from the cloud name only by a trailing x, for
     * example "a.doc" and "a.docx". It runs only when an edit record exists. After it runs, at
     * most the file at the cloud name remains, since the toggled file is either deleted or renamed
     * onto it.
     */
    public static void preDefineOfficeFile(FileEntity mfile) {
        EditFile editFile = EditFile.select(mfile.path);
        File f = new File(Params.getInstance().getDownloadPosition(AppContext.userId), mfile.pathType + mfile.path);
        if (editFile != null && editFile.exists()) {
            //兼容*x的特殊处理
            String newFilePath;
            if (mfile.path.endsWith("x")) {
                newFilePath = mfile.path.substring(0, mfile.path.length() - 1);
            } else {
                newFilePath = mfile.path + "x";
            }
            // Points at the same path as f, so the rename below moves the toggled file onto the
            // cloud name.
            File nativeFile = new File(Params.getInstance().getDownloadPosition(AppContext.userId), mfile.pathType + mfile.path);
            File newNativeFile = new File(Params.getInstance().getDownloadPosition(AppContext.userId), mfile.pathType + newFilePath);
            if (nativeFile != null && newNativeFile != null && nativeFile.exists() && newNativeFile.exists()) {
                long fileLastModified = nativeFile.lastModified();
                long newFileLastModified = newNativeFile.lastModified();
                // When the timestamps are equal the original is kept and the toggled copy is
                // deleted.
                if (fileLastModified >= newFileLastModified) {
                    //本地原有大于带x的,删除带文件
                    newNativeFile.delete();
                } else {
                    //本地原有文件早于带x,删除原文件,重命名
                    nativeFile.delete();
                    newNativeFile.renameTo(f);
                }
            } else if (newNativeFile != null && newNativeFile.exists()) {
                //本地无原有文件,但有带x,重命名
                newNativeFile.renameTo(f);
            }
        }
    }

    /**
     * Starts a download (updateNative true) or an upload of the edit record (false) after checking
     * the network. Offline it only shows a toast. On mobile data it always asks first. On Wi-Fi it
     * asks only for files of at least 10485760 bytes: a 12 MB file asks, a 3 MB file starts at
     * once.
     */
    public void ExceptionProgress(FileEntity fileEntity, EditFile editFile, boolean updateNative) {
        long fileSize = fileEntity.bytes;
        if (Tools.getNetStatus(mActivity) == Tools.NET_STATUS_NONE) {
            Toast.makeText(mActivity, R.string.open_file_failed_for_network, Toast.LENGTH_SHORT).show();
        } else if (Tools.getNetStatus(mActivity) != Tools.NET_STATUS_NONE && Tools.getNetStatus(mActivity) != Tools.NET_STATUS_WIFI) {
            if (updateNative) {
                createNetExceptionDialog(mActivity.getString(R.string.net_3g_msg_download,
                        Storage.toUnit(fileSize)), fileEntity, editFile, updateNative);
            } else {
                createNetExceptionDialog(mActivity.getString(R.string.net_3g_msg_upload,
                        Storage.toUnit(fileSize)), fileEntity, editFile, updateNative);
            }
        } else if (Tools.getNetStatus(mActivity) == Tools.NET_STATUS_WIFI) {
            // files of 10 MB or more ask for confirmation first
            if (fileSize >= 10485760L) {
                if (updateNative) {
                    createNetExceptionDialog(mActivity.getString(R.string.more_tenM_msg_download,
                            Storage.toUnit(fileSize)), fileEntity, editFile, updateNative);
                } else {
                    createNetExceptionDialog(mActivity.getString(R.string.more_tenM_msg_upload,
                            Storage.toUnit(fileSize)), fileEntity, editFile, updateNative);
                }
                return;
            }
            // Only the direct Wi-Fi path resets this flag and records fileEntity as the operation
            // file. That makes cancelTask and retry act on this transfer; the confirmation
            // dialog's button does neither.
            Params.getInstance().setPreviewFileDownload(false); //预览文件
            setOperationFile(fileEntity);
            if (updateNative) {
                // Downloads use the inline frame and not the dialog; uploads use the progress
                // dialog.
                if (mProgressControl != null && !isPDFview) {
                    //PDF不展示进度条
                    mProgressControl.setVisibility(View.VISIBLE);
                }
                mInstance.downloadFile(fileEntity);
            } else {
                if (mProgressWidget != null && !mProgressWidget.isShowing()) {
                    mProgressWidget.show();
                }
                mInstance.uploadEditFile(editFile);
            }
        }
    }

    /**
     * Shows a confirmation with msg as its only text. Open starts the same download or upload as
     * the direct path in ExceptionProgress. Cancel also closes the progress dialog, which covers
     * the retry path where it is already showing. Touching outside does not close the dialog, so
     * the user has to choose one of the two buttons.
     */
    public void createNetExceptionDialog(String msg, final FileEntity file, final EditFile editFile, final boolean updateNative) {
        View view = View.inflate(mActivity, R.layout.layout_netexception_dialog, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_message);
        message.setText(msg);
        ShareAdvancesSettingDialog.Builder build = new ShareAdvancesSettingDialog.Builder(mActivity);
        build.setHasTitle(View.GONE);
        build.setContentView(view);
        build.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (updateNative) {
                    if (mProgressControl != null && !isPDFview) {
                        mProgressControl.setVisibility(View.VISIBLE);
                    }
                    mInstance.downloadFile(file);
                } else {
                    if (mProgressWidget != null && !mProgressWidget.isShowing()) {
                        mProgressWidget.show();
                    }
                    mInstance.uploadEditFile(editFile);
                }
            }
        });
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mProgressWidget != null && mProgressWidget.isShowing()) {
                    mProgressWidget.dismiss();
                }
            }
        });
        DiskCustomDialog dialog = build.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Does nothing when the dialog is not showing; otherwise it always resets the dialog, and also
     * closes it when dismiss is true.
     */
    public void resetProgressWidget(boolean dismiss) {
        if (this.mProgressWidget != null && mProgressWidget.isShowing()) {
            if (dismiss) {
                this.mProgressWidget.dismiss();
            }
            this.mProgressWidget.reset();
        }
    }

    /**
     * Callable from a transfer thread; the error text is shown on the UI thread.
     */
    public void progressException(final String error) {
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressWidget.exception(error);
            }
        });
    }

    /**
     * Updates only while the dialog is visible. The task is handed over on the calling thread and
     * the redraw is posted to the UI thread.
     */
    public void setProgress(TaskInfo task) {
        if (this.mProgressWidget != null && this.mProgressWidget.isShowing()) {
            this.mProgressWidget.setTask(task);
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressWidget.setProgressChange();
                }
            });
        }
    }

    /**
     * Posted to the UI thread so background callers can use it; mToast keeps the last toast shown.
     */
    public void showToast(final int resId, final int duration) {
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast = Toast.makeText(mActivity, resId, duration);
                mToast.show();
            }
        });
    }

    public void showTransportProgress() {
        if (mProgressWidget != null && !mProgressWidget.isShowing()) {
            mProgressWidget.show();
        }
    }

    /**
     * Must be called before toOpenByLocal; if it is never called, downloads run with no inline
     * indicator.
     */
    public void setProgressView(FrameLayout Progress) {
        this.mProgressControl = Progress;
    }

    /**
     * Set by PDF screens so downloads there skip mProgressControl.
     */
    public void setIsPDFview(boolean isPdfview) {
        this.isPDFview = isPdfview;
    }
}
