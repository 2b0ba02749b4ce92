package com.zalsatec.model.interfaces;

import com.zalsatec.model.FileEntity;

import java.util.List;

/**
 * 获取文件列表的回调接口.
 */
public interface IFilesListRetrievedListener {
    /**
     * 获取远程目录列表成功的回调函数.
     *
     * @param remoteDir   远程目录
     * @param remoteFiles 远程文件
     * @param offset      列表偏移
     */
    void onFilesListRetrived(FileEntity remoteDir, List<FileEntity> remoteFiles, int offset);

    /**
     * Called with the list of files.
     */
    void onCommentNumRetreived(List<FileEntity> remoteFiles);

    /**
     * Receives the same directory as the success callback, the error code and a message.
     */
    void onError(FileEntity remoteDir, int errorCode, String errMsg);

    void onSyncFinished();
}
