/*
 * Checked exception that carries only a message string, so callers must declare or catch it.
 */
package com.zalsatec.model.exception;

public class LockedByOtherException extends Exception {

    public LockedByOtherException(String desc) {
        super(desc);
    }
}
