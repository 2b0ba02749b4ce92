/*
 * Process-wide singleton that binds to TransmissionService and forwards download-task calls to its
 * ITransmission binder. getInstance creates the manager, which starts the bind. Until
 * onServiceConnected assigns mTransmission, added tasks wait in mPendingTasks and the root folder
 * waits in mDownloadingRootFolder, and both are replayed on connection. Task listeners are held by
 * one InternalRawListener, which is attached to the service at connection and detached in destroy
 * or on disconnect. Both teardown paths clear sManager, so the next getInstance builds and binds a
 * fresh manager.
 */
package com.zalsatec.model.trans;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalsatec.AppContext;
import com.zalsatec.model.trans.internal.ITransmission;
import com.zalsatec.model.trans.internal.InternalRawListener;
import com.zalsatec.model.trans.internal.TransmissionService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TransmissionManager implements ServiceConnection {

    private static final String TAG = "TransmissionManager";

    /**
     * Shared instance; set back to null on teardown so that getInstance creates and binds a new
     * one.
     */
    private static TransmissionManager sManager;
    /**
     * Binder proxy to the service; null until onServiceConnected and again after teardown, which
     * is what isInitialized tests.
     */
    private ITransmission mTransmission;
    /**
     * The single listener object this manager registers with the service; the TaskListeners
     * registered here are kept inside it.
     */
    private InternalRawListener mInternalRawListener = new InternalRawListener();
    private Context mContext;
    private String mDownloadingRootFolder;
    /** Tasks added before the service connects, handed on at connection. */
    private List<TaskInfo> mPendingTasks = new ArrayList<TaskInfo>();
    /**
     * Counts initialize calls against destroy calls; the listener is detached and the singleton
     * dropped only when destroy brings it to zero.
     */
    private AtomicInteger mRetainCounter = new AtomicInteger(0);

    /**
     * synchronized so threads calling at the same moment share one instance and one bind.
     */
    public static synchronized TransmissionManager getInstance() {
        if (sManager == null) {
            sManager = new TransmissionManager();
        }

        return sManager;
    }

    private TransmissionManager() {
        initialize();
    }

    private void initialize() {
        // Marks this manager as retained once; one matching destroy brings the count back to zero.
        mRetainCounter.incrementAndGet();
        mContext = AppContext.getInstance();
        // mTransmission is still null on a new manager, so the bind happens at construction, and
        // BIND_AUTO_CREATE starts the service if it is not running.
        if (!isInitialized()) {
            Intent intent = new Intent(mContext, TransmissionService.class);
            mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    public boolean isInitialized() {
        return mTransmission != null;
    }

    /**
     * Unbinds first, then releases the listener and the singleton only when the retain count
     * reaches zero; with force true it also stops the service.
     */
    public void destroy(boolean force) {
        if (mContext == null)
            return;
        try {
            // A failing unbind, such as one on a connection that is not bound, is logged and
            // teardown carries on.
            mContext.unbindService(this);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        if (mRetainCounter.decrementAndGet() == 0) {
            if (mTransmission != null) {
                try {
                    mTransmission.removeRawListener(mInternalRawListener);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            mInternalRawListener.clearReference();
            mTransmission = null;
            sManager = null;
            if (force) {
                mContext.stopService(new Intent(mContext, TransmissionService.class));
            }
        }

    }

    /**
     * The path is kept so onServiceConnected can replay it; before connection the call on the null
     * binder throws, and that is only logged.
     */
    public void setRootStorageDirectory(String path) {
        mDownloadingRootFolder = path;
        try {
            mTransmission.setRootStorageDirectory(path);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void registerTaskListener(TaskListener listener) {
        try {
            mInternalRawListener.registerTaskListener(listener);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void unregisterTaskListener(TaskListener listener) {
        try {
            mInternalRawListener.unregisterTaskListener(listener);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Before connection the tasks are queued instead of dropped, and onServiceConnected sends the
     * whole queue in one call.
     */
    public void addTask(List<TaskInfo> tasks) {
        if (mTransmission == null) {
            mPendingTasks.addAll(tasks);
            return;
        }
        try {
            mTransmission.addTask(tasks);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void pauseTask(TaskInfo task) {
        try {
            mTransmission.pauseTask(task);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void cancelTask(TaskInfo task) {
        try {
            mTransmission.cancelTask(task);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns 0 when the service is not connected or the remote call fails.
     */
    public int getTaskCount() {
        int count = 0;
        try {
            count = mTransmission.getTaskCount();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return count;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Runs only after bindService completes, so a root folder set earlier is replayed here
        // before the listener is attached, and tasks added earlier are handed on after it.
        mTransmission = ITransmission.Stub.asInterface(service);

        try {
            if (mDownloadingRootFolder != null) {
                mTransmission.setRootStorageDirectory(mDownloadingRootFolder);
            }
            mTransmission.addRawListener(mInternalRawListener);
            if (!mPendingTasks.isEmpty()) {
                // The queue is swapped for a new list before the remote call, so these tasks are
                // sent once and later additions go to the new list.
                List<TaskInfo> pending = mPendingTasks;
                mPendingTasks = new ArrayList<TaskInfo>();
                mTransmission.addTask(pending);
            }
        } catch (Exception e) {
            // Failures are only logged; tasks already swapped out of the queue are not queued
            // again.
            Log.w(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // On disconnect the manager tears itself down whatever the retain count; removing the
        // listener from a dead binder may fail, and that is ignored.
        try {
            mTransmission.removeRawListener(mInternalRawListener);
        } catch (RemoteException e) {
            // failure to remove the listener is ignored
        }

        mInternalRawListener.clearReference();
        mTransmission = null;
        // Clearing sManager makes the next getInstance create and bind a new manager.
        sManager = null;
        try {
            mContext.unbindService(this);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
