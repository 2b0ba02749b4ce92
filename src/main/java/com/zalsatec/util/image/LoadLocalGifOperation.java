/*
 * Looks up a GIF's medium cache file asynchronously and reports it to an OnGifRetrievedListener.
 * exec stores the file, and post reads that field, reporting success only if the file exists and
 * otherwise failure with null. The operation declares no network use, user priority and image type
 * 3.
 */
package com.zalsatec.util.image;

import com.zalsatec.Constants;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.model.FileEntity;

import java.io.File;

public class LoadLocalGifOperation extends AsyncImageOperation{
	private FileEntity mFileEntity;
	private File mGifFile;
	private OnGifRetrievedListener mListener;
	
	public LoadLocalGifOperation(FileEntity fileEntity, OnGifRetrievedListener listener) {
		mFileEntity = fileEntity;
		mListener = listener;
	}
	
	protected void exec() throws Exception {
		mGifFile = AsyncImageOperation.getCacheImage(mFileEntity, 1);
	}
	
	protected void post() throws Exception {
		if (mListener != null) {
			if (mGifFile != null && mGifFile.exists()) {
				mListener.onGifRetrieved(Constants.IMAGE_LOAD_STATE_SUCCESS, mGifFile);
			}else {
				mListener.onGifRetrieved(Constants.IMAGE_LOAD_STATE_FAILED, null);
			}
		}
	}

	@Override
	public boolean needAccessNet() {
		return false;
	}

	@Override
	public int isSame(IAsyncOperation asyncOperation) {
		if (asyncOperation != null && asyncOperation instanceof LoadLocalGifOperation) {
			LoadLocalGifOperation targetAsyncOperation = (LoadLocalGifOperation) asyncOperation;
			if (!mFileEntity.path.equals(targetAsyncOperation.mFileEntity.path)) {
				return -1;
			}
			if (!mFileEntity.pathType.equals(targetAsyncOperation.mFileEntity.pathType)) {
				return -1;
			}
			if (mFileEntity.neid != targetAsyncOperation.mFileEntity.neid) {
				return -1;
			}
			if (!mFileEntity.rev.equals(targetAsyncOperation.mFileEntity.rev)) {
				return -1;
			}
			if (!mFileEntity.hash.equals(targetAsyncOperation.mFileEntity.hash)) {
				return -1;
			}
			return 0;
		}else {
			return -1;
		}
	}

	@Override
	public int getImageType() {
		return 3;
	}

	@Override
	public IAsyncOperation.OperationPriority getPriority() {
		return IAsyncOperation.OperationPriority.USER;
	}
}
