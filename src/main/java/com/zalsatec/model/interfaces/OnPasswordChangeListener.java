/*
 * Single callback that hands the listener a changed password string.
 */
package com.zalsatec.model.interfaces;

public interface OnPasswordChangeListener {

    void onPasswordChange(String password);
}
