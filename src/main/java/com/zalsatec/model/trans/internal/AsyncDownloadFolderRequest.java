/*
 * Expands a remote folder into one sub-task per downloadable child and hands each sub-task to the
 * service. doExecute resets state and asks GetDirInfoAO for the folder size. Its callback starts
 * paging metadata with RetrieveMetadataAO in pages of LIMIT entries, offset by mContentSize. Each
 * page callback either requests the next page or, once all children are listed, calls download. A
 * failed status or an empty folder marks the task as a null task and sends the finish
 * notification. Pause and cancel reach every sub-request created so far.
 */
package com.zalsatec.model.trans.internal;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.GetDirInfoAO;
import com.zalsatec.async.operation.remote.RetrieveMetadataAO;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AsyncDownloadFolderRequest extends AsyncRequest {
    /**
     * Number of entries asked for in each metadata page.
     */
    private static int LIMIT = 200;
    /**
     * Sum of the contentSize values from the pages so far, used as the offset of the next page;
     * mTotalSize is the total the server reports.
     */
    private int mContentSize = 0;
    private int mTotalSize = 0;
    private ArrayList<FileEntity> mSubFilesList;
    /**
     * Requests returned by the service for each child, kept so pause and cancel can reach them.
     */
    private ArrayList<AsyncRequest> mSubRequests;

    public AsyncDownloadFolderRequest(TransmissionService service, TaskInfo task, IResponseHandler handler) {
        super(service, task, handler);
        if (!task.isSubTask) {
            this.sendWaitNotification();
        }
    }

    @Override
    protected boolean doExecute() {
        init();
        return false;
    }

    private void init() {
        this.mContentSize = 0;
        this.mTotalSize = 0;
        this.mSubFilesList = new ArrayList<FileEntity>();
        this.mSubRequests = new ArrayList<AsyncRequest>();
        // Clearing the sub-task list and recreating the lists lets a re-run build them from
        // scratch instead of adding duplicates.
        this.task.subTasks.clear();

        // Local mirror at download directory / path_type / remote_path.
        File mParentFolder = new File(this.service.getDownloadDirectory(), this.task.path_type + "/" + this.task.remote_path);
        mParentFolder.mkdirs();

        this.initFolderSize();
    }

    private void initFolderSize() {
        FileEntity file = FileEntity.fromTaskInfo(this.task);
        GetDirInfoAO getDirInfoAO = new GetDirInfoAO(file, new GetDirInfoAO.OnGetDirInfoListener() {
            @Override
            public void OnGetDirInfoResult(int statusCode, JSONObject data) {
                if (statusCode == 200) {
                    // The size arrives as text, with "0 KB" when absent, and Utils.size2long turns
                    // it into the byte length.
                    String size = data.optString("size", "0 KB");
                    long length = Utils.size2long(size);
                    AsyncDownloadFolderRequest.this.task.length = length;
                    AsyncDownloadFolderRequest.this.initDownloadList();
                } else {
                    AsyncDownloadFolderRequest.this.task.isNullTask = true;
                    AsyncDownloadFolderRequest.this.sendFinishNotification();
                }
            }
        });
        AsyncOperationEngine.submitOperation(getDirInfoAO);
    }

    private void initDownloadList() {
        String sort = com.zalsatec.util.tools.Params.getInstance().getSort(AppContext.userId);
        String orderBy = com.zalsatec.util.tools.Params.getInstance().getOrderBy(AppContext.userId);
        RetrieveMetadataAO.OnRetrieveMetadataResult listener = new RetrieveMetadataAO.OnRetrieveMetadataResult() {
            @Override
            public void onRetrieveMetadataResult(int statusCode, List<FileEntity> data) {
                // Checked in the callback because paging runs asynchronously and the task may have
                // been paused or cancelled in the meantime.
                if (isPausedOrCancelled()) {
                    return;
                }

                if (statusCode != 200) {
                    AsyncDownloadFolderRequest.this.task.isNullTask = true;
                    AsyncDownloadFolderRequest.this.sendFinishNotification();
                    return;
                }
                if (data == null || data.size() == 0) {
                    AsyncDownloadFolderRequest.this.task.isNullTask = true;
                    AsyncDownloadFolderRequest.this.sendFinishNotification();
                    return;
                }

                // first entry is the folder itself, the rest are its children
                FileEntity folder = data.get(0);
                List<FileEntity> subFiles = data.subList(1, data.size());
                // Only a first page with no children counts as an empty folder; on later pages
                // mContentSize is already positive, so this test is skipped.
                if (AsyncDownloadFolderRequest.this.mContentSize == 0 && subFiles.size() == 0) {
                    AsyncDownloadFolderRequest.this.task.isNullTask = true;
                    AsyncDownloadFolderRequest.this.sendFinishNotification();
                    return;
                }

                AsyncDownloadFolderRequest.this.mSubFilesList.addAll(subFiles);
                AsyncDownloadFolderRequest.this.mContentSize += folder.contentSize;
                AsyncDownloadFolderRequest.this.mTotalSize = folder.totalSize;
                // keep paging until all children have been listed
                if (AsyncDownloadFolderRequest.this.mContentSize < AsyncDownloadFolderRequest.this.mTotalSize) {
                    AsyncDownloadFolderRequest.this.initDownloadList();
                } else {
                    AsyncDownloadFolderRequest.this.download();
                }
            }
        };
        // Sent before every page request, including later pages, and only for top-level tasks.
        if (!this.task.isSubTask) {
            this.sendStartNotification();
        }
        RetrieveMetadataAO retrieveMetadataAO = new RetrieveMetadataAO(this.task.remote_path, this.task.path_type, mContentSize, LIMIT, sort, orderBy, false, false, listener);
        AsyncOperationEngine.submitOperation(retrieveMetadataAO);
    }

    /**
     * Each child that canDownload becomes a new STATE_NEW sub-task copied from the listing.
     * Directories get their local folder created and isFolderTask set to 1, and they are submitted
     * like files.
     */
    private void download() {
        if (isPausedOrCancelled()) {
            return;
        }

        for (FileEntity file : mSubFilesList) {
            if (!file.canDownload()) {
                continue;
            }

            TaskInfo entry = new TaskInfo();
            if (file.isDir) {
                File folder = new File(service.getDownloadDirectory(), task.path_type + "/" + file.path);
                folder.mkdirs();
                entry.isFolderTask = 1;
            }
            entry.id = file.path;
            entry.direction = TaskInfo.Direction.D.name();
            entry.remote_path = file.path;
            entry.rev = file.rev;

            entry.length = file.bytes;
            entry.state = TaskInfo.State.STATE_NEW;
            entry.uid = AppContext.userId;
            entry.path_type = file.pathType;
            entry.neid = file.neid;
            entry.from = file.from;
            entry.prefix_neid = file.prefix_neid;
            entry.hash = file.hash;
            entry.isSubTask = true;
            // rootTask always points at the top-level task: a direct child gets this task, and
            // deeper children inherit this task's rootTask.
            if (task.rootTask == null) {
                entry.rootTask = task;
            } else {
                entry.rootTask = this.task.rootTask;
            }
            task.subTasks.add(entry);

            mSubRequests.add(this.service.addSubTask(entry));
        }
    }

    @Override
    public void pause() {
        // mSubRequests is still null if doExecute has not run yet, hence the check before
        // forwarding.
        super.pause();
        this.sendPauseNotification();
        if (mSubRequests != null) {
            for (AsyncRequest request : mSubRequests) {
                request.pause();
            }
        }
    }

    @Override
    public void cancel() {
        // Cancels this request, sends the notification, then cancels each child created so far.
        super.cancel();
        this.sendCancelNotification();
        if (mSubRequests != null) {
            for (AsyncRequest request : mSubRequests) {
                request.cancel();
            }
        }
    }
}
