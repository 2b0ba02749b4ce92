/*
 * Callbacks for the results of file operations: deleting remote or offline files, creating a
 * folder, moving files, and copying, which reports finished and succeeded separately.
 */
package com.zalsatec.model.interfaces;

import com.zalsatec.model.FileEntity;

import java.util.List;

public interface IFileOperationListener {
    /**
     * 删除单个目录后的回调接口.
     *
     * @param filesDeleted : Entity collection for deleted files.
     */
    void onFileDeleted(List<FileEntity> filesDeleted);

    void onOfflineFileDeleted(FileEntity filesDeleted);

    void onCreateFolderSucceeded(FileEntity fileEntity);

    void onMoveFilesFinished(List<FileEntity> fileEntities);

    void onCopyFilesFinished();

    void onCopyFilesSucceeded();
}
