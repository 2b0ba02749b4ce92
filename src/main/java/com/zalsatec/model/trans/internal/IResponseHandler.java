/*
 * Callbacks for each stage of a transfer request, from waiting through progress to finish, cancel
 * or failure, each given the request itself.
 */
package com.zalsatec.model.trans.internal;

public interface IResponseHandler {
    void onWait(AsyncRequest request);
    void onStart(AsyncRequest request);
    void onPause(AsyncRequest request);
    void onProgress(AsyncRequest request);
    void onFinish(AsyncRequest request);
    void onCancel(AsyncRequest request);
    void onFailure(AsyncRequest request);
}
