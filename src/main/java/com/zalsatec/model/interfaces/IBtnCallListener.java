package com.zalsatec.model.interfaces;

import com.zalsatec.model.FileEntity;

import java.util.List;
import java.util.Map;

/**
 * description: button call listener.
 */
public interface IBtnCallListener {
    void transferCurrentDirAllFile(List<Map<String, Object>> allFile);

    void noticeFragmentCreateFolder();

    /**
     * Overloaded with the String version below, so passing a bare null literal does not compile
     * without a cast.
     */
    void addFragmentToStack(FileEntity file);

    void addFragmentToStack(String to);

    /**
     * The boolean marks whether the file item is now selected: true adds it, false removes it.
     */
    void transferUploadTask(Map<String, Object> fileItem, boolean selected);
}
