/*
 * Builds the local file URL of the current file under the user's download position.
 */
package com.zalsatec.controller.helper;

import android.content.Context;

import com.zalsatec.AppContext;
import com.zalsatec.model.FileEntity;
import com.zalsatec.util.tools.Params;
import com.zalsatec.view.NoteEditor;

/**
 * Loads the current note file from the download position into a note editor.
 */

public class NoteEditHelper {
    public static String sImageIdPrefix = "LENOVO_IMG_";
    private FileEntity mCurrentFile;
    private Context mContext;
    private NoteEditor mEditingNoteEditor;
    private int mImageCount;

    public void setImageCount(int count) {
        this.mImageCount = count;
    }

    public void setCurrentFile(FileEntity file) {
        mCurrentFile = file;
    }

    public void save(Context context) {
        mContext = context;
        mEditingNoteEditor = new NoteEditor(mContext);
        String dest = Params.getInstance().getDownloadPosition(AppContext.userId) + "/" + mCurrentFile.pathType +
                mCurrentFile.path;
        mEditingNoteEditor.setUrl("file://" + dest);
    }
}
