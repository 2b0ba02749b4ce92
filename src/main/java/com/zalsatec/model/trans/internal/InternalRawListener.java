/*
 * The listener list is a CopyOnWriteArrayList, so a dispatch iterates over a snapshot while
 * screens register or unregister at the same time. registerTaskListener and unregisterTaskListener
 * compare listeners with equals, and clearReference empties the list.
 */
package com.zalsatec.model.trans.internal;

import android.os.RemoteException;

import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.TaskListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards each remote callback to every registered TaskListener in registration order. The
 * callbacks come on the service's thread while screens register on the main thread.
 */
public class InternalRawListener extends IRawListener.Stub {
    /**
     * Adding or removing during a dispatch does not throw ConcurrentModificationException; the
     * change takes effect from the next callback.
     */
    private CopyOnWriteArrayList<TaskListener> mTaskListeners;
    public InternalRawListener() {
        mTaskListeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onStateChanged(TaskInfo task) throws RemoteException {
        for (TaskListener listener : mTaskListeners) {
            listener.onStateChanged(task);
        }
    }

    @Override
    public void onProgressChanged(TaskInfo task) throws RemoteException {
        for (TaskListener listener : mTaskListeners) {
            listener.onProgressChanged(task);
        }
    }

    /**
     * Adding the same listener twice has no effect, so it is called once per event.
     */
    public void registerTaskListener(TaskListener listener) {
        if (!mTaskListeners.contains(listener)) {
            mTaskListeners.add(listener);
        }
    }

    public void unregisterTaskListener(TaskListener listener) {
        if (mTaskListeners.contains(listener)) {
            mTaskListeners.remove(listener);
        }
    }

    /**
     * Removes every listener; later callbacks reach no one until new listeners register.
     */
    public void clearReference() {
        mTaskListeners.clear();
    }
}
