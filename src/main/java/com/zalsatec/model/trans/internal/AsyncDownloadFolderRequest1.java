/*
 * Downloads a remote folder by listing it and turning each downloadable entry into a child
 * download request. doExecute starts a chain of asynchronous operations. A directory-info lookup
 * sets the folder's total length, and the listing is then fetched in pages of LIMIT entries until
 * the summed content size reaches the reported total. After that, each entry becomes a child
 * TaskInfo registered through the service. Children report back through onProgress, onFail and
 * onFinish. A nested folder forwards these calls to its parent, while the top-level folder sends
 * notifications. The folder completes once every child's task is completed or recorded as failed.
 */
package com.zalsatec.model.trans.internal;

import android.util.Log;

import com.zalsatec.AppContext;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.GetDirInfoAO;
import com.zalsatec.async.operation.remote.RetrieveMetadataAO;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AsyncDownloadFolderRequest1 extends AsyncDownloadRequest1 {

    /**
     * Listing entries gathered across all pages; download() turns them into child tasks only after
     * the last page arrives.
     */
    private ArrayList<FileEntity> mSubFilesList;
    /**
     * Child requests created in download(). onFinish checks their task states, and pause and
     * cancel are passed on to each of them. This stays null until init runs.
     */
    private ArrayList<AsyncRequest> mSubRequests;
    /**
     * Synchronized because failures arrive from child callbacks. onFinish treats any task in this
     * list as finished.
     */
    private final List<TaskInfo> mFailedTasks = Collections.synchronizedList(new ArrayList<TaskInfo>());
    /**
     * Running offset into the listing: the sum of the contentSize reported by each page so far,
     * also sent as the start offset of the next page request.
     */
    private int mContentSize = 0;
    /**
     * Total reported by the most recent page; paging stops once mContentSize reaches it.
     */
    private int mTotalSize = 0;
    private static int LIMIT = 200;

    public AsyncDownloadFolderRequest1(TransmissionService service, TaskInfo task, IResponseHandler handler, AsyncDownloadFolderRequest1 parentRequest) {
        super(service, task, handler);
        this.setParentRequest(parentRequest);
        // onWait runs at construction, so a top-level folder announces its waiting state as soon
        // as it is created.
        this.onWait(task);
    }

    public AsyncDownloadFolderRequest1(TransmissionService service, TaskInfo task, IResponseHandler handler) {
        this(service, task, handler, null);
    }

    @Override
    protected void onWait(TaskInfo task) {
        if (!mIsSubRequest) {
            Log.e("progress", "onWait:" + this.task.id + " from:" + task.id);
            sendWaitNotification();
        }
    }

    @Override
    protected void onStart(TaskInfo task) {
        if (!mIsSubRequest) {
            Log.e("progress", "onStart:" + this.task.id + " from:" + task.id);
            sendStartNotification();
        }
    }

    @Override
    protected void onProgress(TaskInfo task, long length) {
        // Locked because children may report from different threads. The length is added at every
        // level: a 4096-byte chunk in a nested folder adds 4096 to the nested folder's position
        // and 4096 to each ancestor above it.
        synchronized (this) {
            this.task.position += length;
            if (mIsSubRequest) {
                mParentRequest.onProgress(this.task, length);
            } else {
                sendProgressNotification();
            }
        }
    }

    /**
     * Skipped bytes count toward position, and the failed task counts as done, so the folder
     * finishes when its last sub-request ends, failed or not. A nested folder passes the original
     * failed task upward.
     */
    @Override
    protected void onFail(TaskInfo task, long skippedLength) {
        synchronized (this) {
            Log.e("progress", "onFail:" + this.task.id + "from task:" + task.id);
            this.task.position += skippedLength;
            mFailedTasks.add(task);
            if (mIsSubRequest) {
                mParentRequest.onFail(task, skippedLength);
            } else {
                Log.e("progress", "onProgress by onFail:" + this.task.id);
                sendProgressNotification();
            }
            // Passing the failed task lets the completion check run again now that the task is in
            // mFailedTasks.
            onFinish(task);
        }
    }

    /**
     * Completes only when every sub-request's task is in state 16 or has failed. Each finishing child calls back
     * here and repeats the check. With no sub-requests, as after a failed or empty listing, it
     * finishes at once.
     */
    @Override
    protected void onFinish(TaskInfo task) {
        // With three children, two completed and one in mFailedTasks, the loop passes and the
        // folder completes. If any child is still running, the method returns and waits for a
        // later callback.
        for (AsyncRequest req : mSubRequests) {
            if (req.task.state != TaskInfo.State.STATE_COMPLETED && !mFailedTasks.contains(req.task)) {
                return;
            }
        }
        this.task.state = TaskInfo.State.STATE_COMPLETED;
        // The completion time is the current Unix time in seconds, formatted by
        // Tools.timeStamp2Date.
        this.task.completedTime = Tools.timeStamp2Date(String.valueOf(System.currentTimeMillis() / 1000), "");
        if (mIsSubRequest) {
            mParentRequest.onFinish(this.task);
        } else {
            Log.e("progress", "onFinish:" + this.task.id);
            sendFinishNotification();
        }
    }

    @Override
    protected boolean doExecute() {
        // Returns false at once while the listing and child downloads proceed in asynchronous
        // callbacks that end in onFinish.
        init();
        return false;
    }

    private void init() {
        mSubFilesList = new ArrayList<FileEntity>();
        mSubRequests = new ArrayList<AsyncRequest>();
        // Clearing subTasks lets a restarted request rebuild the child list without duplicates.
        task.subTasks.clear();
        // The local folder is created up front, so even an empty remote folder leaves a local
        // directory.
        File file = new File(service.getDownloadDirectory(), task.path_type + "/" + task.remote_path);
        file.mkdirs();
        initFolderSize();
    }

    private void initFolderSize() {
        FileEntity file = FileEntity.fromTaskInfo(task);
        GetDirInfoAO getDirInfoAo = new GetDirInfoAO(file, new GetDirInfoAO.OnGetDirInfoListener() {
            @Override
            public void OnGetDirInfoResult(int code, JSONObject result) {
                if (code == 200) {
                    // A missing size field defaults to "0 KB". The readable size is converted to
                    // bytes and becomes the folder's length.
                    String size = result.optString("size", "0 KB");
                    long length = Utils.size2long(size);
                    AsyncDownloadFolderRequest1.this.task.length = length;
                    initDownloadList();
                } else {
                    // Any non-200 code marks the folder as empty and finishes it. mSubRequests is
                    // still empty here, so onFinish completes at once.
                    AsyncDownloadFolderRequest1.this.task.isNullTask = true;
                    AsyncDownloadFolderRequest1.this.onFinish(AsyncDownloadFolderRequest1.this.task);
                }
            }
        });
        AsyncOperationEngine.submitOperation(getDirInfoAo);
    }

    private void initDownloadList() {
        String sort = Params.getInstance().getSort(AppContext.userId);
        String orderBy = Params.getInstance().getOrderBy(AppContext.userId);

        RetrieveMetadataAO.OnRetrieveMetadataResult listener = new RetrieveMetadataAO.OnRetrieveMetadataResult() {

            @Override
            public void onRetrieveMetadataResult(int code, List<FileEntity> list) {
                // A reply arriving after pause or cancel is dropped, so no further pages or
                // children start.
                if (isPausedOrCancelled()) {
                    return;
                }
                if (code != 200) {
                    AsyncDownloadFolderRequest1.this.task.isNullTask = true;
                    AsyncDownloadFolderRequest1.this.onFinish(AsyncDownloadFolderRequest1.this.task);
                } else if (list == null || list.size() == 0) {
                    AsyncDownloadFolderRequest1.this.task.isNullTask = true;
                    AsyncDownloadFolderRequest1.this.onFinish(AsyncDownloadFolderRequest1.this.task);
                } else {
                    // The first entry describes the folder itself and carries this page's
                    // contentSize and the folder's totalSize; the remaining entries are its
                    // children.
                    FileEntity currentFolder = list.get(0);
                    List<FileEntity> subList = list.subList(1, list.size());
                    // Only a first page (mContentSize still 0) with no children counts as empty.
                    // An empty later page falls through to the size check.
                    if (mContentSize == 0 && subList.size() == 0) {
                        AsyncDownloadFolderRequest1.this.task.isNullTask = true;
                        AsyncDownloadFolderRequest1.this.onFinish(AsyncDownloadFolderRequest1.this.task);
                        return;
                    }
                    mSubFilesList.addAll(subList);
                    // If each page reports its entry count as contentSize, then with totalSize 450
                    // and LIMIT 200 the offset goes 200, 400, 450, and the third page leads to
                    // download().
                    mContentSize += currentFolder.contentSize;
                    mTotalSize = currentFolder.totalSize;
                    // keep paging until the whole folder listing has been fetched
                    if (mContentSize < mTotalSize) {
                        initDownloadList();
                    } else {
                        download();
                    }
                }
            }
        };

        // onStart runs for every page request, so the top-level folder sends a start notification
        // once per page.
        onStart(this.task);
        // Asks for up to LIMIT entries starting at offset mContentSize, in the user's saved sort
        // field and order.
        RetrieveMetadataAO retrieveMetadataAo = new RetrieveMetadataAO(task.remote_path, task.path_type, mContentSize, LIMIT, sort, orderBy, false, false, listener);
        AsyncOperationEngine.submitOperation(retrieveMetadataAo);
    }

    private void download() {
        if (isPausedOrCancelled()) {
            return;
        }
        File downloadDirectory = service.getDownloadDirectory();
        for (FileEntity file : mSubFilesList) {
            if (file.canDownload()) {
                // An entry whose path resolves outside the download directory, for example through
                // ".." segments, gets no child task.
                if (!isWithin(downloadDirectory, new File(downloadDirectory, task.path_type + "/" + file.path))) {
                    continue;
                }
                TaskInfo subTask = new TaskInfo();
                //如果目录有多层,需要在本地建立相应的文件夹
                if (file.isDir) {
                    File mFile = new File(service.getDownloadDirectory(), task.path_type + "/" + file.path);
                    mFile.mkdirs();
                    subTask.isFolderTask = 1;
                }
                // The remote path also serves as the child's id.
                subTask.id = file.path;
                subTask.direction = TaskInfo.Direction.D.name();
                subTask.remote_path = file.path;
                subTask.rev = file.rev;
                subTask.length = file.bytes;
                subTask.state = TaskInfo.State.STATE_NEW;
                subTask.uid = AppContext.userId;
                subTask.path_type = file.pathType;
                subTask.neid = file.neid;
                subTask.from = file.from;
                subTask.prefix_neid = file.prefix_neid;
                subTask.hash = file.hash;
                subTask.isSubTask = true;
                // Every descendant points at the top-level folder's task rather than its direct
                // parent. This lets file requests add their bytes straight to the root task's
                // position.
                if (task.rootTask == null) {
                    subTask.rootTask = this.task;
                } else {
                    subTask.rootTask = this.task.rootTask;
                }
                task.subTasks.add(subTask);
                // The returned request is kept so that onFinish, pause and cancel can reach it.
                mSubRequests.add(service.addSubTask(subTask, this));
            }
        }
        // If every entry was skipped, no child would ever call back, so the folder finishes here.
        if (mSubRequests.isEmpty()) {
            onFinish(this.task);
        }

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * keeps a sibling such as /data/dl2 from matching the base /data/dl. An IOException counts as
     * outside.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void pause() {
        super.pause();
        sendPauseNotification();
        // Null before init has run, when no children exist yet.
        if (mSubRequests != null) {
            for (AsyncRequest request : mSubRequests) {
                request.pause();
            }
        }

    }

    @Override
    public void cancel() {
        super.cancel();
        sendCancelNotification();
        if (mSubRequests != null) {
            for (AsyncRequest request : mSubRequests) {
                request.cancel();
            }
        }
    }
}
