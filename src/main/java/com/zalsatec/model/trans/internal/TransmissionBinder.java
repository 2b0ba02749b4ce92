/*
 * Carries out ITransmission's remote calls by wrapping their arguments in Messages sent to the
 * service's BinderHandler. Most of the work therefore runs on that handler's thread rather than on
 * the binder thread. getTaskCount is the exception and asks the service directly. A call is
 * dropped when the service reference has been cleared or the handler is null, and only some of
 * those cases are logged. clearReference detaches the binder from the service.
 */
package com.zalsatec.model.trans.internal;

import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.zalsatec.model.trans.TaskInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Binder that forwards #{ITransmission} calls to the Service's handler.
 */
class TransmissionBinder extends ITransmission.Stub {

	static final String TAG = TransmissionBinder.class.getName();

	/**
	 * Cleared by clearReference so that later remote calls do nothing.
	 */
	private final AtomicReference<TransmissionService> mServiceReference = new AtomicReference<TransmissionService>();

	/**
	 * Creates a new instance.
	 */
	TransmissionBinder(TransmissionService service) {
		mServiceReference.set(service);
	}
	
	@Override
	public void setRootStorageDirectory(String rootDir) throws RemoteException {
		Log.d(TAG, "setRootStorageDirectory()");

		TransmissionService service = mServiceReference.get();

		if (service != null) {
			// Read once so that the null check and the send use the same handler.
			BinderHandler handler = service.mBinderHandler;

			// A null handler drops the request silently; the warning below is logged only when the
			// service is gone.
			if (handler != null)
				Message.obtain(handler, BinderHandler.MSG_SET_ROOT_STORAGE_DIRECTORY, rootDir) 
						.sendToTarget();
		} else
			Log.w(TAG, "DownloaderBinder.setRootStorageDirectory() failed!");
	}


	@Override
	public void addTask(List<TaskInfo> tasks) throws RemoteException {
		Log.d(TAG, "addTask()");

		TransmissionService service = mServiceReference.get();

		if (service != null) {
			BinderHandler handler = service.mBinderHandler;

			// The caller's list is handed over as msg.obj and is processed later on the handler's
			// thread.
			if (handler != null)
				Message.obtain(handler, BinderHandler.MSG_ADD_TASK, tasks) 
						.sendToTarget();
		} else
			Log.w(TAG, "DownloaderBinder.addTask() failed!");
	}

	@Override
	public void pauseTask(TaskInfo info) throws RemoteException {
		Log.d(TAG, "pauseTask()");

		TransmissionService service = mServiceReference.get();
		if (service != null) {
			BinderHandler handler = service.mBinderHandler;

			// Returns right after posting, so the pause has not taken effect when the remote call
			// returns.
			if (handler != null)
				Message.obtain(handler,
						BinderHandler.MSG_PAUSE_TASK, info).sendToTarget();
		} else
			Log.w(TAG, "DownloaderBinder.pauseTask() failed!");
	}

	@Override
	public void cancelTask(TaskInfo task) throws RemoteException {
		Log.d(TAG, "deleteTask()");

		TransmissionService service = mServiceReference.get();
		if (service != null) {
			BinderHandler handler = service.mBinderHandler;

			if (handler != null)
				Message.obtain(handler,
						BinderHandler.MSG_CANCEL_TASK, task).sendToTarget();
		} else
			Log.w(TAG, "DownloaderBinder.deleteTask() failed!");
	}

	@Override
	public void addRawListener(final IRawListener listener)
			throws RemoteException {
		Log.d(TAG, "addRawListener()");

		TransmissionService service = mServiceReference.get();
		// A null listener is rejected here, before anything is posted, so the handler never
		// receives one.
		if (service == null || service.mBinderHandler == null || listener == null) {
			Log.w(TAG, "DownloaderBinder.addRawListener() failed!");
			return;
		}
		
		BinderHandler handler = service.mBinderHandler;

		if (handler != null)
			Message.obtain(handler,
					BinderHandler.MSG_ADD_LISTENER, listener)
					.sendToTarget();
	}

	@Override
	public void removeRawListener(final IRawListener listener)
			throws RemoteException {
		Log.d(TAG, "removeRawListener()");

		TransmissionService service = mServiceReference.get();
		// A missing handler is not checked in this guard; it is caught below, where the request is
		// dropped without a warning.
		if (service == null || listener == null) {
			Log.w(TAG, "DownloaderBinder.removeRawListener() failed!");
			return;
		}

		BinderHandler handler = service.mBinderHandler;

		if (handler != null)
			Message.obtain(handler,
					BinderHandler.MSG_REMOVE_LISTENER, listener)
					.sendToTarget();
	}
	
	@Override
	public int getTaskCount() throws RemoteException {
		
		TransmissionService service = mServiceReference.get();
		if (service != null) {
			// Answered synchronously on the binder thread instead of through the handler, so it
			// may run while queued messages are still pending.
			return service.getTaskCount();
		} else
		
		return 0;
	}

	// Make server reference being removed.
	void clearReference() {
		// After this, every call logs a warning and does nothing, and getTaskCount returns 0.
		mServiceReference.set(null);
	}
}
