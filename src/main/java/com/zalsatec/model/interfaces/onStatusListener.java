/*
 * Menu callbacks, one per action: uploads, new folder, note or text, rename, move, copy, share,
 * delete, download, sort, properties, collection, comment and offline toggles. Only onMore takes
 * an argument, a View.
 */
package com.zalsatec.model.interfaces;

import android.view.View;

public interface onStatusListener {
    void onUploadPicOrVideo();

    void onUploadCamera();

    void onNewFolder();

    void onShowOldVersion();

    void onRenameFinished();

    void onShow();

    void onDismiss();

    void onReName();

    void onMove();

    void onCopy();

    void onShare();

    void onDelete();

    void onDownload();

    void onNewNote();

    void onUploadFile();

    void onNewTxt();

    void onProperty();

    void onSetSort();

    void onCollection();

    void onCancelCollection();

    void onComment();

    void onMore(View view);

    void onUpdateOffline();

    void onCancelOffline();
}
