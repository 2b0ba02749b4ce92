// Stand-in for the async-http library's handle on a running request: it wraps the request's
// Future, through which the request is watched and cancelled.
package com.loopj.android.http;

import java.util.concurrent.Future;

public class RequestHandler {
    private final Future<?> request;

    public RequestHandler(Future<?> request) {
        this.request = request;
    }

    public boolean isCancelled() {
        return request.isCancelled();
    }

    public boolean isFinished() {
        return request.isDone();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return request.cancel(mayInterruptIfRunning);
    }
}
