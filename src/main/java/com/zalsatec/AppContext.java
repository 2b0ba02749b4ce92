/*
 * Holds process-wide state for the app and the entry points that other code calls through
 * getInstance(). onCreate runs the setup steps in order: the SDK, the crash handler, the
 * singleton, parameters, the URI helper, the workspace directory, the transfer manager, the device
 * ID and the notification service. Push registration goes to both the push SDK and the server; the
 * server call is an async operation queued on AsyncOperationEngine. The upload and download
 * helpers build a TaskInfo from a file model and pass it to TransmissionManager. The toast helpers
 * remember the last toast so that it can be cancelled.
 */
package com.zalsatec;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.gstar.android.GstarSDK;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.RegisterPushAO;
import com.zalsatec.async.operation.remote.UnRegisterPushAO;
import com.zalsatec.model.EditFile;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TransmissionManager;
import com.zalsatec.util.DynamicURI;
import com.zalsatec.util.Logger;

import com.zalsatec.util.Storage;
import com.zalsatec.util.http.BoxClient;
import com.zalsatec.util.tools.Params;
import com.zalsatec.util.tools.Tools;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

public class AppContext extends Application {
    public static final String TAG = "LenovoBox";
    /**
     * Set in onCreate, so getInstance() returns null until the Application has been created.
     */
    private static AppContext instance;
    public static final int MENU_STATE_OPEN = 1;
    public static final int MENU_STATE_CLOSE = 0;
    public static final int DURATION_TIME = 500;

    /* 排序、查询、移动请求码标识 */
    public static final int REQUEST_SORT = 1;
    /**
     * Request codes are odd and each result code is one higher, so REQUEST_MOVE 5 pairs with
     * RESULT_MOVE 6. REQUEST_SHARE 9 has no matching result code here.
     */
    public static final int REQUEST_SEARCH = 3;
    public static final int REQUEST_MOVE = 5;
    public static final int REQUEST_COPY = 7;

    public static final int REQUEST_SHARE = 9;

    /* 排序、查询、移动返回码标识 */
    public static final int RESULT_SORT = 2;
    public static final int RESULT_SEARCH = 4;
    public static final int RESULT_MOVE = 6;
    public static final int RESULT_COPY = 8;

    /**
     * 0x55 is 85 and 0x88 is 136, well outside the 1–9 request/result range, so these item-level
     * results cannot collide with those codes.
     */
    public static final int RESULT_ITEM_MOVE = 0x55;
    public static final int RESULT_ITEM_COPY = 0x88;

    /**
     * Static and shared by every caller. It starts empty and is not set in this class, yet it
     * feeds each task's uid, the download-position lookup and unRegisterPush.
     */
    public static String userId = "";
    public static String accountId = "";

    private Params mParams = Params.getInstance();

    private String imei;
    private Toast mToast;

    private NotificationManager mNotificationManager = null;

    public static final AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        GstarSDK.getInstance(this, mcKey.getMcKey());
        // new CrashHandler() is evaluated before setDefaultUncaughtExceptionHandler runs, so its
        // field captures the previous default handler. Constructing it after this call would make
        // it capture itself.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        // Assigned only after the SDK and crash handler are set up. showToast uses this field as
        // its Context, so toasts depend on onCreate having run.
        instance = this;

        // 初始化
        mParams.init(this);
        DynamicURI.getInstance().init(this);
        // Makes sure the app workspace directory exists before transfers can write into it.
        Tools.checkDir(Storage.getAppWorkspace().getAbsolutePath());
        // Called only for its side effect of creating the transfer manager singleton early.
        // cancelTask, pauseTask and addTask later check its isInitialized().
        TransmissionManager.getInstance();

        // Read once and cached, then sent to the server on every push register and unregister.
        imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Registers uid with the push SDK, then queues a server-side registration. The server result
     * is only logged through the listener, and a failure is not retried here.
     */
    public void registerPush(String uid) {
        XGPushManager.registerPush(getApplicationContext(), uid);
        Logger.e(TAG, "注册信鸽推送服务");

        RegisterPushAO rejisterPush = new RegisterPushAO(uid, BoxClient.getUserAgent(this),
                imei, new RegisterPushAO.OnRejisterListener() {
                    @Override
                    public void onRejisterFinished(int errorCode) {
                        Logger.e(TAG, "服务端推送注册结果码 : " + errorCode);
                    }
                });
        // RegisterPushAO is routed by its own needAccessNet(). If the engine already holds an
        // equal operation or its queue is full, the submit is dropped.
        AsyncOperationEngine.submitOperation(rejisterPush);
        Logger.e(TAG, "注册服务器推送");
    }

    public void unRegisterPush() {
        XGPushManager.unregisterPush(getApplicationContext());
        Logger.e(TAG, "反注册信鸽推送服务");

        // Uses the static userId, not a parameter, so this must run before userId is cleared or
        // changed.
        UnRegisterPushAO unRejisterPush = new UnRegisterPushAO(userId, imei,
                new UnRegisterPushAO.OnUnregisterListener() {
                    @Override
                    public void onUnregisterFinished(int errorCode) {
                        Logger.e(TAG, "服务端推送反注册结果码 : " + errorCode);
                    }
                });
        AsyncOperationEngine.submitOperation(unRejisterPush);

        // Clears every notification this app has posted, so none remain on screen after logout.
        cancelAllNotification();
        Logger.e(TAG, "反注册服务器推送");
    }

    public void cancelAllNotification() {
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    /**
     * 上传在线编辑文件
     */
    public void uploadEditFile(EditFile editModel) {
        TaskInfo task = new TaskInfo();
        // The id and local path are the same string: download position, a slash, then pathType and
        // path. For example, "/sdcard/box" with pathType "ent" and path "/docs/a.txt" gives
        // "/sdcard/box/ent/docs/a.txt".
        task.id = mParams.getDownloadPosition(userId) + "/"
                + editModel.pathType + editModel.path;
        task.direction = TaskInfo.Direction.U.toString();
        task.local_path = mParams.getDownloadPosition(userId) + "/"
                + editModel.pathType + editModel.path;
        // For edited files the upload target is parent_url, whereas uploadFile uses
        // fileInfo.parent.
        task.remote_path = editModel.parent_url;
        task.state = TaskInfo.State.STATE_NEW;
        task.time = System.currentTimeMillis();
        task.uid = userId;
        task.path_type = editModel.pathType;
        task.from = editModel.from;
        task.prefix_neid = editModel.prefix_neid;
        task.hash = editModel.hash;
        task.isOnlineTask = 1;

        addTask(task);
    }

    /**
     * 上传文件
     */
    public void uploadFile(FileEntity fileInfo) {
        TaskInfo task = new TaskInfo();
        // Builds the same id/local_path scheme as uploadEditFile. No length or rev is set for
        // uploads.
        task.id = mParams.getDownloadPosition(userId) + "/"
                + fileInfo.pathType + fileInfo.path;
        task.direction = TaskInfo.Direction.U.toString();
        task.local_path = mParams.getDownloadPosition(userId) + "/"
                + fileInfo.pathType + fileInfo.path;
        task.remote_path = fileInfo.parent;
        task.state = TaskInfo.State.STATE_NEW;
        task.time = System.currentTimeMillis();
        task.uid = userId;
        task.path_type = fileInfo.pathType;
        task.from = fileInfo.from;
        task.prefix_neid = fileInfo.prefix_neid;
        task.hash = fileInfo.hash;
        task.isOnlineTask = 1;

        addTask(task);
    }

    /**
     * 下载文件
     */
    public void downloadFile(FileEntity fileInfo) {
        TaskInfo task = new TaskInfo();
        // A download is keyed by its remote path, so the id and remote_path are the same value.
        task.id = fileInfo.path;
        task.direction = TaskInfo.Direction.D.name();
        task.remote_path = fileInfo.path;
        task.rev = fileInfo.rev;
        task.length = fileInfo.bytes;
        task.state = TaskInfo.State.STATE_NEW;
        task.uid = userId;
        task.path_type = fileInfo.pathType;
        task.neid = fileInfo.neid;
        task.from = fileInfo.from;
        task.prefix_neid = fileInfo.prefix_neid;
        task.hash = fileInfo.hash;
        task.isOnlineTask = 1;
        // Directories are marked as folder tasks; isFolderTask is otherwise left at TaskInfo's
        // default.
        if (fileInfo.isDir) {
            task.isFolderTask = 1;
        }
        addTask(task);
    }

    public void cancelTask(TaskInfo task) {
        // When the transfer manager is not initialized, the call does nothing and reports nothing.
        if (TransmissionManager.getInstance().isInitialized()) {
            TransmissionManager.getInstance().cancelTask(task);
        }
    }

    public void pauseTask(TaskInfo task) {
        if (TransmissionManager.getInstance().isInitialized()) {
            TransmissionManager.getInstance().pauseTask(task);
        }
    }

    /** 添加任务 **/
    public void addTask(TaskInfo task) {
        // If the transfer manager is not yet initialized, the task is dropped silently and no
        // error reaches the caller.
        if (TransmissionManager.getInstance().isInitialized()) {
            // TransmissionManager.addTask takes a list, so the single task is wrapped in a
            // one-element list.
            ArrayList<TaskInfo> tasks = new ArrayList<TaskInfo>();
            tasks.add(task);
            TransmissionManager.getInstance().addTask(tasks);
        }
    }

    /* 弹出系统提示 */
    public void showToast(CharSequence msg, int duration) {
        // Replaces mToast, so cancelToast only cancels the most recent toast.
        mToast = Toast.makeText(instance, msg, duration);
        mToast.show();
    }

    public void showToast(int resId, int duration) {
        mToast = Toast.makeText(instance, resId, duration);
        mToast.show();
    }

    /* 取消系统提示 */
    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    static class CrashHandler implements Thread.UncaughtExceptionHandler {
        public static final String TAG = "CrashHandler";
        /**
         * Captured when the handler is constructed, which happens on the thread running onCreate.
         */
        private Thread mMainThread = Looper.getMainLooper().getThread();
        private Thread.UncaughtExceptionHandler mDefaultExceptionHandler = Thread
                .getDefaultUncaughtExceptionHandler();

        public CrashHandler() {
        }

        /*
         * 当UncaughtException发生时会转入该函数来处理
         */
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Logger.e(TAG, ex.getMessage(), ex);
            // Only exceptions on the main thread are passed on to the previous handler. Exceptions
            // on other threads are only logged.
            if (mMainThread == thread) {
                mDefaultExceptionHandler.uncaughtException(thread, ex);
            }
        }
    }
}
