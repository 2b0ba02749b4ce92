/*
 * Brings the local FileEntity records under one path in line with a fresh listing. exec loads
 * every stored child of mPath and mPathType, strikes out each one whose path appears in
 * mSubFilesList, and deletes whatever remains together with its stored children. post then tells
 * the listener which path and path type were synced.
 */
package com.zalsatec.async.operation.local;

import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;

import java.util.List;

public class SyncFolderAO extends AbstractAsyncOperation {

    public interface OnSyncFolderFinishedListener {
        void onSyncFolderFinished(String path, String pathType);
    }

    private List<FileEntity> mSubFilesList;
    private String mPath;
    private String mPathType;
    private OnSyncFolderFinishedListener mListener;

    public SyncFolderAO(String path, String pathType, List<FileEntity> subFilesList,
                        OnSyncFolderFinishedListener listener) {
        mPath = path;
        mPathType = pathType;
        mSubFilesList = subFilesList;
        mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        // Offset 0 with Integer.MAX_VALUE as the limit loads all stored children in one page; the
        // sort only fixes the iteration order.
        List<FileEntity> filesUnderRootInDb = FileEntity.selectChildren(mPath, mPathType,
                FileEntity.sSortNameASC, 0, Integer.MAX_VALUE);
        for (FileEntity fileEntity : mSubFilesList) {
            for (FileEntity fileEntityInDb : filesUnderRootInDb) {
                if (fileEntityInDb.path.equals(fileEntity.path)) {
                     // Removing from the list inside the for-each is allowed only because the loop
                     // breaks right after, before the iterator advances again; each listed path
                     // removes at most one stored match.
                     filesUnderRootInDb.remove(fileEntityInDb);
                     break;
                }
            }
        }
        for (FileEntity fileEntityInDb : filesUnderRootInDb) {
            // Children are deleted before the item itself, keyed by the stored row's path, path
            // type and prefix_neid, so a vanished folder does not leave its stored children
            // behind.
            FileEntity.deleteChildren(fileEntityInDb.path, fileEntityInDb.pathType, fileEntityInDb.prefix_neid);
            FileEntity.deleteItem(fileEntityInDb.path, fileEntityInDb.pathType);
        }
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            mListener.onSyncFolderFinished(mPath, mPathType);
        }
    }

    @Override
    public boolean needAccessNet() {
        return false;
    }
}
