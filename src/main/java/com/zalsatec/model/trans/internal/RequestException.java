/*
 * Checked exception whose message is a TaskInfo error code, which the upload request copies into
 * task.error on failure.
 */
package com.zalsatec.model.trans.internal;

public class RequestException extends Exception {
    public RequestException(String detailMessage) {
        super(detailMessage);
    }
}
