/*
 * Runs commands for a TransmissionService on the looper thread given to the constructor: each
 * message's what code picks one service method and obj is cast to its argument. The service sits
 * in an AtomicReference; clearReference empties it and quits the looper, and from then on messages
 * are ignored.
 */
package com.zalsatec.model.trans.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalsatec.model.trans.TaskInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

class BinderHandler extends Handler {
    private final AtomicReference<TransmissionService> mServiceReference;

    /**
     * The codes are distinct powers of two, but the switch matches them one at a time, never as
     * combined flags.
     */
    public static final int MSG_SET_ROOT_STORAGE_DIRECTORY = 1;
    public static final int MSG_ADD_TASK = 2;
    public static final int MSG_PAUSE_TASK = 4;
    public static final int MSG_CANCEL_TASK = 8;
    public static final int MSG_ADD_LISTENER = 16;
    public static final int MSG_REMOVE_LISTENER = 32;

    BinderHandler(Looper looper, TransmissionService service) {
        super(looper);

        mServiceReference = new AtomicReference<>();
        mServiceReference.set(service);
    }

    @Override
    public void handleMessage(Message msg) {
        TransmissionService service = mServiceReference.get();
        if (service != null) {
            switch (msg.what) {
                case MSG_SET_ROOT_STORAGE_DIRECTORY:
                    service.setRootStorageDirectory((String) msg.obj);
                    break;

                case MSG_ADD_TASK:
                    // The sender must put a List<TaskInfo> in obj; a different type fails here
                    // with ClassCastException on the looper thread.
                    service.addTask((List<TaskInfo>) msg.obj);
                    break;

                case MSG_PAUSE_TASK:
                    service.pauseTask((TaskInfo) msg.obj);
                    break;

                case MSG_CANCEL_TASK:
                    service.cancelTask((TaskInfo) msg.obj);
                    break;

                case MSG_ADD_LISTENER:
                    service.addRawListener((IRawListener) msg.obj);
                    break;

                case MSG_REMOVE_LISTENER:
                    service.removeRawListener((IRawListener) msg.obj);
                    break;

                default:
                    break;
            }
        }
    }

    void clearReference() {
        mServiceReference.set(null);
        // Looper.quit drops messages still queued without handling them.
        getLooper().quit();
    }
}
