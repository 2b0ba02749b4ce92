/*
 * Forwards request lifecycle events to the TransmissionService through this handler's looper. It
 * works like ResponseHandler, except that wait, start, failure, progress and finish act on the
 * request's own task and never roll up to a root task. Pause and cancel still ignore sub-tasks.
 * Each event updates the task's state, saves it, and posts a message that handleMessage hands to
 * the service. Failure and finish also remove the task from the service and refresh the
 * notification.
 */
package com.zalsatec.model.trans.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.tools.Tools;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 用于通知事件流向Service
 */
public class ResponseHandler1 extends Handler implements IResponseHandler {
	/**
	 * Codes dispatched by handleMessage, with the TaskInfo in msg.obj.
	 */
	static final public int MSG_NOTIFY_STATE_CHANGED = 1;
	static final public int MSG_NOTIFY_PROGRESS_CHANGED = 2;

	/**
	 * Set to null by clearReference, after which messages are dropped and the service callbacks
	 * are skipped.
	 */
	private final AtomicReference<TransmissionService> mServiceReference = new AtomicReference<TransmissionService>();
	
	/**
	 * Creates a new instance.
	 */
	ResponseHandler1(Looper looper, TransmissionService service) {
		super(looper);
		mServiceReference.set(service);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// A single read keeps the null check and the call on the same instance.
		TransmissionService service = mServiceReference.get();
		if (service == null)
			return;
		
		switch (msg.what) {
		case MSG_NOTIFY_STATE_CHANGED:
			TaskInfo notifyInfo =(TaskInfo) msg.obj;
			service.notifyStateChanged(notifyInfo);
			break;
		case MSG_NOTIFY_PROGRESS_CHANGED:
			TaskInfo progressInfo =(TaskInfo) msg.obj;
			service.notifyProgressChanged(progressInfo);
			break;
		default:
			break;
		}
	}
	
	void clearReference() {
		mServiceReference.set(null);
		// Quitting the looper ends delivery of any further messages to this handler.
		getLooper().quit();
	}

	@Override
	public void onWait(AsyncRequest request) {

		TaskInfo task = request.getTask();

		// Sub-tasks are not filtered here, so each sub-task's WAITING and WORKING state is saved
		// and reported on its own.
		task.state = TaskInfo.State.STATE_WAITING;
		task.update();

		Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
	}

	@Override
	public void onStart(AsyncRequest request) {

		TaskInfo task = request.getTask();

		task.state = TaskInfo.State.STATE_WORKING;
		task.update();

		Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
	}

	@Override
	public void onFailure(AsyncRequest request) {

		TaskInfo task = request.getTask();

		task.state = TaskInfo.State.STATE_FAILED;
		task.update();

		TransmissionService service = mServiceReference.get();

		if(service != null) {

			// Every failed task, sub-task included, is removed before counting, so the count
			// excludes it.
			service.removeTask(task);

			int taskCount = service.getTaskCount();

			// A positive count republishes the notification; zero cancels it.
			if(taskCount > 0)
				service.publishNotification(taskCount);
			else
				service.cancelNotification();

			Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
		}
	}

	@Override
	public void onProgress(AsyncRequest request) {

		TaskInfo task = request.getTask();

		// Progress is saved and reported on the request's own task, not on a root.
		task.update();

		Message.obtain(this, MSG_NOTIFY_PROGRESS_CHANGED, task).sendToTarget();
	}

	@Override
	public void onPause(AsyncRequest request) {

		TaskInfo task = request.getTask();

		// Pause and cancel skip sub-tasks, unlike the other callbacks in this class.
		if (task.isSubTask)
			return;

		task.state = TaskInfo.State.STATE_PAUSED;
		task.update();

		TransmissionService service = mServiceReference.get();

		if(service != null) {

			int taskCount = service.getTaskCount();

			if(taskCount > 0)
				service.publishNotification(taskCount);
			else
				service.cancelNotification();

			Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
		}
	}

	@Override
	public void onCancel(AsyncRequest request) {

		TaskInfo task = request.getTask();

		if (task.isSubTask) 
			return;

		task.state = TaskInfo.State.STATE_CANCELED;
		// The task is deleted rather than updated, and the state set above travels with the
		// message to listeners.
		task.delete();

		TransmissionService service = mServiceReference.get();

		if(service != null) {

			int taskCount = service.getTaskCount();

			if(taskCount > 0)
				service.publishNotification(taskCount);
			else
				service.cancelNotification();

			Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
		}
	}

	@Override
	public void onFinish(AsyncRequest request) {

		TaskInfo task = request.getTask();

		task.state = TaskInfo.State.STATE_COMPLETED;
		// The completion time is built from epoch seconds; for example, 1700000000123 ms becomes
		// "1700000000".
		task.completedTime = Tools.timeStamp2Date( String.valueOf(System.currentTimeMillis()/1000),"");
		task.update();

		TransmissionService service = mServiceReference.get();

		if(service != null) {

			// Removing before counting keeps the finished task out of the count.
			service.removeTask(task);

			int taskCount = service.getTaskCount();

			if(taskCount > 0)
				service.publishNotification(taskCount);
			else
				service.publishNotification();

			Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
		}
	}
}
