/*
 * Sends HTTP requests through NetConnect and turns JSON replies into a JSONObject for callers.
 * Each request method builds the same Cookie header from a shared static session cookie plus the
 * current locale's language, and sends the same user-agent string. getParseData retries network
 * failures and stores the HTTP status under ResponseCode in each result. It picks its error codes
 * from the per-thread handleNetwkFailure flag, which AbstractAsyncOperation sets around each exec.
 * buildSessionCookie must run before a request for the session cookie to be sent, and the download
 * and upload methods return the raw HttpResponse.
 */
package com.zalsatec.async.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zalsatec.AppContext;
import com.zalsatec.util.Intents;
import com.zalsatec.util.Logger;
import com.zalsatec.util.Utils;
import com.zalsatec.util.tools.Tools;
import com.torlazo.zalsatec.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestParser {
    /**
     * Prefix added to error codes when the calling thread's handleNetwkFailure flag is false, so
     * ERROR_1003 becomes RUNTIME_ERROR_1003.
     */
    public static String RUNTIME = "RUNTIME_";
    /**
     * Key under which getParseData stores the HTTP status in every JSONObject it builds.
     */
    public static String RESPONSE_CODE = "ResponseCode";
    private static final String TAG = "ZalsaTec:RequestParser";
    private static String SEPARATOR = "_";
    /**
     * Holds the "key=id" pair set by buildSessionCookie and is shared by all threads; while it is
     * null, only the language cookie is sent.
     */
    private static String sSessionCookie;
    /**
     * Number of attempts getParseData makes; timeouts, unknown-host errors and other I/O errors
     * are swallowed until the last attempt, when they become exceptions.
     */
    private static int sRetryTimes = 2;

    public static final ThreadLocal<Boolean> networkUsed = new ThreadLocal<>();
    /**
     * Per-thread choice of error style: null or true gives plain codes such as ERROR_1002, while
     * false gives RUNTIME_-prefixed codes and lets an empty body with status 200 pass as a
     * status-only result.
     */
    public static final ThreadLocal<Boolean> handleNetwkFailure = new ThreadLocal<>();

    /**
     * Yields LDClientAndroid_<versionName>_<model>_SDK<level>; for example, version 2.1 on API
     * level 30 gives LDClientAndroid_2.1_<model>_SDK30.
     */
    public static String getUserAgent() {
        StringBuilder user_agent = new StringBuilder("LDClientAndroid").append(SEPARATOR)
                .append(Utils.getVersionName(AppContext.getInstance()))
                .append(SEPARATOR).append(Build.MODEL)
                .append(SEPARATOR).append("SDK").append(Build.VERSION.SDK_INT);
        return user_agent.toString();
    }

    /**
     * Copies in 512-byte chunks until read returns -1; neither stream is closed, so the caller
     * still owns both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[512];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer ,0 ,bytesRead);
        }
    }

    /**
     * A null id becomes the literal text "null" after the "=" through string concatenation.
     */
    public static void buildSessionCookie(String id) {
        String key = "X-LENOVO-SESS-ID";
        String value = id;
        sSessionCookie = key + "=" + value;
    }

    public static String buildLanguageCookie() {
        Locale current = AppContext.getInstance().getResources()
                .getConfiguration().locale;
        String lag = current.getLanguage();

        return "language=" + lag;
    }

    /**
     * Same pair joined with "&" for use in a URL, such as the session pair followed by
     * "&language=en"; with no session it is just "language=en".
     */
    public static String getUrlCookieString() {
        String cookie = buildLanguageCookie();
        if (!(sSessionCookie == null)) {
            cookie = sSessionCookie + "&"
                    + cookie;
        }

        return cookie;
    }

    /**
     * Joins with ";" as a Cookie header expects; the result is never null, so every caller here
     * always sends a Cookie header.
     */
    public static String getCookieString() {
        String cookie = buildLanguageCookie();
        if (!(sSessionCookie == null)) {
            cookie = sSessionCookie + ";"
                    + cookie;
        }

        return cookie;
    }

    /**
     * Sends a GET or POST and returns the reply as a JSONObject, or null on a 401 with a body, on
     * an auth-challenge I/O error, or when no response comes back. A type that is neither GET nor
     * POST leaves response null, so the loop breaks and null is returned.
     */
    public static JSONObject getParseData(String url, Map<String, Object> postParams, int type) throws BoxServerException {
        JSONObject result = null;
        NetConnect client = new NetConnect();
        HttpResponse response = null;
        if (url == null || url.isEmpty()) {
            Log.e(TAG, "HTTP url is null !!! ");
            throw new BoxServerException("ERROR_1001", "Http url null");
        }

        String cookie = getCookieString();
        Map<String, String> requestProperty = null;
        if (cookie != null) {
            requestProperty = new HashMap<String, String>();
            requestProperty.put("Cookie", cookie);
        }

        Context mContext = AppContext.getInstance();
        // With sRetryTimes at 2, a timeout on attempt 0 is swallowed and the loop tries again,
        // while a timeout on attempt 1 throws.
        for (int i = 0; i < sRetryTimes; ++i) {
            try {

                // A network status of 3 stops the attempt before any request is made, with
                // ERROR_1003.
                if (Tools.getNetStatus(mContext) == 3) {
                    throw new BoxServerException("ERROR_1003",
                            mContext.getString(R.string.network_error));
                }

                HttpRequest httpRequest = new HttpRequest(url, 0, 0);
                long start = System.currentTimeMillis();
                if (type == NetConnect.GET) {
                    response = client.doGet(postParams, httpRequest, requestProperty, getUserAgent());
                } else if (type == NetConnect.POST) {
                    response = client.doPost(postParams, httpRequest, requestProperty, getUserAgent());
                }
                if (null == response) {
                    break;
                }
                if (response.getHttpInputStream() != null) {
                    // A 401 with a body is treated as an expired session: a permission-guarded
                    // broadcast informs receivers, and the caller gets null instead of an
                    // exception.
                    if (response.getResponseCode() == 401) {
                        Intent sessionTimeoutIntent = new Intent("box.zalsatec.session.timeout");
                        AppContext.getInstance().sendBroadcast(sessionTimeoutIntent, Intents.PERMISSION_SESSION_TIMEOUT);
                        return null;
                    } else {
                        InputStream in = response.getHttpInputStream();
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        copyStream(in, os);
                        // Decodes the collected bytes with the platform default charset.
                        String content = os.toString();

                        Log.d(TAG, "url:[" + url
                                + "],time spent:[" + (System.currentTimeMillis() - start) + "]"
                                + ",result:[" + content + "]");
                        // An empty body is an error in plain mode; in RUNTIME mode it is accepted
                        // only with status 200 and yields {ResponseCode:200}.
                        if (content.length() <= 0) {
                            if (handleNetwkFailure.get() == null || handleNetwkFailure.get()) {
                                throw new BoxServerException("ERROR_1001", "Host null data");
                            } else {
                                if (response.getResponseCode() != 200) {
                                    throw new BoxServerException(RUNTIME + "ERROR_1003", "Host null data");
                                }
                                result = new JSONObject();
                                result.put(RESPONSE_CODE, response.getResponseCode());
                            }
                        } else if (content.startsWith("{")) {
                            result = new JSONObject(content);
                            result.put(RESPONSE_CODE, response.getResponseCode());
                        } else if (content.startsWith("[")) {
                            // A top-level array cannot hold the status key, so it is wrapped:
                            // "[1,2]" with status 200 becomes {result:[1,2], ResponseCode:200}.
                            JSONArray jsons = new JSONArray(content);
                            result = new JSONObject();

                            result.put("result", jsons);
                            result.put(RESPONSE_CODE, response.getResponseCode());
                        } else {
                            // Any other text, such as HTML, is dropped and only the status is
                            // kept.
                            result = new JSONObject();

                            result.put(RESPONSE_CODE, response.getResponseCode());
                        }
                    }
                } else {
                    // With no body stream, only the status is returned, plus the first Location
                    // header value for a 302 when that value is non-empty.
                    result = new JSONObject();
                    int code = response.getResponseCode();
                    result.put(RESPONSE_CODE, code);

                    if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                        List<String> list = response.getResponseHeaders().get("Location");
                        String location = list.get(0);
                        if (location != null && !location.equals("")) {
                            result.put("Location", location);
                        }
                    }
                }
                return result;
            } catch (JSONException e) {
                // A malformed body is not retried and fails at once with ERROR_1004 or
                // RUNTIME_ERROR_1003.
                Log.e(TAG, "Json parse fail, " + url, e);
                if (handleNetwkFailure.get() == null || handleNetwkFailure.get()) {
                    throw new BoxServerException("ERROR_1004", e.getMessage());
                } else {
                    throw new BoxServerException(RUNTIME + "ERROR_1003", e.getMessage());
                }
            } catch (SocketTimeoutException e) {
                // On earlier attempts the exception is swallowed and control falls through to the
                // next pass of the loop.
                if (i == (sRetryTimes - 1)) {
                    Log.e(TAG, "Socket timeout!!!" + url, e);
                    if (handleNetwkFailure.get() == null || handleNetwkFailure.get()) {
                        throw new BoxServerException("ERROR_1002", e.getMessage());
                    } else {
                        throw new BoxServerException(RUNTIME + "ERROR_1003", e.getMessage());
                    }
                }
            } catch (UnknownHostException e) {
                if (i == (sRetryTimes - 1)) {
                    Log.e(TAG,
                            "A UnknownHost exception, maybe network problem, " + url,
                            e);
                    if (handleNetwkFailure.get() == null || handleNetwkFailure.get()) {
                        throw new BoxServerException("ERROR_1001", e.getMessage());
                    } else {
                        throw new BoxServerException(RUNTIME + "ERROR_1003", e.getMessage());
                    }
                }
            } catch (IOException e) {
                // This message is taken as a session timeout and handled like a 401, with no
                // retry.
                if (e.getMessage() != null && e.getMessage().contains("No authentication challenges found")) {
                    Intent sessionTimeoutIntent = new Intent("box.zalsatec.session.timeout");
                    AppContext.getInstance().sendBroadcast(sessionTimeoutIntent, Intents.PERMISSION_SESSION_TIMEOUT);
                    return null;
                } else {
                    if (i == (sRetryTimes - 1)) {
                        Log.e(TAG, "Json data io fail, " + url, e);
                        if (handleNetwkFailure.get() == null || handleNetwkFailure.get()) {
                            throw new BoxServerException("ERROR_1008", e.getMessage());
                        } else {
                            throw new BoxServerException(RUNTIME + "ERROR_1008", e.getMessage());
                        }
                    }
                }
            }
        }

        // Reached only after a null response breaks the loop, because every other path returns or
        // throws, so the value here is null.
        return result;
    }

    /**
     * Returns the raw download response, or null when the range is invalid or NetConnect returns
     * none.
     */
    public static HttpResponse getDownloadData(String url, long start, long end) throws IOException,
            KeyManagementException, NoSuchAlgorithmException {
        //NOTICE:start和end两个参数以0为初始值
        HttpResponse response = null;
        if (start < 0 || end < 0 || start > end) {
            Logger.e(TAG, "getDownloadData: start < 0 || end < 0 || start > end");
            Logger.e(TAG, "getDownloadData: start:" + start + "end:" + end);
            return response;
        }
        NetConnect client = new NetConnect();
        String cookie = getCookieString();
        Map<String, String> requestProperty = null;
        if (cookie != null) {
            requestProperty = new HashMap<String, String>();
            requestProperty.put("Cookie", cookie);
        }

        // A Range header is sent only when both bounds are nonzero: start 100 and end 199 send
        // "bytes=100-199" (inclusive), while a start of 0 fetches with no Range header.
        if (start != 0 && end != 0) {
            requestProperty.put("Range", String.format(Locale.US, "bytes=%1$d-%2$d", start, end));
        }

        HttpRequest httpRequest = new HttpRequest(url, 0, 0);
        response = client.download(httpRequest, requestProperty, getUserAgent());
        if (response == null) {
            Logger.e(TAG, "getDownloadData: null response!");
        }

        return response;
    }

    /**
     * Asks NetConnect.getUploadData with the same Cookie and user agent, and returns the raw
     * response, which may be null.
     */
    public static HttpResponse getUploadData(String url) throws IOException {
        NetConnect client = new NetConnect();
        String cookie = getCookieString();
        Map<String, String> requestProperty = null;
        if (cookie != null) {
            requestProperty = new HashMap<String, String>();
            requestProperty.put("Cookie", cookie);
        }

        HttpRequest httpRequest = new HttpRequest(url, 0, 0);
        HttpResponse response = client.getUploadData(httpRequest, requestProperty, getUserAgent());
        if (response == null) {
            Logger.e(TAG, "getDownloadData: null response!");
        }

        return response;
    }

    /**
     * A headers map passed in by the caller is changed in place: the Cookie entry is added to it,
     * replacing any Cookie already there.
     */
    public static HttpResponse postUploadData(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
        NetConnect client = new NetConnect();
        String cookie = getCookieString();
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        if (cookie != null) {
            headers.put("Cookie", cookie);
        }

        HttpRequest httpRequest = new HttpRequest(url, 0, 0);
        HttpResponse response = client.postUploadData(httpRequest, params, headers, getUserAgent());
        if (response == null) {
            Logger.e(TAG, "getDownloadData: null response!");
        }

        return response;
    }
}
