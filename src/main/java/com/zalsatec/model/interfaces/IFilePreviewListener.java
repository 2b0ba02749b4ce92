/*
 * Requests a file preview makes of its host: queue or cancel transfer tasks, download a file, open
 * it online or locally, or upload an edited file.
 */
package com.zalsatec.model.interfaces;

import com.zalsatec.model.EditFile;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.trans.TaskInfo;

import java.io.File;

public interface IFilePreviewListener {

    void addTask(TaskInfo info);

    void downloadFile(FileEntity file);

    void openOnline(FileEntity file);

    void openFileOnLocal(File file);

    void uploadEditFile(EditFile editFile);

    void cancelTask(TaskInfo info);
}
