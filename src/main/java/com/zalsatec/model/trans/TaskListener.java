/*
 * Callback interface for observers of a transfer task's state and progress.
 */
package com.zalsatec.model.trans;

public interface TaskListener {
    /**
     * 任务状态改变
     */
    void onStateChanged(TaskInfo taskInfo);

    /**
     * 下载进度改变
     */
    void onProgressChanged(TaskInfo taskInfo);
}
