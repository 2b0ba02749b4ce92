/*
 * Polls once a minute for the counts of unread comments, notices and dynamic items, and hands each
 * result to the registered listeners on the thread whose looper built the handler. run asks
 * FileOperationHelper for the counts. The success callback packs them into a Bundle and sends it
 * through InternalHandler, which forwards it to listeners unless shutdown is set. run then posts
 * next, which calls execute again after the interval; shutdown sets the flag and removes that
 * pending post.
 */
package com.zalsatec.model.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalsatec.controller.helper.FileOperationHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnnouncementTask implements Runnable {
    private FileOperationHelper mFileOperationHelper;
    /**
     * One minute: 60 × 1000 = 60,000 ms between polls.
     */
    static final long INTERVAL = 60 * 1000;
    private AtomicBoolean shutdown = new AtomicBoolean(false);
    private InternalHandler handler = new InternalHandler();
    private ArrayList<AnnouncementChangedListener> listeners = new ArrayList<AnnouncementChangedListener>();
    /**
     * A separate Runnable, not this, is posted so that shutdown can remove exactly the pending
     * poll; it rechecks the flag so that a poll already dequeued when shutdown runs does not
     * restart the cycle.
     */
    private Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!shutdown.get()) {
                execute();
            }
        }
    };

    public AnnouncementTask(Activity context) {
        mFileOperationHelper = new FileOperationHelper(context, null);
    }

    @Override
    public void run() {
        doExecute();

        // Scheduling follows the query call and does not wait for its success callback, so a query
        // that never succeeds is still retried a minute later.
        handler.postDelayed(next, INTERVAL);
    }

    public void execute() {
        // Clears a previous shutdown so a restarted task keeps rescheduling itself; the first poll
        // runs on the caller's thread.
        shutdown.set(false);
        run();
    }

    void onAnnouncementInfoUpdate(Bundle data) {
        // Results that arrive after shutdown are dropped rather than delivered.
        if (!shutdown.get()) {
            for (AnnouncementChangedListener l : listeners) {
                l.onAnnouncementInfoChange(data);
            }
        }
    }

    void doExecute() {
        mFileOperationHelper.getRedPoint(new FileOperationHelper.GetRedPointListener() {
            @Override
            public void onGetRedPointSucceed(int comment, int notice, int dynamic) {
                Bundle bundle = new Bundle();
                bundle.putInt("comment", comment);
                bundle.putInt("notice", notice);
                bundle.putInt("dynamic", dynamic);
                // Routed through the handler so listeners are called on the handler's thread,
                // whichever thread runs this callback.
                Message.obtain(handler, InternalHandler.MSG_UPDATED, bundle).sendToTarget();
            }
        });
    }

    public void shutdown() {
        shutdown.set(true);
        handler.removeCallbacks(next);
    }

    public void addAnnouncementChangedListener(AnnouncementChangedListener l) {
        // Duplicate registrations are ignored, so a listener is called once per update.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public interface AnnouncementChangedListener {
        void onAnnouncementInfoChange(Bundle bundle);
    }

    public void clearAnnouncementChangedListener() {
        listeners.clear();
    }

    class InternalHandler extends Handler {
        static final int MSG_UPDATED = 0xff;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATED) {
                Bundle bundle = (Bundle) msg.obj;
                onAnnouncementInfoUpdate(bundle);
            }
        }
    }

}
