/*
 * A bound Android service that runs upload and download transfer tasks on two worker pools, keeps
 * the running top-level requests in a map keyed by task id, and reports to remote listeners and a
 * status-bar notification. onCreate builds two handler threads, the binder, both executors and a
 * connectivity receiver, then resets persisted tasks that were working or waiting to paused.
 * Requests enter through addTask and leave through pauseTask, cancelTask, removeTask or
 * pauseAllTask, all under mRequestMapLock. onDestroy pauses every tracked request, shuts both
 * pools down and quits the handler threads.
 */
package com.zalsatec.model.trans.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.controller.activity.MainActivity;
import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.Storage;
import com.zalsatec.util.tools.Params;
import com.torlazo.zalsatec.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TransmissionService extends Service {
    static final String TAG = "LenovoBox";

    /**
     * One fixed id is shared by both publishNotification variants and cancelNotification, so each
     * new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_TRANSMISSION = 65535;
    /**
     * addTask posts a notification after every this many newly added requests; with 25 new tasks
     * it posts at 10 and 20, then once more after the loop because 25 % 10 is not 0.
     */
    private static final int NOTIFICATION_INTERVAL = 10;
    /**
     * Thread count of each fixed pool, so at most three requests run at once per pool and the rest
     * wait in its queue.
     */
    private static final int CORE_POOL_SIZE = 3;

    public static final int DEFAULT_MAX_CONNECTIONS = 10;
    /**
     * Milliseconds, that is 30 seconds.
     */
    public static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
    public static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;

    /**
     * Copy-on-write lets the notify loops iterate while binder calls add or remove listeners,
     * without a ConcurrentModificationException.
     */
    private List<IRawListener> mListeners = new CopyOnWriteArrayList<IRawListener>();
    private TransmissionBinder mDownloaderBinder;

    /**
     * mExecutor runs folder requests, offline file requests and all sub-requests;
     * mOnlineEditExecutor runs only file tasks flagged online, so those do not queue behind
     * regular transfers.
     */
    private ExecutorService mExecutor;
    private ExecutorService mOnlineEditExecutor;

    private HandlerThread mBinderThread;
    private HandlerThread mResponseThread;

    private NotificationManager mNotificationManager;
    private ConnectivtyChangedReceiver nConnectivtyChangedReceiver;

    /**
     * Fallback used when no directory was set or setRootStorageDirectory cannot use the given
     * path.
     */
    static final File sDefaultDownloadDirectory = new File(Storage.getAppWorkspace(), "download");
    private File mDownloadDirectory = sDefaultDownloadDirectory;

    private Params mParams = Params.getInstance();

    /**
     * Cached connectivity flags, seeded in onCreate and updated by the receiver through the
     * setters below.
     */
    private boolean mIsWifiConnected = false;
    private boolean mIsNetworkAvailable = false;

    /**
     * Guards every change to mRequestMap; the map holds only requests started by addTask, never
     * sub-requests.
     */
    private Lock mRequestMapLock = new ReentrantLock();
    private HashMap<String, AsyncRequest> mRequestMap = new HashMap<String, AsyncRequest>();

    public void onCreate() {
        super.onCreate();

        // The initializer starts the thread and builds the handler on its looper, so
        // mBinderHandler is set as soon as this statement ends; the thread is kept in a field so
        // onDestroy can quit its looper.
        HandlerThread binderTh = new HandlerThread("binder-handler-thread") {
            {
                start();
                mBinderHandler = new BinderHandler(getLooper(), TransmissionService.this);
            }
        };
        // Same pattern as the binder thread: mResponseHandler exists as soon as this statement
        // ends, and requests built later report through it.
        HandlerThread resTh = new HandlerThread("response-handler-thread") {
            {
                start();
                mResponseHandler = new ResponseHandler1(getLooper(), TransmissionService.this);
            }
        };

        mBinderThread = binderTh;
        mResponseThread = resTh;

        mDownloaderBinder = new TransmissionBinder(this);
        mExecutor = newFixedThreadPool();
        mOnlineEditExecutor = newThreadPoolForOnlineEdit();

        // Registered before the flags are read so a change between the two steps is not lost.
        nConnectivtyChangedReceiver = new ConnectivtyChangedReceiver(this);
        registerReceiver(nConnectivtyChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Seeds the flags so canDownload has values before the first connectivity broadcast
        // arrives.
        mIsWifiConnected = ConnectivtyChangedReceiver.isWifiConnected(this);
        mIsNetworkAvailable = ConnectivtyChangedReceiver.isNetworkAvailable(this);

        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        String userId = AppContext.userId;
        // Loads every persisted task of the current user.
        List<TaskInfo> allTask = TaskInfo.selectAll(userId);
        // Tasks left running or waiting from a previous run are marked as paused
        for (TaskInfo tmp : allTask) {
            if (tmp.state == TaskInfo.State.STATE_WORKING || tmp.state == TaskInfo.State.STATE_WAITING) {
                tmp.state = TaskInfo.State.STATE_PAUSED;
                tmp.update();
            }
        }
    }

    /**
     * Set in onDestroy so requests still finishing cannot repost a notification after it was
     * cancelled.
     */
    private boolean mIsNotificationCanceled = false;

    public void onDestroy() {
        mIsNotificationCanceled = true;
        mListeners.clear();
        // Pausing runs while the pools are still alive; shutdownNow then interrupts the regular
        // workers, while shutdown lets queued online-edit work finish.
        this.pauseAllTask();
        mExecutor.shutdownNow();
        mOnlineEditExecutor.shutdown();
        mDownloaderBinder.clearReference();
        // Handlers drop their service reference and the fields are nulled before the loopers quit.
        mBinderHandler.clearReference();
        mBinderHandler = null;
        mResponseHandler.clearReference();
        mResponseHandler = null;
        mBinderThread.quit();
        mResponseThread.quit();

        mNotificationManager.cancel(NOTIFICATION_TRANSMISSION);

        this.unregisterReceiver(nConnectivtyChangedReceiver);
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return mDownloaderBinder;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * Resets a null field to the default before returning it.
     */
    File getDownloadDirectory() {
        if (mDownloadDirectory == null) {
            mDownloadDirectory = sDefaultDownloadDirectory;
        }

        return mDownloadDirectory;
    }

    /**
     * A path naming a file, or a missing directory that mkdirs cannot create, falls back to the
     * default; an existing directory or one created here becomes the download root.
     */
    void setRootStorageDirectory(String path) {
        File root = new File(path);
        if (root.isFile()) {
            mDownloadDirectory = sDefaultDownloadDirectory;
            return;
        } else {
            if (!root.exists()) {
                boolean ret = root.mkdirs();
                if (!ret) {
                    mDownloadDirectory = sDefaultDownloadDirectory;
                    return;
                }
            }
        }

        mDownloadDirectory = root;
    }

    /**
     * Starts a request on the regular pool and returns it without putting it in mRequestMap, so
     * pauseTask, cancelTask and pauseAllTask do not reach it.
     */
    AsyncRequest addSubTask(TaskInfo item) {
        AsyncRequest request = null;
        if (item.isFolderTask == 1) {
            request = new AsyncDownloadFolderRequest(this, item, mResponseHandler);
        } else {
            request = new AsyncDownloadRequest(this, item, mResponseHandler);
        }
        request.executeOnExecutor(mExecutor);

        return request;
    }

    /**
     * Same as above, but the child request is linked to its parent folder request.
     */
    AsyncDownloadRequest1 addSubTask(TaskInfo item, AsyncDownloadFolderRequest1 parent) {
        AsyncDownloadRequest1 request = null;
        if (item.isFolderTask == 1) {
            request = new AsyncDownloadFolderRequest1(this, item, mResponseHandler, parent);
        } else {
            request = new AsyncDownloadFileRequest1(this, item, mResponseHandler, parent);
        }
        request.executeOnExecutor(mExecutor);

        return request;
    }

    /**
     * Each task whose id is not yet tracked gets a request: folder tasks on the regular pool, file
     * tasks built by AsyncRequest.build on the regular or online-edit pool by isOnlineTask.
     * Tracked ids are skipped but still set direction, so the toast follows the last task in the
     * list; an empty list leaves direction empty and shows the upload toast.
     */
    void addTask(List<TaskInfo> tasks) {
        this.mRequestMapLock.lock();
        String direction = "";
        loadStartProgress();
        try {
            int count = 0;
            for (TaskInfo item : tasks) {
                if (!mRequestMap.containsKey(item.id)) {
                    AsyncRequest request = null;
                    if (item.isFolderTask == 1) {
                        request = new AsyncDownloadFolderRequest1(this, item, mResponseHandler);
                        request.executeOnExecutor(mExecutor);
                    } else {
                        request = AsyncRequest.build(this, item, mResponseHandler);
                        if (item.isOnlineTask == 0) {
                            request.executeOnExecutor(mExecutor);
                        } else {
                            request.executeOnExecutor(mOnlineEditExecutor);
                        }
                    }
                    mRequestMap.put(item.id, request);
                    count++;
                }

                // The notification shows the total tracked size, not just the tasks added in this
                // call.
                if (count > 0 && count % NOTIFICATION_INTERVAL == 0) {
                    publishNotification(mRequestMap.size());
                }
                direction = item.direction;
            }

            // Posts only if the last batch was not already reported: 20 new tasks post at 10 and
            // 20 and nothing here; no new tasks post nothing.
            if (count > 0 && count % NOTIFICATION_INTERVAL != 0) {
                publishNotification(mRequestMap.size());
            }
            loadFinishProgress();
            // Direction is compared with the enum constant name D.
            if (direction.equals(TaskInfo.Direction.D.name())) {
                Toast.makeText(this, R.string.task_download_add_to_list, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.task_upload_add_to_list, Toast.LENGTH_SHORT).show();
            }
        } finally {
            this.mRequestMapLock.unlock();
        }
    }

    /**
     * The request is removed before pausing, so a later addTask with the same id starts a fresh
     * request.
     */
    void pauseTask(TaskInfo task) {
        this.mRequestMapLock.lock();
        try {
            if (mRequestMap.containsKey(task.id)) {
                AsyncRequest request = mRequestMap.remove(task.id);
                if (request != null) {
                    request.pause();
                }
            }
        } finally {
            this.mRequestMapLock.unlock();
        }
    }

    /**
     * The caller's isOfflineDeleted value is copied onto the tracked request's own TaskInfo before
     * cancel runs.
     */
    void cancelTask(TaskInfo task) {
        this.mRequestMapLock.lock();
        try {
            if (mRequestMap.containsKey(task.id)) {
                AsyncRequest request = mRequestMap.remove(task.id);
                TaskInfo exitsTask = request.getTask();
                exitsTask.isOfflineDeleted = task.isOfflineDeleted;

                if (request != null) {
                    request.cancel();
                }
            }
        } finally {
            this.mRequestMapLock.unlock();
        }
    }

    /**
     * Pauses every tracked request and empties the map in one locked step.
     */
    void pauseAllTask() {
        this.mRequestMapLock.lock();
        try {
            Set<Map.Entry<String, AsyncRequest>> set = mRequestMap.entrySet();
            for (Map.Entry<String, AsyncRequest> entry : set) {
                AsyncRequest request = entry.getValue();
                request.pause();
            }

            mRequestMap.clear();
        } finally {
            this.mRequestMapLock.unlock();
        }
    }


    /**
     * Removing first keeps at most one entry per binder, so registering again does not double the
     * callbacks.
     */
    void addRawListener(IRawListener listener) {
        this.removeRawListener(listener);
        mListeners.add(listener);
    }

    void removeRawListener(IRawListener listener) {
        IRawListener l = findListener(listener);
        if (l != null) {
            mListeners.remove(l);
        }
    }

    int getTaskCount() {
        return mRequestMap.size();
    }

    /**
     * Only stops tracking; the request itself is neither paused nor cancelled.
     */
    void removeTask(TaskInfo task) {
        this.mRequestMapLock.lock();
        try {
            if (mRequestMap.containsKey(task.id)) {
                mRequestMap.remove(task.id);
            }
        } finally {
            this.mRequestMapLock.unlock();
        }
    }

    /**
     * Matches by asBinder identity because two proxy objects for the same remote listener share
     * one binder.
     */
    private IRawListener findListener(IRawListener listener) {
        IRawListener ret = null;
        Iterator<IRawListener> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            IRawListener l = iterator.next();
            if (l.asBinder() == listener.asBinder()) {
                ret = l;
                break;
            }
        }
        return ret;
    }

    /**
     * A RemoteException from one listener is logged and the remaining listeners are still
     * notified.
     */
    void notifyStateChanged(TaskInfo task) {
        for (IRawListener listener : mListeners) {
            try {
                listener.onStateChanged(task);
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    void notifyProgressChanged(TaskInfo task) {
        for (IRawListener listener : mListeners) {
            try {
                listener.onProgressChanged(task);
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    void setWifiConnected(boolean connected) {
        mIsWifiConnected = connected;
    }

    void setNetworkAvailable(boolean connected) {
        mIsNetworkAvailable = connected;
    }

    boolean isNetworkAvailable() {
        return mIsNetworkAvailable;
    }

    /**
     * True when the wifi-only setting is off, or it is on and wifi is connected; wifi-only on with
     * only mobile data gives false.
     */
    boolean canDownload() {
        if (mParams.getIsOnlyWifi(AppContext.userId) && mIsWifiConnected
                || (!mParams.getIsOnlyWifi(AppContext.userId))) {
            return true;
        }

        return false;
    }

    /**
     * Threads are named "Transmission #1", "#2" and so on, counted separately per pool.
     */
    static ExecutorService newFixedThreadPool() {
        return Executors.newFixedThreadPool(CORE_POOL_SIZE, new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "Transmission #" + mCount.getAndIncrement());
            }

        });
    }

    static ExecutorService newThreadPoolForOnlineEdit() {
        return Executors.newFixedThreadPool(CORE_POOL_SIZE, new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "Online edit Transmission #" + mCount.getAndIncrement());
            }

        });
    }

    /**
     * Progress notification carrying the task count; it auto-cancels, and tapping opens
     * MainActivity with the transport menu id, FLAG_UPDATE_CURRENT refreshing the extras of an
     * existing pending intent.
     */
    void publishNotification(int size) {
        if (mIsNotificationCanceled) {
            return;
        }

        Notification notification = new Notification();
        notification.icon = R.drawable.notification_icon;
        notification.tickerText = getString(R.string.transmission, size);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("id", R.id.normal_menu_transport);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(getApplication(), getString(R.string.transmission, size),
                "", pendingIntent);
        mNotificationManager.notify(NOTIFICATION_TRANSMISSION, notification);
    }

    /**
     * Completion variant with the same id and tap target, so it replaces any progress
     * notification.
     */
    void publishNotification() {
        if (mIsNotificationCanceled) {
            return;
        }

        Notification notification = new Notification();
        notification.icon = R.drawable.notification_icon;
        notification.tickerText = getString(R.string.transfer_completed);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("id", R.id.normal_menu_transport);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(getApplication(),
                getString(R.string.transfer_completed), "", pendingIntent);
        mNotificationManager.notify(NOTIFICATION_TRANSMISSION, notification);
    }

    void cancelNotification() {
        mNotificationManager.cancel(NOTIFICATION_TRANSMISSION);
    }

    /**
     * Set in onCreate on their handler threads and nulled in onDestroy.
     */
    ResponseHandler1 mResponseHandler;
    BinderHandler mBinderHandler;

    /**
     * Broadcasts sent around the addTask loop, start after the lock is taken and finish before the
     * toast.
     */
    private void loadStartProgress() {
        Intent intent = new Intent("box.zalsatec.intent.load.start.progress");
        sendBroadcast(intent);
    }

    private void loadFinishProgress() {
        Intent intent = new Intent("box.zalsatec.intent.load.finish.progress");
        sendBroadcast(intent);
    }
}
