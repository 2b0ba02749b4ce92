/*
 * Callbacks for actions on file items. Bulk actions (delete, copy, move, cancel links) take a list
 * of entities, and single-item actions (rename, properties, comment, old versions) take one
 * entity. The rest cover cancelling and the start and finish of the bottom-button display.
 */
package com.zalsatec.model.interfaces;

import com.zalsatec.model.FileEntity;

import java.util.List;

public interface OnFileItemButtonOnclickListener {
    void deleteFileItems(List<FileEntity> fileEntities);

    void copyFileItems(List<FileEntity> fileEntities);

    void moveFileItems(List<FileEntity> fileEntities);

    void cancelLinkItems(List<FileEntity> keySet);

    void renameFileItem(FileEntity currentEntity);

    void propertyFileItem(FileEntity currentEntity);

    void cancelFileItem();

    void onCommentFileClicked(FileEntity currentEntity);

    void showOldVersionItem(FileEntity currentEntity);

    void startBottomButtonToDisplay();

    void finishBottomButtonDisplaying();
}
