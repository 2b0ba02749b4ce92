/*
 * Bundles a URL with a connect timeout and a read timeout, all fixed at construction.
 */
package com.zalsatec.async.engine;

public class HttpRequest {
    private String mUrl = null;
    private int mConnectTimeout = 0;
    private int mReadTimeout = 0;

    public HttpRequest(String url, int connectTimeout, int readTimeout) {
        mUrl = url;
        mConnectTimeout = connectTimeout;
        mReadTimeout = readTimeout;
    }

    /**
     * Protected, so only code in this package or subclasses can read the values back.
     */
    protected String getUrl() {
        return mUrl;
    }

    protected int getConnectTimeout() {
        return mConnectTimeout;
    }

    protected int getReadTimeout() {
        return mReadTimeout;
    }
}
