/*
 * Holds the result of an HTTP call: the status code, the body stream, the ETag, an optional header
 * map and the content length. The map constructor copies the headers, storing the null key under
 * "StatusLine" and reading the ETag from the "httpETag" entry.
 */
package com.zalsatec.async.engine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpResponse {
    private int mResponseCode = 0;
    /**
     * -1 means unknown and stays that way until setContentLength is called; no constructor sets
     * it.
     */
    private long mContentLength = -1;
    private InputStream mHttpInputStream = null;
    private String mHttpETag = null;
    private Map<String, List<String>> mHeaders = null;

    public HttpResponse(int code) {
        mResponseCode = code;
    }

    public HttpResponse(int code, InputStream in, String etag) {
        mResponseCode = code;
        mHttpInputStream = in;
        mHttpETag = etag;
    }

    /**
     * Copies each header's value list into a new list, so later changes to the source map's lists
     * do not show up here. Only this constructor fills mHeaders; responses built with the other
     * two return null from getResponseHeaders.
     */
    public HttpResponse(int code, InputStream in, Map<String, List<String>> map) {
        mResponseCode = code;
        mHttpInputStream = in;
        mHeaders = new HashMap<String, List<String>>();
        Iterator<?> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<String>> entry = (Map.Entry<String, List<String>>) iter
                    .next();
            List<String> value = new ArrayList<String>();
            value.addAll(entry.getValue());
            String key = entry.getKey();
            // The null header key, which HttpURLConnection uses for the status line, is stored
            // under "StatusLine" so the map has no null key.
            mHeaders.put(key == null ? "StatusLine" : key, value);
        }

        // Looked up in the original map under the key "httpETag", not "ETag". If that key is
        // absent or its list is empty, mHttpETag stays null.
        List<String> etags = map.get("httpETag");
        if (etags != null && etags.size() > 0) {
            mHttpETag = etags.get(0);
        }
    }

    public InputStream getHttpInputStream() {
        return mHttpInputStream;
    }

    public void setHttpInputStream(InputStream httpInputStream) {
        this.mHttpInputStream = httpInputStream;
    }

    public String getHttpETag() {
        return mHttpETag;
    }

    public void setHttpETag(String httpETag) {
        this.mHttpETag = httpETag;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return mHeaders;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        this.mResponseCode = responseCode;
    }

    public long getContentLength() {
        return mContentLength;
    }

    public void setContentLength(long mContentLength) {
        this.mContentLength = mContentLength;
    }
}
