/*
 * Fetches a GIF for a FileEntity as a file, reusing the cached type-1 copy when present and
 * otherwise downloading it, then reports the file to a listener. exec sets mGifFile and post reads
 * it, so post must run after exec.
 */
package com.zalsatec.util.image;

import com.zalsatec.Constants;
import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.DownloadUtil;

import java.io.File;

public class LoadRemoteGifOperation extends AsyncImageOperation {
    private OnGifRetrievedListener mListener;
    private File mGifFile;
    private FileEntity mFileEntity;

    public LoadRemoteGifOperation(FileEntity file, OnGifRetrievedListener l) {
        mFileEntity = file;
        mListener = l;
    }

    @Override
    protected void exec() throws Exception{
        // A cached file skips the network; otherwise the download writes into the type-1 cache
        // file, so later requests find it here.
        mGifFile = getCacheImage(mFileEntity, 1);
        if (mGifFile == null) {
            String url = buildDownloadUrl(mFileEntity, 1);
            File gifFile = getCacheFile(mFileEntity, 1);
            mGifFile = DownloadUtil.startMultiThreadDownload(url, gifFile);
        }
    }

    @Override
    protected void post() throws Exception{
        if (mListener != null) {
            // Success needs the file to exist on disk, not just a non-null result from the
            // download.
            if (mGifFile != null && mGifFile.exists()) {
                mListener.onGifRetrieved(Constants.IMAGE_LOAD_STATE_SUCCESS, mGifFile);
            } else {
                mListener.onGifRetrieved(Constants.IMAGE_LOAD_STATE_FAILED, null);
            }
        }
    }

    @Override
    public int isSame(IAsyncOperation task) {
        if (task == null || !(task instanceof LoadRemoteGifOperation)) {
            return -1;
        }
        LoadRemoteGifOperation lt = (LoadRemoteGifOperation) task;
        if (mFileEntity.path.equals(lt.mFileEntity.path) && mFileEntity.pathType.equals(lt.mFileEntity.pathType) &&
                mFileEntity.neid == lt.mFileEntity.neid && mFileEntity.rev.equals(lt.mFileEntity.rev)
                && mFileEntity.hash.equals(lt.mFileEntity.hash)) {
            return 0;
        }
        return -1;
    }

    @Override
    public int getImageType() {
        return 3;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    public boolean needAccessNet() {
        return true;
    }
}
