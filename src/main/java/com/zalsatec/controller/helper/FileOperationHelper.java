/*
 * Turns the file actions of a list or preview screen into remote requests, local database writes
 * and dialogs, all tied to one Activity and one IFileOperationListener. Most network actions check
 * connectivity first and show a toast instead when offline. Otherwise they build an AO with an
 * anonymous callback, submit it to AsyncOperationEngine, and react in that callback with toasts
 * and listener calls. One progress dialog, built in the constructor, is shown before some
 * submissions and dismissed in their callbacks. Create, delete and move flows chain dialogs and
 * follow-up requests, and the last two retry with an ignore flag after a 412 confirmation.
 */
package com.zalsatec.controller.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.local.ComputeMD5AO;
import com.zalsatec.async.operation.remote.CancelLinkAO;
import com.zalsatec.async.operation.remote.CopyFilesAO;
import com.zalsatec.async.operation.remote.CreatDirAO;
import com.zalsatec.async.operation.remote.DeleteFilesAO;
import com.zalsatec.async.operation.remote.DeleteOnlineCollectionAO;
import com.zalsatec.async.operation.remote.GetDirInfoAO;
import com.zalsatec.async.operation.remote.GetFileMetadataInfoAO;
import com.zalsatec.async.operation.remote.GetFileVersionAO;
import com.zalsatec.async.operation.remote.GetNoticeAO;
import com.zalsatec.async.operation.remote.GetOnlineCollectionListAO;
import com.zalsatec.async.operation.remote.MoveFilesAO;
import com.zalsatec.async.operation.remote.NoticeViewedAO;
import com.zalsatec.async.operation.remote.OnlineCollectionAO;
import com.zalsatec.async.operation.remote.RestoreOldVersionsAO;
import com.zalsatec.async.operation.remote.RetrieveMetadataAO;
import com.zalsatec.async.operation.remote.UpdateOnlineCollectionAO;
import com.zalsatec.async.operation.remote.comment.GetRedPointAO;
import com.zalsatec.controller.activity.PreviewNoteActivity;
import com.zalsatec.controller.activity.PreviewTXTActivity;
import com.zalsatec.controller.activity.ShareActivity;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.MoveOrCopyFalseFileInfo;
import com.zalsatec.model.NoticeInfo;
import com.zalsatec.model.OfflineFile;
import com.zalsatec.model.interfaces.IFileOperationListener;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.FilePreviewUtil;
import com.zalsatec.util.SentLog;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.StringUtils;
import com.zalsatec.util.tools.Tools;
import com.zalsatec.view.dialog.DiskCustomDialog;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create one instance per screen. Its Activity, listener and progress dialog are captured at
 * construction, and every later call reports through them.
 */
public class FileOperationHelper {
    /**
     * Must be an Activity rather than a plain Context. shareFile calls startActivityForResult on
     * it, and the progress dialog is owned by it.
     */
    private Activity mContext;
    /**
     * Application singleton. It performs the actual download and cancel calls and looks up
     * strings. showToast uses it as the toast context.
     */
    private AppContext mInstance;
    /**
     * One dialog shared by every operation that shows progress. A second showProgress while it is
     * visible does nothing. The first callback that calls dismissProgress hides it even if other
     * requests are still running.
     */
    private Dialog mProgress;
    /**
     * Receives results for offline delete, folder creation, move, copy and delete. Only the
     * delete-result path checks it for null first, so the other callers need a non-null listener.
     */
    private IFileOperationListener mListener;
    private FilePropertyHelper mFilePropertyHelper;
    /**
     * Each type string is also used as the file extension, appended after a dot in
     * checkOnlineFileIsExist and checkNativeFileIsExist. showCreateDialog and
     * checkfolderNameRegular compare against the same literal values, so keep both in step when
     * renaming.
     */
    public final String CREATE_TYPE_FOLDER = "folder";
    public final String CREATE_TYPE_NOTE = "leboxnote";
    public final String CREATE_TYPE_TXT = "txt";

    public FileOperationHelper(Activity context, IFileOperationListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mFilePropertyHelper = new FilePropertyHelper(this.mContext);
        this.mInstance = AppContext.getInstance();
        initProgressView();
    }

    /**
     * Returns false only when the expected local copy is missing, so the caller can fall back to
     * downloading. It returns true both after opening the file and after the no-permission toast.
     * Past versions are looked up under a path derived from pathType, version and path. Current
     * files live under the download root plus pathType plus path.
     */
    public boolean openByOtherApp(FileEntity file, boolean isPastversionPreview) {
        if (file.canDownload()) {
            SentLog.set(this.mContext.getString(R.string.category_download), this.mContext.getString(R.string.action_download_disklist_picture),
                    this.mContext.getString(R.string.content_file));
            if (isPastversionPreview) {
                File f = new File(Params.getInstance().getDownloadPosition(AppContext.userId),
                        Params.getInstance().getPastVersionDownloadPosition(file.pathType, file.version, file.path));
                if (!f.exists()) {
                    return false;
                }
                FilePreviewHelper.openFileOnLocal(this.mContext, f);
            } else {
                EditFile editFile = EditFile.select(file.path);
                File f = new File(Params.getInstance().getDownloadPosition(AppContext.userId), file.pathType + file.path);
                // Besides the file being on disk, the current version needs a stored EditFile
                // record for the same path that reports it exists. If either is missing, the
                // method returns false. Example: pathType "ent" and path "/a.txt" resolve to the
                // child "ent/a.txt" of the user's download root.
                if (!f.exists() || editFile == null || !editFile.exists()) {
                    return false;
                }
                FilePreviewHelper.openFileOnLocal(this.mContext, f);
            }
        } else {
            Toast.makeText(this.mContext, R.string.no_permission_download, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * Same as the two-argument form with isPastversionPreview false, so the current version is
     * queued through AppContext.
     */
    public void downloadFile(FileEntity file) {
        downloadFile(file, false);
    }

    /**
     * Checks network before permission, so an offline user sees the network toast even without
     * download rights. Past versions go through downloadPastVersionFiles, which repeats both
     * checks. Current versions are handed to AppContext.downloadFile.
     */
    public void downloadFile(FileEntity file, boolean isPastversionPreview) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            if (file.canDownload()) {
                SentLog.set(this.mContext.getString(R.string.category_download), this.mContext.getString(R.string.action_download_disklist_picture),
                        this.mContext.getString(R.string.content_file));
                if (isPastversionPreview) {
                    downloadPastVersionFiles(file);
                } else {
                    this.mInstance.downloadFile(file);
                }
            } else {
                Toast.makeText(this.mContext, R.string.no_permission_download, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Re-downloads an offline copy only when it differs from the server. The remote metadata is
     * fetched first. If a local regular file exists, its MD5 is computed on the engine and
     * compared to the remote hash. A missing local path, or one that is a directory, triggers the
     * download immediately.
     */
    public void refreshOffline(final FileEntity file) {
        if (Tools.getNetStatus(this.mContext) == Tools.NET_STATUS_NONE) {
            Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
        } else {
            RetrieveMetadataAO retrieveMetadataAO = new RetrieveMetadataAO(file, 0, 10, "", "", false, new RetrieveMetadataAO.OnRetrieveMetadataResult() {
                @Override
                public void onRetrieveMetadataResult(int statusCode, List<FileEntity> files) {
                    // Any non-200 status, including network errors, is reported as the remote file
                    // not existing. Only the first metadata entry is used on success.
                    if (statusCode == 200) {
                        final FileEntity remoteFile = files.get(0);
                        File f = new File(Params.getInstance().getDownloadPosition(AppContext.userId), file.pathType + file.path);
                        if (f.exists()) {
                            if (f.isFile()) {
                                // Hashing is submitted as its own operation from inside the
                                // metadata callback, so the comparison result arrives in a second,
                                // nested callback.
                                ComputeMD5AO computeMD5AO = new ComputeMD5AO(f, new com.zalsatec.async.operation.local.ComputeMD5AO.OnMD5RetrievedListener() {
                                    @Override
                                    public void onMD5Computed(String MD5) {
                                        // The string comparison is exact, so a hash differing only
                                        // in letter case from the computed MD5 counts as changed
                                        // and triggers a download.
                                        if (remoteFile.hash.equals(MD5)) {
                                            Toast.makeText(FileOperationHelper.this.mContext, R.string.file_up_to_date, Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Downloads remoteFile rather than the caller's
                                            // entity, so the queued task carries the server's
                                            // current rev, hash and size.
                                            FileOperationHelper.this.downloadFile(remoteFile);
                                        }
                                    }
                                });
                                AsyncOperationEngine.submitOperation(computeMD5AO);
                            } else {
                                FileOperationHelper.this.downloadFile(remoteFile);
                            }
                        } else {
                            FileOperationHelper.this.downloadFile(remoteFile);
                        }
                    } else {
                        Toast.makeText(FileOperationHelper.this.mContext, R.string.remote_file_not_exist, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            AsyncOperationEngine.submitOperation(retrieveMetadataAO);
        }
    }

    /**
     * Converts each Favorite to a FileEntity and queues them all through downloadFiles. An empty
     * list queues an empty batch.
     */
    public void downloadFavorites(List<Favorite> downloads) {
        ArrayList<FileEntity> filesArray = new ArrayList();
        for (Favorite favorite : downloads) {
            FileEntity file = FileEntity.fromFavorite(favorite);
            filesArray.add(file);
        }
        downloadFiles(filesArray);
    }

    /**
     * Same as downloadFavorites, but builds each entity from an OfflineFile record.
     */
    public void downloadOfflineFiles(List<OfflineFile> downloads) {
        ArrayList<FileEntity> filesArray = new ArrayList();
        for (OfflineFile offlineFile : downloads) {
            FileEntity file = FileEntity.fromOfflineFile(offlineFile);
            filesArray.add(file);
        }
        downloadFiles(filesArray);
    }

    /**
     * Written by the background step of downloadFiles and reset to false and zero in onPostExecute
     * once tasks are queued. Overlapping calls share these fields.
     */
    private boolean hasSameTask = false;
    /**
     * Counts every pairing of an incoming file with an existing task whose remote_path equals its
     * path. Example: two files, each already having one stored task, leave the count at 2.
     */
    private int sameTaskCount = 0;

    /**
     * Builds one download TaskInfo per entity off the main thread, because it first reads every
     * stored task for the user. The list is then handed to TransmissionManager on the main thread
     * in onPostExecute. Existing tasks for the same path are counted but do not stop a new task
     * being built.
     */
    public void downloadFiles(final List<FileEntity> downloads) {
        new AsyncTask<String, Void, List<TaskInfo>>() {

            @Override
            protected List<TaskInfo> doInBackground(String... params) {
                List<TaskInfo> DBListTaskInfo = TaskInfo.selectAll(AppContext.userId);
                ArrayList<TaskInfo> taskInfos = new ArrayList<>();
                for(FileEntity fileInfo : downloads){

                    // selectAll may return null when nothing is stored. The duplicate scan is then
                    // skipped, and every file still gets a task.
                    if(DBListTaskInfo!=null) {
                        for (TaskInfo taskInfo : DBListTaskInfo) {
                            if (taskInfo.remote_path.equals(fileInfo.path)) {
                                hasSameTask = true;
                                sameTaskCount++;
                            }
                        }
                    }
                    TaskInfo task = new TaskInfo();
                    // The task id is the remote path. cancelTask relies on this, building a
                    // TaskInfo with the same id to cancel a download.
                    task.id = fileInfo.path;
                    task.direction = TaskInfo.Direction.D.name();
                    task.remote_path = fileInfo.path;
                    task.rev = fileInfo.rev;
                    task.length = fileInfo.bytes;
                    task.state = TaskInfo.State.STATE_NEW;
                    task.uid = AppContext.userId;
                    task.neid = fileInfo.neid;
                    task.path_type = fileInfo.pathType;
                    task.shareToPersonal = fileInfo.shareToPersonal;
                    task.from = fileInfo.from;
                    task.hash = fileInfo.hash;
                    task.prefix_neid = fileInfo.prefix_neid;
                    // Only directories set the folder flag; files leave isFolderTask at its
                    // default.
                    if (fileInfo.isDir) {
                        task.isFolderTask = 1;
                    }
                    taskInfos.add(task);
                }
                return taskInfos;
            }

            @Override
            protected void onPostExecute(List<TaskInfo> taskInfos) {
                TransmissionManager.getInstance().addTask(taskInfos);
                hasSameTask = false;
                sameTaskCount = 0;
            }
        }.execute();

        // Logged right after execute returns, so the log entry is written before the background
        // step has built or queued any task.
        SentLog.set(this.mContext.getString(R.string.category_download), this.mContext.getString(R.string.action_download_disklist),
                this.mContext.getString(R.string.content_file));
    }

    /**
     * Queues a single download for a historic version. It carries the same fields as downloadFiles
     * plus the old-version flag and version number. The id is still the path, so a current-version
     * task and a past-version task for one file share an id. Both network and permission are
     * checked, since openByOtherApp callers may reach this directly.
     */
    public void downloadPastVersionFiles(final FileEntity fileInfo) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            if (fileInfo.canDownload()) {
                new AsyncTask<String, Void, List<TaskInfo>>() {

                    @Override
                    protected List<TaskInfo> doInBackground(String... params) {
                        ArrayList<TaskInfo> taskInfos = new ArrayList<>();
                        TaskInfo task = new TaskInfo();
                        task.id = fileInfo.path;
                        task.direction = TaskInfo.Direction.D.name();
                        task.remote_path = fileInfo.path;
                        task.rev = fileInfo.rev;
                        task.length = fileInfo.bytes;
                        task.state = TaskInfo.State.STATE_NEW;
                        task.uid = AppContext.userId;
                        task.neid = fileInfo.neid;
                        task.path_type = fileInfo.pathType;
                        task.shareToPersonal = fileInfo.shareToPersonal;
                        task.from = fileInfo.from;
                        task.hash = fileInfo.hash;
                        task.prefix_neid = fileInfo.prefix_neid;
                        if (fileInfo.isDir) {
                            task.isFolderTask = 1;
                        }
                        // These two fields are what set this task apart from a normal download.
                        // TransmissionManager receives them along with the rest of the task.
                        task.is_oldversion_download = 1;
                        task.version = fileInfo.version;
                        taskInfos.add(task);
                        return taskInfos;
                    }

                    @Override
                    protected void onPostExecute(List<TaskInfo> taskInfos) {
                        TransmissionManager.getInstance().addTask(taskInfos);
                    }
                }.execute();
            } else {
                Toast.makeText(this.mContext, R.string.no_permission_download, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Queues each task on its own. If no local copy exists, the task goes straight to
     * TransmissionManager. Otherwise, the server metadata is fetched first, and the task's hash,
     * rev and length are overwritten with the remote values before queuing. A non-200 response
     * leaves that task unqueued, with no message.
     */
    private void startDownloading(List<TaskInfo> taskInfos) {
        for (TaskInfo taskInfo : taskInfos) {
            File f = new File(Params.getInstance().getDownloadPosition(AppContext.userId), taskInfo.path_type + taskInfo.remote_path);
            if (!f.exists()) {
                ArrayList<TaskInfo> tasks = new ArrayList<>();
                tasks.add(taskInfo);
                TransmissionManager.getInstance().addTask(tasks);
            } else {
                final TaskInfo finalTaskInfo = taskInfo;
                RetrieveMetadataAO retrieveMetadataAO = new RetrieveMetadataAO(FileEntity.fromTaskInfo(taskInfo),
                        0, 0, "", "", false, new RetrieveMetadataAO.OnRetrieveMetadataResult() {
                    @Override
                    public void onRetrieveMetadataResult(int statusCode, List<FileEntity> files) {
                        if (statusCode == 200) {
                            final FileEntity remoteFile = files.get(0);
                            ArrayList<TaskInfo> tasks = new ArrayList<>();
                            // The task object is mutated inside the callback, so the caller's list
                            // sees the refreshed hash, rev and length after the response arrives.
                            finalTaskInfo.hash = remoteFile.hash;
                            finalTaskInfo.rev = remoteFile.rev;
                            finalTaskInfo.length = remoteFile.bytes;
                            tasks.add(finalTaskInfo);
                            TransmissionManager.getInstance().addTask(tasks);
                        }
                    }
                });
                AsyncOperationEngine.submitOperation(retrieveMetadataAO);
            }
        }
    }

    /**
     * Only the id is set, matching the path-based ids that downloadFiles assigns. Any task with
     * that id is what AppContext is asked to cancel.
     */
    public void cancelTask(FileEntity file) {
        TaskInfo task = new TaskInfo();
        task.id = file.path;
        mInstance.cancelTask(task);
    }

    /**
     * Marks one file as collected in the local database. If a record already exists, its
     * recentBrowse value is carried over and the toast says whether it was already collected.
     * Either way, the record is then saved with collection 1 and latestTime set to now.
     */
    public void collectFileOnNative(FileEntity file) {
        Favorite favorite = Favorite.fromFileEntity(file);
        if (favorite.exists()) {
            Favorite select = Favorite.select(favorite.neid, AppContext.userId);
            favorite.recentBrowse = select.recentBrowse;
            if (select.collection == 1) {
                Toast.makeText(this.mContext, R.string.file_already_collected, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this.mContext, R.string.file_collect_success, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this.mContext, R.string.file_collect_success, Toast.LENGTH_LONG).show();
        }
        favorite.collection = 1;
        // Milliseconds are divided down to whole seconds before conversion. For example, 5500 ms
        // becomes the string "5".
        favorite.latestTime = Tools.timeStamp2Date(String.valueOf(System.currentTimeMillis() / 1000), "");
        favorite.saveOrUpdate();
        SentLog.set(this.mContext.getString(R.string.category_collection), this.mContext.getString(R.string.action_filelist_preview_collection),
                this.mContext.getString(R.string.content_file));
    }

    /**
     * Converts each entity to a Favorite and collects them in one batch, with a single summary
     * toast from collectFavorites.
     */
    public void collectFiles(List<FileEntity> items) {
        ArrayList<Favorite> favoriteArray = new ArrayList();
        for (FileEntity file : items) {
            Favorite favorite = Favorite.fromFileEntity(file);
            favoriteArray.add(favorite);
        }
        collectFavorites(favoriteArray);
    }

    /**
     * Collecting online takes two requests. The first fetches the file's full metadata JSON. On
     * 200 it strips the response code and any content field, then sends the remaining JSON text as
     * the snapshot for the second request. A 404 shows the server's message when present, else a
     * not-exists toast. Other statuses show a server-error toast.
     */
    public void onlineCollectionFile(final FileEntity file, final OnlineCollectionSuccessListener listener) {
        if (Tools.getNetStatus(this.mContext) == Tools.NET_STATUS_NONE) {
            Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
        } else {
            GetFileMetadataInfoAO getFileMetadataInfoAO = new GetFileMetadataInfoAO(file, new GetFileMetadataInfoAO.GetFileMetadataInfoListener() {
                @Override
                public void getFileMetadataInfoResult(int statusCode, JSONObject result) {
                    if (statusCode == 200) {
                        if (result != null) {
                            result.remove("ResponseCode");
                            if (result.has("content")) {
                                result.remove("content");
                            }
                            FileOperationHelper.this.submitCollectionFile(file, result.toString(), listener);
                        } else {
                            FileOperationHelper.this.showToast(FileOperationHelper.this.mInstance.getString(R.string.server_error));
                        }
                    } else if (statusCode == 404) {
                        if (result != null && result.has("message")) {
                            FileOperationHelper.this.showToast(result.optString("message"));
                        } else {
                            FileOperationHelper.this.showToast(FileOperationHelper.this.mInstance.getString(R.string.info_file_isnotexisted));
                        }
                    } else {
                        FileOperationHelper.this.showToast(FileOperationHelper.this.mInstance.getString(R.string.server_error));
                    }
                }
            });
            AsyncOperationEngine.submitOperation(getFileMetadataInfoAO);
        }
    }

    /**
     * Rechecks the network because it runs later from a callback, and the connection may have
     * dropped in between. On 200 the file is flagged as bookmarked and saved. A Favorite is then
     * rebuilt from the server's returned id, neid, title, type, uid and ctime. A 403 is silent;
     * other failures show a server-error toast.
     */
    private void submitCollectionFile(final FileEntity file, String result, final OnlineCollectionSuccessListener listener) {
        if (Tools.getNetStatus(this.mContext) == Tools.NET_STATUS_NONE) {
            Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
            return;
        }
        OnlineCollectionAO onlineCollectionAO = new OnlineCollectionAO(file, 1, result, new OnlineCollectionAO.OnlineCollectionListener() {
            @Override
            public void onlineCollectionResult(int statusCode, JSONObject jsonResult) {
                if (statusCode == 200) {
                    file.is_bookmark = true;
                    file.saveOrUpdate();
                    Favorite onf = Favorite.fromFileEntity(file);
                    onf.ctime = jsonResult.optString("ctime");
                    onf.online_id = jsonResult.optInt("id");
                    onf.neid = jsonResult.optInt("neid");
                    onf.title = jsonResult.optString("title");
                    onf.type = jsonResult.optInt("type");
                    onf.uid = jsonResult.optString("uid");
                    onf.collection = 1;
                    // When a local record already exists, its state, recentBrowse and latestTime
                    // are copied over so the online save does not reset them.
                    if (onf.exists()) {
                        Favorite select = Favorite.select(onf.neid, AppContext.userId);
                        onf.setState(select.getState());
                        onf.recentBrowse = select.recentBrowse;
                        onf.latestTime = select.latestTime;
                    }
                    onf.saveOrUpdate();
                    if (listener != null) {
                        listener.onlineCollectionSuccess();
                    }
                } else if (statusCode != 403) {
                    FileOperationHelper.this.showToast(FileOperationHelper.this.mInstance.getString(R.string.server_error));
                }
            }
        });
        AsyncOperationEngine.submitOperation(onlineCollectionAO);
    }

    /**
     * Refreshes the snapshot stored with an existing online collection. Metadata is fetched and
     * stripped as in onlineCollectionFile. Only a 200 response with a body leads to the update
     * request; other responses show nothing.
     */
    public void updateOnlineCollectoinFile(final FileEntity file, final Favorite favorite) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            GetFileMetadataInfoAO getFileMetadataInfoAO = new GetFileMetadataInfoAO(file, new GetFileMetadataInfoAO.GetFileMetadataInfoListener() {
                @Override
                public void getFileMetadataInfoResult(int statusCode, JSONObject result) {
                    if (statusCode == 200 && result != null) {
                        result.remove("ResponseCode");
                        if (result.has("content")) {
                            result.remove("content");
                        }
                        FileOperationHelper.this.updateCollectionFile(favorite, result.toString());
                    }
                }
            });
            AsyncOperationEngine.submitOperation(getFileMetadataInfoAO);
            return;
        }
        Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the new snapshot for the favorite. The callback takes no action, so neither the caller
     * nor the user hears about the outcome.
     */
    protected void updateCollectionFile(Favorite favorite, String snapshot) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            UpdateOnlineCollectionAO updateOnlineCollectionAO = new UpdateOnlineCollectionAO(favorite, snapshot, new UpdateOnlineCollectionAO.UpdateOnlineCollectionListener() {
                @Override
                public void updateOnlineCollectionResult(int statusCode, JSONObject jsonResult) {
                }
            });
            AsyncOperationEngine.submitOperation(updateOnlineCollectionAO);
            return;
        }
        Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
    }

    /**
     * Deletes all given favorites in one request. On 200 the caller's listener gets back the same
     * list it passed in, then a success toast is shown. On failure the server's message is shown,
     * or the raw JSON text if there is no message; a null body shows nothing.
     */
    public void cancelOnlineCollection(final List<Favorite> favorites, final OnlineCancelCollectSuccessListener listener) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            DeleteOnlineCollectionAO deleteOnlineCollectionAO = new DeleteOnlineCollectionAO(favorites, new DeleteOnlineCollectionAO.DeleteOnlineCollectionListener() {
                @Override
                public void deleteOnlineCollectionResult(int statusCode, JSONObject jsonResult) {
                    if (statusCode == 200) {
                        if (listener != null) {
                            listener.onlineCancelCollectSuccess(favorites);
                        }
                        Toast.makeText(FileOperationHelper.this.mInstance, R.string.file_cancelcollect_success, 0).show();
                    } else if (jsonResult != null) {
                        String message = jsonResult.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(FileOperationHelper.this.mInstance, message, 0).show();
                        } else {
                            Toast.makeText(FileOperationHelper.this.mInstance, jsonResult.toString(), 0).show();
                        }
                    }
                }
            });
            AsyncOperationEngine.submitOperation(deleteOnlineCollectionAO);
        } else {
            Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches one page of online collections, with the page number and size passed straight
     * through. The progress dialog is dismissed for every status, but the listener is called only
     * on 200 and only if non-null.
     */
    public void getOnlineCollectionList(int pagenum, int pagesize, final GetOnlineCollectionListener listener) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            GetOnlineCollectionListAO getOnlineCollectionListAO = new GetOnlineCollectionListAO(1, pagenum, pagesize, new GetOnlineCollectionListAO.GetOnlineCollectionListListener() {
                @Override
                public void getOnlineCollectionListResult(int statusCode, List<Favorite> list, int totalSize) {
                    if (statusCode == 200 && listener != null) {
                        listener.getOnlineCollectionSuccess(list, totalSize);
                    }
                    FileOperationHelper.this.dismissProgress();
                }
            });
            // Shown before submitting, so the callback's dismiss always finds the dialog already
            // visible.
            showProgress();
            AsyncOperationEngine.submitOperation(getOnlineCollectionListAO);
            return;
        }
        Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
    }

    /**
     * Marks every given favorite collected and timestamps it, changing the passed objects in
     * place. Existing records keep their recentBrowse and are updated; new ones are inserted.
     * Records that already had collection 1 are counted. Example: five items with two already
     * collected give the "has collected" toast with total 5 and count 2.
     */
    public void collectFavorites(List<Favorite> items) {
        int total = 0;
        int collected = 0;
        for (Favorite favorite : items) {
            favorite.collection = 1;
            favorite.latestTime = Tools.timeStamp2Date(String.valueOf(System.currentTimeMillis() / 1000), "");
            if (favorite.exists()) {
                Favorite select = Favorite.select(favorite.neid, AppContext.userId);
                favorite.recentBrowse = select.recentBrowse;
                if (select.collection == 1) {
                    collected += 1;
                }
                favorite.update();
            } else {
                favorite.insert();
            }
            total += 1;
        }
        if (collected > 0) {
            Toast.makeText(this.mContext, String.format(this.mContext.getString(R.string.count_hascollected), new Object[]{
                    Integer.valueOf(total), Integer.valueOf(collected)}), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.mContext, String.format(this.mContext.getString(R.string.count_collect_successed), new Object[]{
                    Integer.valueOf(total)}), Toast.LENGTH_SHORT).show();
        }
        SentLog.set(this.mContext.getString(R.string.category_collection), this.mContext.getString(R.string.action_long_filelist_collection),
                this.mContext.getString(R.string.content_file));
    }

    /**
     * Only this single-file path checks delete permission before the confirmation dialog.
     * deleteFiles and deleteFavorites go to the dialog without checking.
     */
    public void deleteFile(FileEntity file) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            if (file.canDelete()) {
                ArrayList<FileEntity> files = new ArrayList();
                files.add(file);
                showDeleteDialog(files);
            } else {
                Toast.makeText(this.mContext, R.string.no_permission_delete, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The list is passed to the confirmation dialog as-is. showDeleteDialog reads its first
     * element, so callers should pass at least one file.
     */
    public void deleteFiles(List<FileEntity> files) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            showDeleteDialog(files);
        } else {
            Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Favorites are converted to entities so the same delete dialog and server request handle
     * them.
     */
    public void deleteFavorites(List<Favorite> favorites) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            ArrayList<FileEntity> filesArray = new ArrayList();
            for (Favorite favorite : favorites) {
                FileEntity file = FileEntity.fromFavorite(favorite);
                filesArray.add(file);
            }
            showDeleteDialog(filesArray);
        } else {
            Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes only the local offline copy after confirmation; the server copy is untouched. The
     * listener is notified right after the delete attempt, whether or not File.delete succeeded.
     */
    public void deleteOfflineFile(final FileEntity file) {
        DiskCustomDialog.Builder build = new DiskCustomDialog.Builder(this.mContext);
        build.setTitle(this.mContext.getString(R.string.info));
        build.setMessage(String.format(this.mContext.getString(R.string.delete_offline_file)));
        build.setPositiveButton(com.lm.artifex.mupdfdemo.R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                File offlineFile = new File(Params.getInstance().getDownloadPosition(AppContext.userId), file.pathType + file.path);
                offlineFile.delete();
                FileOperationHelper.this.mListener.onOfflineFileDeleted(file);
            }
        });
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        build.create().show();
    }

    /**
     * Either up-link or down-link permission is enough to open the share screen. The result
     * returns to the Activity's onActivityResult under REQUEST_SHARE.
     */
    public void shareFile(FileEntity file) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            if (file.canUpLink() || file.canDownLink()) {
                Intent intent = new Intent(this.mContext, ShareActivity.class);
                intent.putExtra("FileToShare", file);
                this.mContext.startActivityForResult(intent, AppContext.REQUEST_SHARE);
            } else {
                Toast.makeText(this.mContext, R.string.no_permission_share, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The property dialog is opened from getFileVersion's callback, after the version has been
     * looked up.
     */
    public void showFileProperty(final FileEntity file) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            SentLog.set(this.mContext.getString(R.string.category_property),
                    this.mContext.getString(R.string.action_property_disklist_preview_picture), this.mContext.getString(R.string.content_file));
            getFileVersion(file);
        } else {
            Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests folder statistics with the progress dialog shown. On 200 the size string and file
     * and folder counts are filled in before the dialog opens. Missing keys fall back to "0 KB"
     * and 0. Non-200 responses only dismiss the progress.
     */
    public void showFolerProperty(final FileEntity file) {
        if (Tools.getNetStatus(this.mContext) == Tools.NET_STATUS_NONE) {
            Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
            return;
        }
        SentLog.set(this.mContext.getString(R.string.category_property), this.mContext.getString(R.string.action_property_disklist),
                this.mContext.getString(R.string.content_file_or_directory));
        GetDirInfoAO getDirInfoAo = new GetDirInfoAO(file, new GetDirInfoAO.OnGetDirInfoListener() {
            @Override
            public void OnGetDirInfoResult(int statusCode, JSONObject json) {
                FileOperationHelper.this.dismissProgress();
                if (statusCode == 200) {
                    file.size = json.optString("size", "0 KB");
                    file.files = json.optInt("file_num", 0);
                    file.dirs = json.optInt("dir_num", 0);
                    FileOperationHelper.this.mFilePropertyHelper.ShowFolderPropertyDialog(file);
                }
            }
        });
        showProgress();
        AsyncOperationEngine.submitOperation(getDirInfoAo);
    }

    /**
     * isNeedProgress controls both the progress dialog and error reporting. When it is false,
     * failures are silent. On success the server JSON becomes a FileEntity for the listener. When
     * the server reports "target name exists", its message is shown and the create dialog reopens
     * for a new name.
     */
    public void createDir(final FileEntity parentDir, String dirname, final boolean isNeedProgress) {
        CreatDirAO creatDirAo = new CreatDirAO(parentDir, dirname, new CreatDirAO.OnCreateDirResult() {
            @Override
            public void onCreateDirResult(int responseCode, JSONObject result) {
                if (isNeedProgress) {
                    FileOperationHelper.this.dismissProgress();
                }
                if (responseCode == 200) {
                    FileEntity newFile = FileEntity.fromJson(result);
                    FileOperationHelper.this.mListener.onCreateFolderSucceeded(newFile);
                } else if (result != null && isNeedProgress) {
                    String code = result.optString("code");
                    String message = result.optString("message");
                    Toast.makeText(FileOperationHelper.this.mContext, message, Toast.LENGTH_SHORT).show();
                    if (code.equals("target name exists")) {
                        FileOperationHelper.this.showCreateDialog(parentDir, CREATE_TYPE_FOLDER);
                    }
                }
            }
        });
        if (isNeedProgress) {
            showProgress();
        }
        AsyncOperationEngine.submitOperation(creatDirAo);
    }

    /**
     * Picks the title from createType; an unknown type leaves the title as 0. On OK the trimmed
     * name is validated first. Folders are then created directly. Notes and text files first go
     * through checkOnlineFileIsExist.
     */
    public void showCreateDialog(final FileEntity parentDir, final String createType) {
        View view = View.inflate(this.mContext, R.layout.disk_create_folder_dialog, null);
        final EditText folder_name = (EditText) view.findViewById(R.id.folder_name);
        int title = 0;
        if ("folder".equals(createType)) {
            title = R.string.create_new_folder;
        } else if ("leboxnote".equals(createType)) {
            title = R.string.create_new_note;
        } else if ("txt".equals(createType)) {
            title = R.string.create_new_txt;
        }
        final DiskCustomDialog.Builder builder = new DiskCustomDialog.Builder(this.mContext);
        builder.setTitle(title);
        builder.setContentView(view);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String folderName = folder_name.getText().toString().trim();
                if (!FileOperationHelper.this.checkfolderNameRegular(parentDir.path, folderName, createType)) {
                    // Keeps the dialog open after an invalid name, so the user can correct it
                    // while the error dialog from checkfolderNameRegular is shown.
                    builder.setIsDismiss(false);
                } else if ("folder".equals(createType)) {
                    FileOperationHelper.this.createDir(parentDir, folderName, true);
                    SentLog.set(FileOperationHelper.this.mContext.getString(R.string.category_filelist),
                            FileOperationHelper.this.mContext.getString(R.string.action_new_directory), FileOperationHelper.this.mContext.getString(R.string.content_directory));
                } else if ("leboxnote".equals(createType)) {
                    FileOperationHelper.this.checkOnlineFileIsExist(parentDir, folderName, CREATE_TYPE_NOTE);
                } else if ("txt".equals(createType)) {
                    FileOperationHelper.this.checkOnlineFileIsExist(parentDir, folderName, CREATE_TYPE_TXT);
                }
            }
        });
        DiskCustomDialog alert = builder.create();
        alert.getWindow().setSoftInputMode(5);
        alert.show();
    }

    private void checkOnlineFileIsExist(final FileEntity parentDir, final String folderName, final String createType) {
        FileEntity note = new FileEntity();
        // The root parent "/" is special-cased to avoid a double slash. Example: parent "/docs",
        // name "plan" and type "txt" give "/docs/plan.txt"; parent "/" gives "/plan.txt".
        note.path = (parentDir.path.equals("/") ? "" : parentDir.path) + "/" + folderName + "." + createType;
        note.pathType = parentDir.pathType;
        note.from = parentDir.from;
        note.prefix_neid = parentDir.prefix_neid;
        RetrieveMetadataAO retrieveMetadataAO = new RetrieveMetadataAO(note, 0, 10, "", "", false, new RetrieveMetadataAO.OnRetrieveMetadataResult() {
            @Override
            public void onRetrieveMetadataResult(int statusCode, List<FileEntity> list) {
                // A 200 means the name is already taken, so the create dialog reopens with a
                // toast. A 404 means it is free, and creation continues locally. Any other status
                // reopens the dialog with a failure toast.
                if (statusCode == 200) {
                    FileOperationHelper.this.showCreateDialog(parentDir, createType);
                    Toast.makeText(FileOperationHelper.this.mContext, R.string.file_exists, Toast.LENGTH_SHORT).show();
                } else if (statusCode == 404) {
                    FileOperationHelper.this.checkNativeFileIsExist(parentDir, folderName, createType);
                } else {
                    FileOperationHelper.this.showCreateDialog(parentDir, createType);
                    Toast.makeText(FileOperationHelper.this.mContext, R.string.create_new_file_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        AsyncOperationEngine.submitOperation(retrieveMetadataAO);
    }

    /**
     * Because the server reported no such file, any local file at the same path is deleted before
     * a new empty one is created.
     */
    private void checkNativeFileIsExist(FileEntity parentDir, String folderName, String createType) {
        String localPath = Params.getInstance().getDownloadPosition(AppContext.userId) +
                "/" + parentDir.pathType + (parentDir.path.equals("/") ? "" : parentDir.path) + "/" + folderName + "." + createType;
        File localNote = new File(localPath);
        if (localNote.exists()) {
            localNote.delete();
        }
        createFile(parentDir, folderName, createType);
    }

    /**
     * Only note and txt types are handled; any other type does nothing.
     */
    private void createFile(FileEntity parentDir, String folderName, String createType) {
        if (CREATE_TYPE_NOTE.equals(createType)) {
            createNote(parentDir, folderName);
        } else if (CREATE_TYPE_TXT.equals(createType)) {
            createTxt(parentDir, folderName);
        }
    }

    /**
     * Makes sure the local parent folder exists, replaces any file already at the target, and
     * creates an empty .txt. It returns without opening the editor if creation fails or throws. On
     * success, PreviewTXTActivity opens with an entity describing the new remote path and the
     * parent entity.
     */
    private void createTxt(FileEntity parent, String name) {
        File parentDir = new File(Params.getInstance().getDownloadPosition(AppContext.userId),
                parent.pathType + parent.path);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        File file = new File(Params.getInstance().getDownloadPosition(AppContext.userId),
                parent.pathType + parent.path + "/" + name + ".txt");
        if (file.exists()) {
            file.delete();
        }

        try {
            boolean success = file.createNewFile();
            if (!success) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent(this.mContext, PreviewTXTActivity.class);
        FileEntity fileEntity = new FileEntity();
        // The remote path uses the same root special case as checkOnlineFileIsExist, so the editor
        // saves to the path that was checked.
        fileEntity.path = (parent.path.equals("/") ? "" : parent.path) + "/" + name + ".txt";
        fileEntity.pathType = parent.pathType;
        fileEntity.accessMode = 65535;
        fileEntity.parent = parent.path;
        fileEntity.from = parent.from;
        fileEntity.prefix_neid = parent.prefix_neid;

        intent.putExtra("openFile_FileEntity", fileEntity);
        intent.putExtra("openFile_parentFile", parent);
        intent.putExtra("is_new_lenovo_box_txt", true);
        this.mContext.startActivity(intent);
    }

    /**
     * The six assets are copied into app storage before the note file is created, so they are in
     * place when PreviewNoteActivity opens. The file steps mirror createTxt with the .leboxnote
     * extension. The editor is started only when createNewFile returned true.
     */
    private void createNote(FileEntity parent, String name) {
        Utils.copyAssetFileToAppSpace(mContext, "normalize.css");
        Utils.copyAssetFileToAppSpace(mContext, "style.css");
        Utils.copyAssetFileToAppSpace(mContext, "rich_editor.js");
        Utils.copyAssetFileToAppSpace(mContext, "loading.gif");
        Utils.copyAssetFileToAppSpace(mContext, "loading_image_failed.png");
        Utils.copyAssetFileToAppSpace(mContext, "editor.html");
        File parentDir = new File(Params.getInstance().getDownloadPosition(AppContext.userId),
                parent.pathType + parent.path);
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        File file = new File(Params.getInstance().getDownloadPosition(AppContext.userId),
                parent.pathType + parent.path + "/" + name + ".leboxnote");
        if (file.exists()) {
            file.delete();
        }
        boolean success = false;
        try {
            success = file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (success) {
            Intent intent = new Intent(mContext, PreviewNoteActivity.class);
            FileEntity fileEntity = new FileEntity();
            fileEntity.path = (parent.path.equals("/") ? "" : parent.path) + "/" + name + ".leboxnote";
            fileEntity.pathType = parent.pathType;
            fileEntity.accessMode = 65535;
            fileEntity.parent = parent.path;
            fileEntity.from = parent.from;
            fileEntity.prefix_neid = parent.prefix_neid;
            intent.putExtra("openFile_FileEntity", fileEntity);
            intent.putExtra("openFile_parentFile", parent);
            intent.putExtra("is_new_lenovo_box_note", true);
            mContext.startActivity(intent);
        }
    }

    /**
     * Moves the list on the server with the progress dialog shown. A 412 opens a confirmation that
     * retries with ignore_share true. Other failures show the server message. onMoveFilesFinished
     * runs after every response, with an empty list unless entries were moved.
     */
    public void moveFiles(final List<FileEntity> list, final FileEntity toFile, boolean ignore_share) {
        MoveFilesAO moveFilesAO = new MoveFilesAO(list, toFile, ignore_share, new MoveFilesAO.OnMoveFilesResult() {
            @Override
            public void onMoveFilesResult(int responseCode, List<String> successList, List<MoveOrCopyFalseFileInfo> failedList, String message) {
                dismissProgress();
                List<FileEntity> files = new ArrayList<>();
                if (responseCode == 200) {
                    // Summary toast. No failures gives plain success. Failures with no successes
                    // gives the failed count. A mix gives failed then succeeded counts, for
                    // example 1 and 3.
                    if (failedList.size() == 0) {
                        Toast.makeText(mContext, R.string.move_success, Toast.LENGTH_SHORT).show();
                    } else {
                        if(successList!=null){
                            if (successList.size() == 0) {
                                Toast.makeText(mContext, String.format(mContext.getString(R.string.count_move_failed),
                                        failedList.size()), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, String.format(mContext.getString(R.string.count_move_failed_successed),
                                        failedList.size(), successList.size()), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    for (FileEntity file : list) {
                        if (successList != null) {
                            for (int j = 0; j < successList.size(); j++) {
                                String file_path = successList.get(j);
                                // Entries are matched to successes by last path segment only. For
                                // example, "/src/a.txt" matches a success entry "/dst/a.txt".
                                if (StringUtils.extractFilename(file_path).equals(StringUtils.extractFilename(file.path))) {
                                    // For each moved entry, the local record and any EditFile are
                                    // removed. Its Favorite is set to state 2 with recentBrowse
                                    // cleared, and the entry is added to the list given to the
                                    // listener.
                                    file.delete();
                                    files.add(file);
                                    EditFile editFile = EditFile.select(file.path, file.pathType, file.neid);
                                    if (editFile != null && editFile.exists()) {
                                        editFile.delete();
                                    }
                                    Favorite favorite = Favorite.select(file.path, file.pathType, file.neid);
                                    if (favorite != null) {
                                        favorite.setState(2);
                                        favorite.recentBrowse = 0;
                                        favorite.update();
                                    }
                                }
                            }
                        }
                    }
                } else if (responseCode == 412) {
                    showMoveContinue(list, toFile, message);
                } else if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
                mListener.onMoveFilesFinished(files);
            }
        });
        showProgress();
        AsyncOperationEngine.submitOperation(moveFilesAO);
    }

    /**
     * isNoteCopy hides the progress dialog and the summary toasts, but server error messages are
     * still toasted. onCopyFilesSucceeded fires only on 200, and onCopyFilesFinished fires after
     * every response.
     */
    public void copyFiles(final List<FileEntity> list, final FileEntity toFile, final boolean isNoteCopy) {
        CopyFilesAO copyFilesAO = new CopyFilesAO(list, toFile, new CopyFilesAO.OnCopyFilesResult() {
            @Override
            public void onCopyFilesResult(int responseCode, List<String> successList, List<MoveOrCopyFalseFileInfo> failedList, String message) {
                if (!isNoteCopy) {
                    dismissProgress();
                }
                if (responseCode == 200) {
                    if (!isNoteCopy) {
                        if (failedList.size() == 0) {
                            Toast.makeText(mContext, R.string.copy_success, Toast.LENGTH_SHORT).show();
                        } else {
                            if(successList!=null){
                                if (successList.size() == 0) {
                                    Toast.makeText(mContext, String.format(mContext.getString(R.string.count_copy_failed),
                                            failedList.size()), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mContext, String.format(mContext.getString(R.string.count_copy_failed_successed),
                                            failedList.size(), successList.size()), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    }
                    mListener.onCopyFilesSucceeded();
                } else if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
                mListener.onCopyFilesFinished();
            }
        });
        if (!isNoteCopy) {
            showProgress();
        }
        AsyncOperationEngine.submitOperation(copyFilesAO);
    }

    /**
     * Regular copy, with progress and summary toasts shown.
     */
    public void copyFiles(final List<FileEntity> list, final FileEntity toFile) {
        copyFiles(list, toFile, false);
    }


    /**
     * Shows the server's 412 explanation. Continue repeats the move with ignore_share true, so the
     * server is asked to skip that check; cancel does nothing.
     */
    private void showMoveContinue(final List<FileEntity> list, final FileEntity toFile, String message) {
        DiskCustomDialog.Builder build = new DiskCustomDialog.Builder(this.mContext);
        build.setTitle(R.string.info);
        build.setMessage(message);
        build.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FileOperationHelper.this.moveFiles(list, toFile, true);
            }
        });
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        build.create().show();
    }

    /**
     * The message depends only on the first entry. If its pathType is "share_out", a warning that
     * others may be affected is shown. Otherwise a count question is shown, for example with 3 for
     * three files. Confirming starts the delete with ignoreShare false.
     */
    private void showDeleteDialog(final List<FileEntity> list) {
        DiskCustomDialog.Builder build = new DiskCustomDialog.Builder(this.mContext);
        FileEntity file = list.get(0);
        build.setTitle(this.mContext.getString(R.string.info));
        if (file.pathType.equals("share_out")) {
            build.setMessage(R.string.delete_may_effect_others);
        } else {
            build.setMessage(String.format(this.mContext.getString(R.string.file_delete_or_not), new Object[]{Integer.valueOf(list.size())}));
        }

        build.setPositiveButton(com.lm.artifex.mupdfdemo.R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FileOperationHelper.this.deleteFile(false, list);
                SentLog.set(FileOperationHelper.this.mContext.getString(R.string.category_filelist),
                        FileOperationHelper.this.mContext.getString(R.string.action_delect_picture), FileOperationHelper.this.mContext.getString(R.string.content_file));
            }
        });
        build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        build.create().show();
    }

    /**
     * Deletes on the server with progress shown. On 200 a summary toast is shown, the listener
     * gets the server-provided clean list, and local copies of deleted notes are removed. A 412
     * asks for confirmation and retries with ignoreShare true. Other failures with a message show
     * an error dialog.
     */
    private void deleteFile(boolean ignoreShare, final List<FileEntity> list) {
        DeleteFilesAO deleteFilesAO = new DeleteFilesAO(list, ignoreShare, new DeleteFilesAO.OnDeleteFilesResult() {
            @Override
            public void onDeleteFilesResult(final int responseCode, final JSONArray sList, final JSONArray fList, final String message, final ArrayList<FileEntity> clean) {
                FileOperationHelper.this.dismissProgress();
                if (responseCode == 200) {
                    if (fList.length() == 0) {
                        mInstance.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
                    } else if (sList.length() == 0) {
                        // getString with format arguments already fills the count, so the outer
                        // format call receives an already-formatted string.
                        mInstance.showToast(String.format(mContext.getString(R.string.count_delete_failed,
                                        fList.length())),
                                Toast.LENGTH_SHORT);
                    } else {
                        mInstance.showToast(String.format(mContext.getString(R.string.count_delete_failed_successed,
                                        fList.length(), sList.length())),
                                Toast.LENGTH_SHORT);
                    }

                    if (mListener != null) {
                        mListener.onFileDeleted(clean);
                    }

                    for (int i = 0; i < sList.length(); i++) {
                        JSONObject json = sList.optJSONObject(i);
                        String path = json.optString("path");
                        String fileExtension = FilePreviewUtil.getFileExtension(path);
                        // Only successfully deleted .leboxnote files have their local copy
                        // removed. Other file types keep any local copy.
                        if (CREATE_TYPE_NOTE.equals(fileExtension)) {
                            int neid = json.optInt("neid");
                            String pathType = "";
                            // pathType comes from the request entry with the same neid. The last
                            // match wins, and "" is used when none matches, which changes the
                            // local path tried.
                            for (FileEntity fileEntity : list) {
                                if (fileEntity.neid == neid) {
                                    pathType = fileEntity.pathType;
                                }
                            }
                            String localPath = Params.getInstance().getDownloadPosition(AppContext.userId)
                                    + "/" + pathType + path;
                            File leboxnote = new File(localPath);
                            if (leboxnote.exists()) {
                                leboxnote.delete();
                            }
                        }
                    }
                } else if (responseCode == 412) {
                    showDeleteContinue(list, message);
                } else if (!TextUtils.isEmpty(message)) {
                    Tools.showDiskDialog(mContext, mContext.getString(R.string.error), message);
                }
            }

            // Same confirm-and-retry pattern as showMoveContinue, but the retry calls the private
            // deleteFile with ignoreShare true.
            private void showDeleteContinue(final List<FileEntity> list, String message) {
                DiskCustomDialog.Builder build = new DiskCustomDialog.Builder(mContext);
                build.setTitle(R.string.info);
                build.setMessage(message);
                build.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FileOperationHelper.this.deleteFile(true, list);
                    }
                });
                build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                build.create().show();
            }
        });
        showProgress();
        AsyncOperationEngine.submitOperation(deleteFilesAO);
    }

    /**
     * Looks up the file's version list and opens the property dialog either way. On 200 with a
     * result array, the last element's version string loses its first character, so "v3" would
     * become "3". A JSON parse error shows a server-error toast and no dialog.
     */
    private void getFileVersion(final FileEntity file) {
        GetFileVersionAO getFileVersion = new GetFileVersionAO(file, new GetFileVersionAO.OnGetFileVersionListener() {
            @Override
            public void OnGetFileVersionResult(int statusCode, JSONObject jsonResult) {
                FileOperationHelper.this.dismissProgress();
                if (statusCode == 200 && jsonResult != null && jsonResult.has("result")) {
                    try {
                        JSONArray jsonArray = new JSONArray(jsonResult.optString("result"));
                        JSONObject json = jsonArray.getJSONObject(jsonArray.length() - 1);
                        if (json != null) {
                            file.version = json.optString("version").substring(1);
                        }
                        FileOperationHelper.this.mFilePropertyHelper.ShowFilePropertyDialog(file);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FileOperationHelper.this.mContext, FileOperationHelper.this.mContext.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    FileOperationHelper.this.mFilePropertyHelper.ShowFilePropertyDialog(file);
                }
            }
        });
        showProgress();
        AsyncOperationEngine.submitOperation(getFileVersion);
    }

    /**
     * Checks, in order: the name is not empty, is not "." or "..", contains no forbidden
     * character, and keeps the full path within 255 characters. Each failure shows its own dialog
     * and returns false. Example: parent "/a", name "b" and type "txt" give "/a/b.txt", length 8,
     * which passes.
     */
    public boolean checkfolderNameRegular(String parentPath, String newName, String createType) {
        if (StringUtils.isEmpty(newName)) {
            if ("folder".equals(createType)) {
                Tools.showDiskDialog(this.mContext, this.mContext.getString(R.string.info), this.mContext.getString(R.string.edit_dir_null));
            } else {
                Tools.showDiskDialog(this.mContext, this.mContext.getString(R.string.info), this.mContext.getString(R.string.edit_file_null));
            }
            return false;
        } else if (newName.equals(".") || newName.equals("..")) {
            Tools.showDiskDialog(this.mContext, this.mContext.getString(R.string.info), this.mContext.getString(R.string.edit_file_dir_is_point));
            return false;
        } else {
            // Both the ASCII forbidden characters and their full-width forms are rejected. For
            // example, "a/b" fails on the ASCII slash alone.
            String format = "＜＞？＂／：＼＊｜/\\:*?\"<>|";
            for (char c : newName.toCharArray()) {
                if (format.contains("" + c)) {
                    Tools.showDiskDialog(this.mContext, this.mContext.getString(R.string.info), this.mContext.getString(R.string.edit_file_dir_error));
                    return false;
                }
            }
            String newFilePath = "";
            if ("folder".equals(createType)) {
                newFilePath = parentPath + "/" + newName;
            } else if ("leboxnote".equals(createType)) {
                newFilePath = parentPath + "/" + newName + ".leboxnote";
            } else if ("txt".equals(createType)) {
                newFilePath = parentPath + "/" + newName + ".txt";
            }
            if (newFilePath.length() > 255) {
                Tools.showDiskDialog(this.mContext, this.mContext.getString(R.string.info), this.mContext.getString(R.string.transport_error_path_toolong));
                return false;
            }
            return true;
        }
    }

    /**
     * The back key can cancel the dialog, but touching outside cannot. Cancelling only hides it:
     * the request keeps running, and its later dismissProgress finds nothing showing.
     */
    private void initProgressView() {
        this.mProgress = new Dialog(this.mContext, R.style.noback_dialog);
        this.mProgress.setContentView(R.layout.loading_dialog_content_view);
        this.mProgress.setOwnerActivity(this.mContext);
        this.mProgress.setCancelable(true);
        this.mProgress.setCanceledOnTouchOutside(false);
        this.mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Guarded so repeated calls while visible do nothing.
     */
    private void showProgress() {
        if (this.mProgress != null && !this.mProgress.isShowing()) {
            this.mProgress.show();
        }
    }

    /**
     * Any exception from dismiss is swallowed, so a late callback cannot crash on a dialog that
     * can no longer be dismissed.
     */
    private void dismissProgress() {
        if (this.mProgress != null && this.mProgress.isShowing()) {
            try {
                this.mProgress.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts a new thread per call and reports nothing back, so callers cannot tell when or
     * whether deletion finished.
     */
    public static void asyncDeleteLocalFile(final File file) {
        new Thread(new Runnable() {
            public void run() {
                FileOperationHelper.deleteLocalFile(file);
            }
        }).start();
    }

    /**
     * Deletes depth-first: children go before their directory, because File.delete removes only
     * empty directories. If listFiles returns null, the directory and its contents are left in
     * place. A missing path does nothing.
     */
    public static void deleteLocalFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory() && file.listFiles() != null) {
                for (File f : file.listFiles()) {
                    FileOperationHelper.deleteLocalFile(f);
                }
                file.delete();
            }
        }
    }

    /**
     * Default request: up to 500 notices starting at offset 0.
     */
    public void getAnnouncementInfo(boolean isNeedProgress, GetAnnouncementInfoListener listener) {
        getAnnouncementInfo(500, 0, isNeedProgress, listener);
    }

    /**
     * Requests notices in "desc" order. When isNeedProgress is set, the progress dialog is shown
     * before submitting and dismissed for every status. The listener is called only on 200 and is
     * not null-checked.
     */
    public void getAnnouncementInfo(int limit, int offset, final boolean isNeedProgress, final GetAnnouncementInfoListener listener) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            GetNoticeAO getNoticeAO = new GetNoticeAO(limit, offset, "desc", new GetNoticeAO.OnGetNoticeListener() {
                @Override
                public void OnGetNoticeResult(int statusCode, List<NoticeInfo> result, int totalSize) {
                    if (isNeedProgress) {
                        FileOperationHelper.this.dismissProgress();
                    }
                    if (statusCode == 200) {
                        listener.getAnnouncementInfoSuccess(statusCode, result, totalSize);
                    }
                }
            });
            if (isNeedProgress) {
                showProgress();
            }
            AsyncOperationEngine.submitOperation(getNoticeAO);
            return;
        }
        Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
    }

    /**
     * Marks one notice viewed on the server. The listener is told only on 200, and failures are
     * silent.
     */
    public void letNoticeViewed(int noticeId, final SetNoticeisViewedListener listener) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            NoticeViewedAO noticeViewedAO = new NoticeViewedAO(noticeId, new NoticeViewedAO.OnNoticeViewedListener() {
                @Override
                public void OnNoticeViewedResult(int statusCode, JSONObject jsonResult) {
                    if (statusCode == 200) {
                        listener.onSetNoticeisVieweSucceed();
                    }
                }
            });
            AsyncOperationEngine.submitOperation(noticeViewedAO);
            return;
        }
        Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
    }

    /**
     * Receives the status code, the page of notices and the server's total count, used for paging.
     */
    public interface GetAnnouncementInfoListener {
        void getAnnouncementInfoSuccess(int statusCode, List<NoticeInfo> result, int totalSize);
    }

    /**
     * Receives one page of online collections plus the total across all pages.
     */
    public interface GetOnlineCollectionListener {
        void getOnlineCollectionSuccess(List<Favorite> list, int totalSize);
    }

    /**
     * Receives the same list that was passed to cancelOnlineCollection.
     */
    public interface OnlineCancelCollectSuccessListener {
        void onlineCancelCollectSuccess(List<Favorite> list);
    }

    public interface OnlineCollectionSuccessListener {
        void onlineCollectionSuccess();
    }

    /**
     * Permission is checked on parentFile, not on the version itself, and it must allow both
     * upload and download. On failure the server's message is preferred, then a generic
     * request-failed toast.
     */
    public void restoreOldVersion(FileEntity parentFile, String path, int neid, String rev, final RestoreOldVersionListener listener) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            if (parentFile.canUpload() && parentFile.canDownload()) {
                RestoreOldVersionsAO restoreOldVersionsAO = new RestoreOldVersionsAO(path, neid, rev, new RestoreOldVersionsAO.OnRestoreOldVersionsListener() {
                    @Override
                    public void onRestoreOldVersionsResult(int statusCode, JSONObject jsonResult) {
                        if (statusCode == 200) {
                            FileOperationHelper.this.showToast(FileOperationHelper.this.mInstance.getResources().getString(R.string.setcurrent_success));
                            if (listener != null) {
                                listener.onRestoreOldVersionSuccess();
                            }
                        } else {
                            String message = jsonResult != null ? jsonResult.optString("message") : "";
                            if (!StringUtils.isEmpty(message)) {
                                FileOperationHelper.this.showToast(message);
                            } else {
                                FileOperationHelper.this.showToast(FileOperationHelper.this.mInstance.getResources().getString(R.string.request_faile));
                            }
                        }
                    }
                });
                AsyncOperationEngine.submitOperation(restoreOldVersionsAO);
                return;
            }
            Toast.makeText(this.mContext, R.string.no_permission_restore, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the application context. A duration of 0 is Toast.LENGTH_SHORT.
     */
    private void showToast(String error) {
        Toast.makeText(this.mInstance, error, 0).show();
    }

    public interface RestoreOldVersionListener {
        void onRestoreOldVersionSuccess();
    }

    /**
     * Cancels links for all given entries in one request. On 200 the listener receives the same
     * list and is not null-checked. On failure the server's message is shown if present, else a
     * generic failure toast.
     */
    public void cancelLinkItems(final List<FileEntity> list, final CancelLinkListener listener) {
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            CancelLinkAO cancelLinkAO = new CancelLinkAO(list, new CancelLinkAO.OnCancelLinkListener() {
                public void onCancelLinkResult(int statusCode, JSONObject jsonResult) {
                    if (statusCode == 200) {
                        Toast.makeText(mContext, R.string.toast_cancel_link_succeed, Toast.LENGTH_SHORT).show();
                        listener.onCancelLinkSucceed(list);
                        return;
                    }
                    String message = jsonResult != null ? jsonResult.optString("message") : "";
                    if (!StringUtils.isEmpty(message)) {
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.toast_cancel_link_faild, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            AsyncOperationEngine.submitOperation(cancelLinkAO);
            return;
        }
        Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
    }

    public interface CancelLinkListener {
        void onCancelLinkSucceed(List<FileEntity> list);
    }

    public interface SetNoticeisViewedListener {
        void onSetNoticeisVieweSucceed();
    }

    //获取红点相关信息的回调接口
    public interface GetRedPointListener {
        /**
         * Arguments, in order: comment_retval, notice_retval and message_retval from the server
         * response.
         */
        void onGetRedPointSucceed(int comment, int notice, int dynamic);
    }

    /*
     *获取评论，公告，动态红点信息
     */
    public void getRedPoint(final GetRedPointListener listener) {
        // Skips the request and shows a network toast when offline. Otherwise the listener is
        // called only on 200, and any failure is silent.
        if (Tools.getNetStatus(this.mContext) != Tools.NET_STATUS_NONE) {
            GetRedPointAO getRedPointAO = new GetRedPointAO(new GetRedPointAO.OnGetRedPointListener() {
                @Override
                public void onGetRedPointResult(int statusCode, JSONObject result) {
                    if (statusCode == 200) {
                        // optInt returns 0 for a missing key, so an absent counter reads as zero.
                        int comment = result.optInt("comment_retval");
                        int notice = result.optInt("notice_retval");
                        int dynamic = result.optInt("message_retval");
                        listener.onGetRedPointSucceed(comment, notice, dynamic);
                    }
                }
            });
            AsyncOperationEngine.submitOperation(getRedPointAO);
            return;
        }
        Toast.makeText(this.mContext, R.string.error_net, Toast.LENGTH_LONG).show();
    }
}
