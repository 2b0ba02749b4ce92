/*
 * Receives lifecycle callbacks for transfer requests, writes each new state onto the TaskInfo, and
 * saves it with update(), or with delete() on cancel. It then posts a message to itself, and
 * handleMessage forwards the task to the TransmissionService on this handler's looper thread.
 * Sub-tasks are folded into their root task. Wait, start, pause and cancel events from a sub-task
 * are ignored, and progress is reported against the root. A failed or finished sub-task closes the
 * root only once rootTask.isFinished() is true and the root is not already COMPLETED.
 * clearReference detaches the service and quits the looper.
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
public class ResponseHandler extends Handler implements IResponseHandler {
	/**
	 * Message codes read by handleMessage; in both cases msg.obj carries the TaskInfo to report.
	 */
	static final public int MSG_NOTIFY_STATE_CHANGED = 1;
	static final public int MSG_NOTIFY_PROGRESS_CHANGED = 2;

	/**
	 * Cleared by clearReference; once it is null, messages and callbacks stop reaching the
	 * service.
	 */
	private final AtomicReference<TransmissionService> mServiceReference = new AtomicReference<TransmissionService>();
	
	/**
	 * Creates a new instance.
	 */
	ResponseHandler(Looper looper, TransmissionService service) {
		super(looper);
		mServiceReference.set(service);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Read once so that the null check and the call below use the same instance even if the
		// reference is cleared meanwhile.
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
		// After quit, later messages sent to this handler are not delivered.
		getLooper().quit();
	}

	@Override
	public void onWait(AsyncRequest request) {

		TaskInfo task = request.getTask();

		// Only root tasks report WAITING; a sub-task's wait leaves the root's visible state
		// unchanged.
		if (task.isSubTask)
			return;

		task.state = TaskInfo.State.STATE_WAITING;
		task.update();

		// Posting instead of calling the service directly moves the notification onto this
		// handler's looper thread.
		Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
	}

	@Override
	public void onStart(AsyncRequest request) {

		TaskInfo task = request.getTask();

		if (task.isSubTask)
			return;

		task.state = TaskInfo.State.STATE_WORKING;
		task.update();

		Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
	}

	@Override
	public void onFailure(AsyncRequest request) {

		TaskInfo subTask = request.getTask();
		TaskInfo task = subTask;

		// The failed sub-task is marked and saved even when the root is not closed yet.
		subTask.state = TaskInfo.State.STATE_FAILED;
		subTask.update();

		if(subTask.isSubTask) {
			task = subTask.rootTask;

			// While the root is not finished, the failure is stored only on the sub-task, and
			// nothing is removed or notified.
			if (!task.isFinished()) 
				return;

			// Stops a second sub-task from removing and announcing an already closed root again.
			if (task.state == TaskInfo.State.STATE_COMPLETED)
				return;

			// A root whose sub-task failed is closed as COMPLETED; only a task that is not a
			// sub-task keeps STATE_FAILED.
			task.state = TaskInfo.State.STATE_COMPLETED;
			// Seconds since the epoch are passed as a string, e.g. 1700000000123 ms / 1000 gives
			// "1700000000".
			task.completedTime = Tools.timeStamp2Date( String.valueOf(System.currentTimeMillis()/1000),"");
			task.update();
		}

		TransmissionService service = mServiceReference.get();

		if(service != null) {

			// Removing first makes the count below exclude this task.
			service.removeTask(task);

			int taskCount = service.getTaskCount();

			// With tasks remaining, the notification is republished with the count; with none
			// left, it is cancelled.
			if(taskCount > 0)
				service.publishNotification(taskCount);
			else
				service.cancelNotification();

			Message.obtain(this, MSG_NOTIFY_STATE_CHANGED, task).sendToTarget();
		}
	}

	@Override
	public void onProgress(AsyncRequest request) {

		TaskInfo subTask = request.getTask();
		TaskInfo task = subTask;

		if(subTask.isSubTask) {
			task = subTask.rootTask;
		}

		// Progress is saved and reported on the root, so listeners see one entry per root task.
		task.update();

		Message.obtain(this, MSG_NOTIFY_PROGRESS_CHANGED, task).sendToTarget();
	}

	@Override
	public void onPause(AsyncRequest request) {

		TaskInfo task = request.getTask();

		if (task.isSubTask) 
			return;

		task.state = TaskInfo.State.STATE_PAUSED;
		task.update();

		TransmissionService service = mServiceReference.get();

		if(service != null) {

			// Unlike failure and finish, pausing does not call removeTask, so the count is taken
			// with the paused task still registered.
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

		// The state is set before deleting so that listeners receive a task marked CANCELED.
		task.state = TaskInfo.State.STATE_CANCELED;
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

		TaskInfo subTask = request.getTask();
		// A sub-task's COMPLETED state is set only in memory here; it is saved only if that
		// sub-task is itself the task closed below.
		subTask.state = TaskInfo.State.STATE_COMPLETED;
		TaskInfo task = subTask;

		if (task.isSubTask) {

			task = subTask.rootTask;

			if(!task.isFinished()) 
				return;

			if (task.state == TaskInfo.State.STATE_COMPLETED)
				return;
		}

		task.state = TaskInfo.State.STATE_COMPLETED;
		task.completedTime = Tools.timeStamp2Date(  String.valueOf(System.currentTimeMillis()/1000),"");
		task.update();

		TransmissionService service = mServiceReference.get();

		if(service != null) {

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
