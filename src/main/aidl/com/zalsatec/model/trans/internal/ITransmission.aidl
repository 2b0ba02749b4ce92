package com.zalsatec.model.trans.internal;

import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.model.trans.internal.IRawListener;

/**
 * Binder interface of TransmissionService, implemented by TransmissionBinder.
 */
interface ITransmission {
    void setRootStorageDirectory(String rootDir);
    void addTask(in List<TaskInfo> tasks);
    void pauseTask(in TaskInfo task);
    void cancelTask(in TaskInfo task);
    void addRawListener(IRawListener listener);
    void removeRawListener(IRawListener listener);
    int getTaskCount();
}
