package com.zalsatec.model.interfaces;

/**
 * description: interface listener for import picture.
 */
public interface ImportPictureItemOnclickListener {

    void getPictureFromBox();

    void getPictureFromLibrary();

    /**
     * Called when neither source is chosen.
     */
    void cancel();
}
