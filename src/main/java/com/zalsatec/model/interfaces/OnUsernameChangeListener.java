/*
 * Single callback that hands the listener a changed username string.
 */
package com.zalsatec.model.interfaces;

public interface OnUsernameChangeListener {

    void onUsernameChange(String username);
}
