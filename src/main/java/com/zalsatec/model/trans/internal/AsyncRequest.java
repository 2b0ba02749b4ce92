/*
 * Runs one transfer task as an Android AsyncTask. The constructor stores the task, and
 * doInBackground checks the network and download permission before handing work to the subclass's
 * doExecute. onPostExecute reports success. Pause and cancel both cancel the AsyncTask, and
 * workers poll isPausedOrCancelled to learn which one happened and send the matching notification.
 * Callbacks go through the optional responseHandler, and reportTransState logs speed statistics
 * for the span since mStartTime.
 */
package com.zalsatec.model.trans.internal;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.SentLog;
import com.zalsatec.util.http.BoxClient;
import com.torlazo.zalsatec.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.impl.client.AbstractHttpClient;

public abstract class AsyncRequest extends AsyncTask<Void, Void, Boolean> {
    protected static final String TAG = "LenovoBox";
    public static final int BUFFER_SIZE = 8192;
    public static final int MINI_DOWNLOAD_PROGRESS_INTERVAL = 32;
    public static final int MINI_UPLOAD_PROGRESS_INTERVAL = 8;
    public static final int REPORT_INTERVAL = 60000;
    /**
     * Only pause sets this flag; together with isCancelled it tells a pause apart from a plain
     * cancel.
     */
    private final AtomicBoolean mPasued = new AtomicBoolean(false);
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected final AbstractHttpClient client = BoxClient.getHttpClient();

    protected TransmissionService service;
    protected final com.zalsatec.model.trans.TaskInfo task;
    protected final IResponseHandler responseHandler;
    protected long mStartTime;
    protected long mEndTime;
    protected long mStartPos;

    public AsyncRequest(TransmissionService service, com.zalsatec.model.trans.TaskInfo task,
                        IResponseHandler handler) {
        super();
        this.service = service;
        this.task = task;
        responseHandler = handler;
        // Sub-tasks skip storage here. A top-level task already stored under the same id,
        // direction and uid is reset to position 0 and STATE_NEW with a fresh time; an unknown one
        // is inserted.
        if (!task.isSubTask) {
            com.zalsatec.model.trans.TaskInfo origin = com.zalsatec.model.trans.TaskInfo.select(task.id, task.direction, task.uid);
            if (origin != null) {
                task.position = 0;
                task.state = TaskInfo.State.STATE_NEW;
                task.time = System.currentTimeMillis();
                task.update();
            } else {
                task.insert();
            }
        }
    }

    public com.zalsatec.model.trans.TaskInfo getTask() {
        return task;
    }

    protected abstract boolean doExecute();

    @Override
    protected final Boolean doInBackground(Void... params) {
        if (!service.isNetworkAvailable()) {
            task.error = service.getString(R.string.transport_error_network);
            sendFailureNotification();
            return false;
        }

        // Because this method is final, this check runs for uploads as well as downloads.
        if (!service.canDownload()) {
            task.error = service.getString(R.string.transport_error_wifi_only);
            sendFailureNotification();
            return false;
        }
        return doExecute();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // A false result sends nothing here, since failure paths notify for themselves. AsyncTask
        // calls onCancelled instead of this method for a paused or cancelled task.
        if (result) {
            sendFinishNotification();
        }
    }

    /**
     * Each call that returns true sends a pause or cancel notification. Statistics are reported
     * only once per started span, because mStartTime is zeroed afterwards.
     */
    public final boolean isPausedOrCancelled() {
        boolean result = mPasued.get() || isCancelled();
        if (result) {
            if (isPaused()) {
                sendPauseNotification();
            } else
                sendCancelNotification();

            // 传输状态统计
            if (mStartTime > 0) {
                reportTransState(0, "");
                mStartTime = 0;
            }
        }
        return result;
    }

    /**
     * The flag is set before cancelling so that a worker seeing the cancellation reports a pause.
     * cancel(true) may also interrupt the running worker thread.
     */
    public void pause() {
        mPasued.set(true);
        cancel(true);
    }

    public void cancel() {
        cancel(true);
    }

    public final boolean isPaused() {
        return mPasued.get();
    }

    /**
     * Notifies that the request is waiting.
     */
    protected void sendWaitNotification() {
        if (responseHandler != null) responseHandler.onWait(this);
    }

    protected void sendStartNotification() {
        if (responseHandler != null) responseHandler.onStart(this);
    }

    protected void sendFailureNotification() {
        if (responseHandler != null) responseHandler.onFailure(this);
        // 传输状态统计
        if (mStartTime > 0) {
            reportTransState(1, task.error);
            mStartTime = 0;
        }

    }

    protected void sendProgressNotification() {
        if (responseHandler != null) responseHandler.onProgress(this);
    }

    protected void sendPauseNotification() {
        if (responseHandler != null) responseHandler.onPause(this);
    }

    protected void sendCancelNotification() {
        if (responseHandler != null) responseHandler.onCancel(this);

    }

    protected void sendFinishNotification() {
        if (responseHandler != null) responseHandler.onFinish(this);
    }

    public final static AsyncRequest build(TransmissionService service,
                                           com.zalsatec.model.trans.TaskInfo task, IResponseHandler handler) {
        AsyncRequest rs = null;
        // The direction string is compared with the enum names D and U. Any other value throws,
        // and the chosen constructor stores the task.
        if (task.direction.equals(com.zalsatec.model.trans.TaskInfo.Direction.D.name())) {
            rs = new com.zalsatec.model.trans.internal.AsyncDownloadFileRequest1(service, task, handler);

        } else if (task.direction.equals(com.zalsatec.model.trans.TaskInfo.Direction.U.name())) {
            rs = new com.zalsatec.model.trans.internal.AsyncUploadRequest(service, task, handler);
        } else {
            throw new IllegalArgumentException();
        }

        return rs;
    }

    /**
     * 传输状态细分统计
     *
     * @param state: 0: cancel or pause
     * @param failName
     */
    protected void reportTransState(int state, String failName) {
        mEndTime = System.currentTimeMillis();
        // The added 1 keeps the divisor above zero. For example, a position advance of 2,000,000
        // over 999 ms gives usetime 1000 and speed 2,000,000 per second.
        long usetime = mEndTime - mStartTime + 1;
        // Start time and start position are moved forward so a later report measures only the
        // following span.
        mStartTime = System.currentTimeMillis();
        long completeSize = task.position - mStartPos;
        long speed = completeSize * 1000 / usetime;
        mStartPos = task.position;
        String path;
        String name;
        if (task.direction.equals(TaskInfo.Direction.D.name())) {
            path = task.remote_path;
            if (state > 0) {
                name = "er_dl";
            } else {
                name = "dl";
            }
        } else {
            // The upload path joins remote_path with the part of local_path from its last '/'
            // onward, i.e. the file name with its slash.
            path = task.remote_path + task.local_path.substring(task.local_path.lastIndexOf("/"));
            if (state > 0) {
                name = "er_ul";
            } else {
                name = "ul4m";
            }
        }
        // A state above 0 selects the error event names er_dl or er_ul; state 0 selects dl or
        // ul4m.
        SentLog.reportTransport(name, path, task.length, speed, state, failName);
    }
}
