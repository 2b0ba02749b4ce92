/*
 * Callbacks for switching among the self, disk, received-share and personal-share views, plus
 * display start and finish and icon toggles.
 */
package com.zalsatec.model.interfaces;

public interface OnButtonOnclickListener {
    void changeToSelf();

    void changeToDisk();

    void changeToReceivedShare();

    void changeToPersonalShare();

    void startToDisplay();

    void finishDisplaying();

    void setDismissIcon();

    void setShowIcon();
}
