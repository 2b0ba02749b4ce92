package com.zalsatec.model.interfaces;

/**
 * description: something need to ok.
 */
public interface DialogOkListener {
    /**
     * Takes no arguments, so an implementation cannot tell dialogs apart unless each dialog gets
     * its own listener.
     */
    void onDialogOkResult();
}
