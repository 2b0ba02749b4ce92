/*
 * Loads one page of a directory's children from the FileEntity store and hands it to a listener.
 * exec builds a list whose first element is the directory itself, followed by up to mLimit
 * children starting at mOffset in mSort order. post delivers that list, and no network is used.
 */
package com.zalsatec.async.operation.local;

import com.zalsatec.async.engine.IAsyncOperation;
import com.zalsatec.async.operation.AbstractAsyncOperation;
import com.zalsatec.model.FileEntity;

import java.util.ArrayList;
import java.util.List;

public class RetrieveSubFilesAO extends AbstractAsyncOperation {

    public interface OnSubFilesRetrievedListener {
        void onSubFilesRetrieved(List<FileEntity> retFilesList);
    }

    private FileEntity mCurrentDir;
    private int mOffset;
    private int mLimit;
    private OnSubFilesRetrievedListener mListener;
    private FileEntity.Sort mSort;
    private List<FileEntity> mRetFilesList;

    public RetrieveSubFilesAO(FileEntity currentDir, int offset, int limit, FileEntity.Sort sort,
                              OnSubFilesRetrievedListener listener) {
        mCurrentDir = currentDir;
        mOffset = offset;
        mLimit = limit;
        mSort = sort;
        mListener = listener;
    }

    @Override
    public IAsyncOperation.OperationPriority getPriority() {
        return IAsyncOperation.OperationPriority.USER;
    }

    @Override
    protected void exec() throws Exception {
        // With a null directory nothing is queried and mRetFilesList stays null, so the listener
        // receives null rather than an empty list.
        if (mCurrentDir != null) {
            mRetFilesList = new ArrayList<>();
            // The directory goes first, so index 0 is the parent and children start at index 1;
            // offset 0 with limit 20 therefore yields up to 21 entries.
            mRetFilesList.add(mCurrentDir);
            mRetFilesList.addAll(FileEntity.selectChildren(mCurrentDir, mSort,  mOffset, mLimit));
        }
    }

    @Override
    protected void post() throws Exception {
        if (mListener != null) {
            mListener.onSubFilesRetrieved(mRetFilesList);
        }
    }

    @Override
    public boolean needAccessNet() {
        return false;
    }
}
