/*
 * Checks each of the current user's saved favorites against server metadata on a worker thread,
 * one request at a time, and repeats the pass every two minutes. execute starts a thread running
 * run, which takes favorites in list order and waits until the previous request's running flag
 * clears before calling doExecute. The request callback stores fresh access and bookmark data and
 * marks changed or missing items. It sends them through InternalHandler to listeners unless
 * shutdown is set. shutdown sets the flag, drops the pending rerun and wakes a waiting worker so
 * it can return.
 */
package com.zalsatec.model.task;

import android.os.Handler;
import android.os.Message;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.async.engine.AsyncOperationEngine;
import com.zalsatec.async.operation.remote.RetrieveMetadataAO;
import com.zalsatec.model.Favorite;
import com.zalsatec.model.FileEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FavoriteTask implements Runnable {
	/**
	 * Two minutes: 2 × 60 × 1000 = 120,000 ms between passes.
	 */
	static final long INTERVAL = 2 * 60 * 1000;

	//是否运行
	private AtomicBoolean shutdown = new AtomicBoolean(false);
	/**
	 * Set while one metadata request is outstanding; its monitor is also what the worker waits on
	 * and what callbacks notify.
	 */
	private AtomicBoolean running = new AtomicBoolean(false);
	private InternalHandler handler = new InternalHandler();
	private ArrayList<FavoriteStateChangedListener> listeners = new ArrayList<FavoriteStateChangedListener>();
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			if (!shutdown.get()) {
				execute();
			}
		}
	};

	@Override
	public void run() {
		List<Favorite> collection = Favorite.select(AppContext.userId);
		while (!collection.isEmpty()) {

			// Blocks until the previous item's callback clears running, so only one metadata
			// request is outstanding at a time. The check is made under the lock that the
			// callback notifies with, so its notification can't fall before the wait.
			synchronized (running) {
				if (running.get()) {
					try {
						running.wait();
					} catch (InterruptedException e) {
						// An interrupt is only logged; the loop goes on to the shutdown check and
						// then to the next item.
						e.printStackTrace();
					}
				}
			}

			// Checked after waking, so shutdown's notifyAll ends the pass before another request
			// is sent.
			if (shutdown.get())
				return;

			Favorite file = collection.remove(0);

			doExecute(file);
		}

		// Posted only when the list is exhausted; a pass ended by shutdown returns early and
		// schedules nothing.
		handler.postDelayed(next, INTERVAL);
	}

	public void execute() {
		shutdown.set(false);
		// Each call starts a new worker thread, while results are still delivered on the thread
		// that created this task's handler.
		new Thread(this).start();
	}

	void onProgressUpdate(Favorite sent) {
		if (!shutdown.get()) {
			for (FavoriteStateChangedListener l : listeners) {
				l.onChanged(sent);
			}
		}
	}

	void doExecute(final Favorite favorite) {
		// Set before submitting, so the worker blocks before the next item until this request's
		// callback clears it.
		running.set(true);

		RetrieveMetadataAO ao = new RetrieveMetadataAO(favorite, new RetrieveMetadataAO.OnRetrieveMetadataResult() {
			@Override
			public void onRetrieveMetadataResult(int statusCode, List<FileEntity> metadata) {
				if (statusCode == 200 && metadata != null) {
					// Only the first returned entity is used.
					FileEntity s = metadata.get(0);
					favorite.setAccessMode(s.accessMode);
					if (Constants.ONLINE_COLLECTION) {
						favorite.collection = (s.is_bookmark ? 1 : 0);
					}
					favorite.saveOrUpdate();

					// In offline mode a differing rev or hash marks the favorite as changed: its
					// stored fields are refreshed, its state becomes 3 and listeners are told;
					// equal values cause no notification.
					if (!Constants.ONLINE_COLLECTION && (!favorite.getRev().equals(s.rev) || !favorite.getHash().equals(s.hash))) {
						favorite.setRev(s.rev);
						favorite.setHash(s.hash);
						favorite.setBytes(s.bytes);
						favorite.setModified(s.modified);
						favorite.setState(3);
						favorite.version = s.version;
						favorite.update();
						Message.obtain(handler, InternalHandler.MSG_UPDATED, favorite).sendToTarget();
					}
				} else if (statusCode == 404 && (favorite.getState() == 1 || favorite.isShowFlag())) {
					favorite.setState(2);
					favorite.recentBrowse = 0;
					favorite.update();
					Message.obtain(handler, InternalHandler.MSG_UPDATED, favorite).sendToTarget();
				}

				// Cleared for each status code, so the worker does not keep waiting on a request
				// that has answered.
				running.set(false);
				synchronized (running) {
					running.notifyAll();
				}
			}
		});
		AsyncOperationEngine.submitOperation(ao);
	}

	public void shutdown() {
		shutdown.set(true);
		handler.removeCallbacks(next);
		// Wakes a worker blocked in run so it sees the flag and returns.
		synchronized (running) {
			running.notifyAll();
		}
	}

	public void addFavoriteStateChangedListener(FavoriteStateChangedListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void clearFavoriteStateChangedListener() {
		listeners.clear();
	}

	public interface FavoriteStateChangedListener {
		void onChanged(Favorite favorite);
	}

	class InternalHandler extends Handler {
		static final int MSG_UPDATED = 0xff;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATED) {
				Favorite file = (Favorite) msg.obj;
				onProgressUpdate(file);
			}
		}
	}
}
