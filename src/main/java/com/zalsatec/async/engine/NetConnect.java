/*
 * Performs the engine's HTTP calls over HttpURLConnection: form-style POST and query-string GET
 * requests with a CRC suffix on the URL, a two-step download that first probes for a 302 redirect,
 * and plain GET and POST calls for upload data. Every public request method applies the request's
 * timeouts (10 s when they are zero), the optional User-Agent and the extra headers. It then reads
 * the status code and wraps the status, the body or error stream, and the response headers in an
 * HttpResponse, handing the stream to the caller unread. Logs show parameter names only, never
 * values.
 */
package com.zalsatec.async.engine;

import android.util.Log;

import com.zalsatec.util.Logger;
import com.zalsatec.util.tools.CRC32Utils;
import com.zalsatec.util.tools.Params;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetConnect {

    public static final int GET = 1;

    public static final int POST = 2;

    public static final int POST_FILE = 3;

    private static final String TAG = "ZalsaTec:NetConnect";

    private static final String TAG_DOWNLOAD = "ZalsaTec:Download";

    public static final String TAG_UPLOAD = "ZalsaTec:Upload";

    public static final String HTTP_GET = "GET";

    public static final String HTTP_POST = "POST";

    public static final int RESPONSE_OK = 200;

    public static final int RESPONSE_PARTIAL_CONTENT = 206;

    public static final int RESPONSE_REDIRECT = 302;

    public static final int RESPONSE_BAD_REQUEST = 400;

    public static final int RESPONSE_UNAHTHORIZED = 401;

    public static final int RESPONSE_FORBIDDEN = 403;

    public static final int RESPONSE_NO_FREE_SPACE = 405;

    public static final int RESPONSE_NO_RESPOND = 404;

    public static final int RESPONSE_CONFIRM_OPERATION = 412;

    public static final String ENCODE_FORMAT = "UTF-8";

    public static final String USER_AGENT = "User-Agent";

    public static final String PARAM_DELIMITER = "&";

    /**
     * In milliseconds; used for both the connect and read timeouts whenever the request reports 0
     * for them.
     */
    public static final int DEFAULT_TIME_OUT = 10000;

    /**
     * Each request method reassigns these two fields, so they refer only to the most recent call,
     * and overlapping calls on one instance would overwrite each other's connection and stream.
     */
    private InputStream mInputStream = null;

    private HttpURLConnection mUrlConn = null;

    /**
     * Writes the parameters as key=value pairs joined by & to the request URL plus the
     * no-parameter CRC suffix, and returns the input stream on 200 or the error stream on any
     * other status.
     */
    public HttpResponse doPost(Map<String, Object> parameters, HttpRequest request, Map<String, String> httpHeader, String userAgent) throws IOException {
        String params = appendParameters(parameters);
        String strUrl = request.getUrl();

        // the CRC suffix is only added to the requested URL, not to the logged one
        String requestUrl = strUrl.concat(CRC32Utils.getNoParamCrc());

        URL url = new URL(requestUrl);
        mUrlConn = (HttpURLConnection) url.openConnection();
        mUrlConn.setRequestMethod(HTTP_POST);
        int connectTimeout = request.getConnectTimeout();
        // A zero timeout here means unset and is replaced by the default; HttpURLConnection would
        // otherwise read 0 as an infinite wait.
        if (connectTimeout == 0) {
            connectTimeout = DEFAULT_TIME_OUT;
        }
        int readTimeout = request.getReadTimeout();
        if (readTimeout == 0) {
            readTimeout = DEFAULT_TIME_OUT;
        }
        mUrlConn.setConnectTimeout(connectTimeout);
        mUrlConn.setReadTimeout(readTimeout);
        mUrlConn.setDoInput(true);
        mUrlConn.setDoOutput(true);
        if (userAgent != null) {
            mUrlConn.setRequestProperty(USER_AGENT, userAgent);
        }
        // The extra headers are applied after the User-Agent, so a User-Agent entry in httpHeader
        // replaces the userAgent argument.
        if (httpHeader != null) {
            appendExtraHttpHeaders(httpHeader, mUrlConn);
        }

        // buildLog strips the values, so only the URL and the parameter names reach the log.
        Log.d(TAG, buildLog(HTTP_POST, strUrl, params));

        if (params != null) {
            // getBytes uses the platform charset; the values are already URL-encoded to ASCII, but
            // keys are written as given.
            byte[] bytes = params.getBytes();
            mUrlConn.getOutputStream().write(bytes, 0, bytes.length);
        }
        // The stream is flushed and closed even when there are no parameters, which sends an empty
        // body.
        mUrlConn.getOutputStream().flush();
        mUrlConn.getOutputStream().close();
        int responseCode = mUrlConn.getResponseCode();
        // Only 200 counts as success; for any other status the error stream is used, which
        // HttpURLConnection returns as null when the server sent no body.
        if (responseCode != RESPONSE_OK) {
            Log.e(TAG, "responseCode:" + responseCode);
            mInputStream = mUrlConn.getErrorStream();
        } else {
            Log.d(TAG, "HTTP doPost"
                    + " Method: [responseCode = " + responseCode + "] "
                    + " URL= " + strUrl);
            mInputStream = mUrlConn.getInputStream();

            // keep the session parameter "S" from the login response cookie
            if(strUrl.contains("/user/login")){
                Map<String, List<String>> map = mUrlConn.getHeaderFields();
                // Header names are matched case-sensitively against Set-Cookie, and a login
                // answered with anything but 200 never reaches this scan.
                for(String headerName : map.keySet()){
                    if("Set-Cookie".equals(headerName)){
                        for(String cookie:map.get(headerName)){
                            if(cookie.contains("S=")) {
                                // Only the part before the first ';' is used, and the split limit
                                // of 2 keeps any '=' inside the value: "S=ab=c; Path=/" gives name
                                // "S" and value "ab=c". The name check rejects cookies such as
                                // "XS=1" that merely contain "S=".
                                String[] data = cookie.split(";")[0].split("=", 2);
                                if (data[0].equals("S")) {
                                    Params.getInstance().setHttpParamS(data[1]);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The header map from HttpURLConnection may include a null key for the status line.
        return new HttpResponse(responseCode, mInputStream, mUrlConn.getHeaderFields());
    }

    /**
     * Adds the encoded parameters as a query string and chooses the CRC suffix by whether a query
     * exists: url "/a" with {k:"v"} becomes "/a?k=v" plus getHasParamCrc(), while no parameters
     * gives "/a" plus getNoParamCrc().
     */
    public HttpResponse doGet(Map<String, Object> parameters, HttpRequest request, Map<String, String> httpHeader, String userAgent) throws IOException {
        String strUrl = request.getUrl();
        String params = appendParameters(parameters);
        String requestUrl;
        if (params != null) {
            strUrl = strUrl + "?" + params;

            requestUrl = strUrl.concat(CRC32Utils.getHasParamCrc());
        } else {
            requestUrl = strUrl.concat(CRC32Utils.getNoParamCrc());
        }

        URL url = new URL(requestUrl);
        mUrlConn = (HttpURLConnection) url.openConnection();
        mUrlConn.setRequestMethod(HTTP_GET);
        // Redirects are not followed, so a 302 comes back to the caller as a non-200 status with
        // the error stream.
        mUrlConn.setInstanceFollowRedirects(false);

        int connectTimeout = request.getConnectTimeout();
        if (connectTimeout == 0) {
            connectTimeout = DEFAULT_TIME_OUT;
        }
        int readTimeout = request.getReadTimeout();
        if (readTimeout == 0) {
            readTimeout = DEFAULT_TIME_OUT;
        }
        mUrlConn.setConnectTimeout(connectTimeout);
        mUrlConn.setReadTimeout(readTimeout);
        mUrlConn.setRequestProperty("Accept", "application/json");
        if (userAgent != null) {
            mUrlConn.setRequestProperty(USER_AGENT, userAgent);
        }
        mUrlConn.setRequestProperty("Charset", ENCODE_FORMAT);
        if (httpHeader != null) {
            appendExtraHttpHeaders(httpHeader, mUrlConn);
        }

        // The log uses the bare request URL; the query appears only as parameter names through
        // buildLog.
        Log.d(TAG, buildLog(HTTP_GET, request.getUrl(), params));

        int responseCode = mUrlConn.getResponseCode();
        if (responseCode != RESPONSE_OK) {
            Log.e(TAG, "responseCode:" + responseCode);
            mInputStream = mUrlConn.getErrorStream();
        } else {
            Log.d(TAG, "HTTP doGet"
                    + " Method: [responseCode = " + responseCode + "] "
                    + " URL= " + request.getUrl());
            mInputStream = mUrlConn.getInputStream();
        }

        return new HttpResponse(responseCode, mInputStream, mUrlConn.getHeaderFields());
    }


    /**
     * Download file from HTTP Server
     *
     * @return HttpResponseReturn the result of HTTP request
     */
    public HttpResponse download(HttpRequest request, Map<String, String> httpHeader, String userAgent)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
        //resolve the redirect target of the original url
        String redirectURL = loadRedirectURI(request);

        // The second request goes to the redirect target, or to the original url again when the
        // first answered without a redirect, with only the caller's headers. The cookie sent by
        // loadRedirectURI is not added here unless httpHeader carries it.
        URL url = new URL(redirectURL != null ? redirectURL : request.getUrl());
        mUrlConn = (HttpURLConnection) url.openConnection();
        mUrlConn.setConnectTimeout(request.getConnectTimeout() == 0 ? DEFAULT_TIME_OUT : request.getConnectTimeout());
        mUrlConn.setReadTimeout(request.getReadTimeout() == 0 ? DEFAULT_TIME_OUT : request.getReadTimeout());
        if (userAgent != null) {
            mUrlConn.setRequestProperty(USER_AGENT, userAgent);
        }
        if (httpHeader != null) {
            appendExtraHttpHeaders(httpHeader, mUrlConn);
        }

        // -1 marks a failed request; a success without a Content-Length header gets 0 from
        // getContentSize.
        long contentLength = -1;
        int responseCode = mUrlConn.getResponseCode();
        // 206 is accepted alongside 200 so that a Range header passed in httpHeader can return a
        // partial body.
        if (responseCode != RESPONSE_OK && responseCode != RESPONSE_PARTIAL_CONTENT) {
            Log.e(TAG_DOWNLOAD, "responseCode:" + responseCode + "on download url:" + url);
            mInputStream = mUrlConn.getErrorStream();
        } else {
            Log.d(TAG_DOWNLOAD, "responseCode:" + responseCode + "on download url:" + url);
            mInputStream = mUrlConn.getInputStream();
            //use the Content-Length header as the file size.
            contentLength = getContentSize(mUrlConn);
        }
        HttpResponse result = new HttpResponse(responseCode, mInputStream, mUrlConn.getHeaderFields());
        result.setContentLength(contentLength);
        return result;
    }

    /**
     * Returns the first header whose key equals "Content-Length" exactly (case-sensitive), parsed
     * as a long. The scan stops at the first null key after index 0 (where some connections put
     * the status line) and then returns 0.
     */
    private long getContentSize(HttpURLConnection conn) {
        int index = 0;
        long contentSize = 0;
        while (true) {
            String mine = conn.getHeaderFieldKey(index);
            if (mine == null && index == 0 && conn.getHeaderField(0) != null) {
                index++;
                continue;
            }
            if (mine == null) {
                break;
            }
            if (mine.equals("Content-Length")) {
                String value = conn.getHeaderField(index);
                // A non-numeric value makes Long.parseLong throw NumberFormatException, which
                // escapes download unchecked.
                contentSize = Long.parseLong(value);
                break;
            }
            index++;
        }

        return contentSize;
    }

    /**
     * get redirect url and set cookie to request.
     * Returns the Location of a 302 response, otherwise null.
     */
    private String loadRedirectURI(HttpRequest request) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        String url = request.getUrl();
        URL uri = new URL(url);

        // setFollowRedirects is static. It turns off following for every HttpURLConnection created
        // afterwards in the process, including the second download connection and those in
        // getUploadData and postUploadData, none of which set it per instance.
        HttpURLConnection.setFollowRedirects(false);
        HttpURLConnection urlConn = (HttpURLConnection) uri.openConnection();
        urlConn.setRequestMethod("GET");
        urlConn.setDoInput(true);
        urlConn.setDoOutput(false);
        urlConn.setUseCaches(false);
        urlConn.setDefaultUseCaches(false);
        urlConn.setInstanceFollowRedirects(false);
        // These fixed 10 s timeouts ignore the request's own timeout values.
        urlConn.setReadTimeout(10000);
        urlConn.setConnectTimeout(10000);
        urlConn.addRequestProperty("Cookie", RequestParser.getCookieString());

        String redirectUri = null;
        int responseCode = urlConn.getResponseCode();
        // Only 302 is treated as a redirect; a 301, 303 or 307 gives null, and download then
        // repeats the request on the original URL.
        if (responseCode == 302) {
            redirectUri = urlConn.getHeaderField("Location");
            Logger.d(TAG, "redirect download url to: " + redirectUri);
        }
        // The probe's body is never read; the connection is released as soon as the status and
        // Location have been taken.
        urlConn.disconnect();
        return redirectUri;
    }

    /**
     * For upload.
     */
    public HttpResponse getUploadData(HttpRequest request, Map<String, String> httpHeader, String userAgent) throws IOException {
        String strUrl = request.getUrl();
        URL url = new URL(strUrl);
        // No request method is set, so the connection uses HttpURLConnection's default GET, and
        // unlike doGet no CRC suffix is added to the URL.
        mUrlConn = (HttpURLConnection) url.openConnection();
        mUrlConn.setConnectTimeout(request.getConnectTimeout() == 0 ? DEFAULT_TIME_OUT : request.getConnectTimeout());
        mUrlConn.setReadTimeout(request.getReadTimeout() == 0 ? DEFAULT_TIME_OUT : request.getReadTimeout());
        if (userAgent != null) {
            mUrlConn.setRequestProperty(USER_AGENT, userAgent);
        }
        if (httpHeader != null) {
            appendExtraHttpHeaders(httpHeader, mUrlConn);
        }

        int contentLength = -1;
        int responseCode = mUrlConn.getResponseCode();
        if (responseCode != RESPONSE_OK && responseCode != RESPONSE_PARTIAL_CONTENT) {
            Log.e(TAG_UPLOAD, "responseCode:" + responseCode + "on getUploadData url:" + url);
            mInputStream = mUrlConn.getErrorStream();
        } else {
            Log.d(TAG_UPLOAD, "responseCode:" + responseCode + "on getUploadData url:" + url);
            mInputStream = mUrlConn.getInputStream();
            // getContentLength returns -1 when the header is absent or its value does not fit in
            // an int.
            contentLength = mUrlConn.getContentLength();
        }
        HttpResponse result = new HttpResponse(responseCode, mInputStream, mUrlConn.getHeaderFields());
        result.setContentLength(contentLength);
        return result;
    }

    /**
     * for posting upload data.
     */
    public HttpResponse postUploadData(HttpRequest request, Map<String, Object> parameters, Map<String, String> httpHeader, String userAgent) throws IOException {
        String strUrl = request.getUrl();
        URL url = new URL(strUrl);
        mUrlConn = (HttpURLConnection) url.openConnection();
        mUrlConn.setRequestMethod(HTTP_POST);
        int connectTimeout = request.getConnectTimeout();
        if (connectTimeout == 0) {
            connectTimeout = DEFAULT_TIME_OUT;
        }
        int readTimeout = request.getReadTimeout();
        if (readTimeout == 0) {
            readTimeout = DEFAULT_TIME_OUT;
        }
        mUrlConn.setConnectTimeout(connectTimeout);
        mUrlConn.setReadTimeout(readTimeout);
        mUrlConn.setDoInput(true);
        mUrlConn.setDoOutput(true);
        mUrlConn.setUseCaches(false);
        if (userAgent != null) {
            mUrlConn.setRequestProperty(USER_AGENT, userAgent);
        }
        if (httpHeader != null) {
            appendExtraHttpHeaders(httpHeader, mUrlConn);
        }
        // Unlike doPost, the output stream is opened only when parameters is non-null and the URL
        // gets no CRC suffix; a non-null empty map still sends an empty body.
        if (parameters != null) {
            String params = appendParameters(parameters);

            Log.d(TAG, buildLog(HTTP_POST, strUrl, params));

            if (params != null) {
                byte[] bytes = params.getBytes();
                mUrlConn.getOutputStream().write(bytes, 0, bytes.length);
            }
            mUrlConn.getOutputStream().flush();
            mUrlConn.getOutputStream().close();
        }

        int contentLength = -1;
        int responseCode = mUrlConn.getResponseCode();
        if (responseCode != RESPONSE_OK && responseCode != RESPONSE_PARTIAL_CONTENT) {
            Log.e(TAG_UPLOAD, "responseCode:" + responseCode + "on postUploadData url:" + url);
            mInputStream = mUrlConn.getErrorStream();
        } else {
            Log.d(TAG_UPLOAD, "responseCode:" + responseCode + "on postUploadData url:" + url);
            mInputStream = mUrlConn.getInputStream();
            contentLength = mUrlConn.getContentLength();
        }
        HttpResponse result = new HttpResponse(responseCode, mInputStream, mUrlConn.getHeaderFields());
        result.setContentLength(contentLength);
        return result;
    }


    /**
     * Builds key=value pairs joined by &, URL-encoding values but not keys, and returns null when
     * the map is null or empty or yields no pair. Lists and String arrays repeat the key once per
     * element, and other objects go through String.valueOf. For example {a:"x y", ids:["1","2"]}
     * gives "a=x+y&ids=1&ids=2", with pair order following the map's iteration order.
     */
    private String appendParameters(Map<String, Object> parameters) throws UnsupportedEncodingException {
        if (parameters == null || parameters.size() < 1) {
            return null;
        }

        StringBuilder params = new StringBuilder();
        Set<Map.Entry<String, Object>> entrys = parameters.entrySet();
        String key, paramList, paramArray;
        Object value;
        for (Map.Entry<String, Object> entry : entrys) {
            key = entry.getKey();
            value = entry.getValue();
            // Entries with a null key or a null value are dropped without notice.
            if (key != null && value != null) {
                if (value instanceof String) {
                    params.append(key).append("=")
                            .append(URLEncoder.encode((String) value, ENCODE_FORMAT))
                            .append(PARAM_DELIMITER);
                } else if (value instanceof List) {
                    paramList = appendListParameters(key, (List) value);
                    if (paramList != null) {
                        params.append(paramList);
                    }
                } else if (value instanceof String[]) {
                    paramArray = appendArrayParameters(key, (String[]) value);
                    if (paramArray != null) {
                        params.append(paramArray);
                    }
                } else {
                    params.append(key).append("=")
                            .append(URLEncoder.encode(String.valueOf(value), ENCODE_FORMAT))
                            .append(PARAM_DELIMITER);
                }
            }
        }
        if (params.length() == 0) {
            return null;
        }
        // Every appended piece ends with &, so removing one character drops exactly the trailing
        // delimiter.
        params.deleteCharAt(params.length() - 1);
        return params.toString();
    }

    /**
     * setRequestProperty replaces any earlier value for the same key, so these headers override
     * any set before this call.
     */
    public static void appendExtraHttpHeaders(Map<String, String> extraHeaders, HttpURLConnection urlConn) {
        if (extraHeaders != null) {
            Set<Map.Entry<String, String>> entrys = extraHeaders.entrySet();
            String key, value;
            for (Map.Entry<String, String> entry : entrys) {
                key = entry.getKey();
                value = entry.getValue();
                if (key != null) {
                    if (value == null) {
                        value = "";
                    }
                    urlConn.setRequestProperty(key, value);
                }
            }
        } else {
            Log.w(TAG, "extra headers is null.");
        }
    }

    /**
     * Non-String elements are skipped; a list holding none yields an empty string, which adds
     * nothing to the result. Each pair keeps its trailing &.
     */
    private String appendListParameters(String key, List<?> parameterList) throws UnsupportedEncodingException {
        StringBuilder paramsList = new StringBuilder();
        if (parameterList == null || parameterList.size() <= 0) {
            return null;
        }
        for (Object param : parameterList) {
            if (param instanceof String) {
                paramsList.append(key).append("=")
                        .append(URLEncoder.encode((String) param, ENCODE_FORMAT))
                        .append(PARAM_DELIMITER);
            }
        }

        return paramsList.toString();
    }

    /**
     * A null element makes URLEncoder.encode throw NullPointerException, so the array must hold
     * only non-null strings.
     */
    private String appendArrayParameters(String key, String[] parameterArray) throws UnsupportedEncodingException {
        StringBuilder paramsArray = new StringBuilder();
        if (parameterArray == null || parameterArray.length <= 0) {
            return null;
        }
        for (String param : parameterArray) {
            paramsArray.append(key).append("=")
                    .append(URLEncoder.encode(param, ENCODE_FORMAT))
                    .append(PARAM_DELIMITER);
        }

        return paramsArray.toString();
    }

    /**
     * A null params string shows up as the literal "null", because StringBuilder appends a null
     * String that way.
     */
    private String buildLog(String httpMethod, String url, String params) {
        StringBuilder log = new StringBuilder();
        log.append("HTTP ").append(httpMethod)
                .append(" URL:").append(url)
                .append("---PARAM:").append(paramNames(params));

        return log.toString();
    }

    /**
     * For example "a=1&b=2&c" gives "a&b&c": each pair is cut at its first '=', and a pair without
     * '=' is kept whole.
     */
    private String paramNames(String params) {
        if (params == null) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        for (String pair : params.split(PARAM_DELIMITER)) {
            int index = pair.indexOf('=');
            if (names.length() > 0) {
                names.append(PARAM_DELIMITER);
            }
            names.append(index >= 0 ? pair.substring(0, index) : pair);
        }
        return names.toString();
    }
}
