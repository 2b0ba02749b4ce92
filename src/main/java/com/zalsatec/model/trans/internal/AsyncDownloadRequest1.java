/*
 * Abstract base for download requests that adds an optional link to a parent folder request and
 * declares the callbacks each download subclass supplies for waiting, starting, failing with a
 * code, progress and finishing. Linking a parent through setParentRequest marks the request as a
 * sub-request.
 */
package com.zalsatec.model.trans.internal;

import com.zalsatec.model.trans.TaskInfo;
import com.zalsatec.util.tools.Params;

public abstract class AsyncDownloadRequest1 extends com.zalsatec.model.trans.internal.AsyncRequest {
    protected com.zalsatec.model.trans.internal.AsyncDownloadFolderRequest1 mParentRequest;
    protected boolean mIsSubRequest = false;
    protected Params mParams = Params.getInstance();

    public AsyncDownloadRequest1(TransmissionService service, com.zalsatec.model.trans.TaskInfo task,
                                 IResponseHandler responseHandler) {
        super(service, task, responseHandler);
    }

    /**
     * A null parent leaves both fields unchanged, so mIsSubRequest stays false until a non-null
     * parent is given, and an existing link is never cleared here.
     */
    protected void setParentRequest(com.zalsatec.model.trans.internal.AsyncDownloadFolderRequest1 parentRequest) {
        if (parentRequest != null) {
            mIsSubRequest = true;
            mParentRequest = parentRequest;
        }
    }

    protected abstract void onWait(com.zalsatec.model.trans.TaskInfo task);

    protected abstract void onStart(com.zalsatec.model.trans.TaskInfo task);

    protected abstract void onFail(com.zalsatec.model.trans.TaskInfo task, long code);

    protected abstract void onProgress(com.zalsatec.model.trans.TaskInfo task, long progress);

    protected abstract void onFinish(com.zalsatec.model.trans.TaskInfo task);
}
