/*
 * Keeps one shared asynchronous HTTP client, which the static block sets up once with a custom
 * user agent and a persistent cookie store. Callers reach the client through the static methods.
 * buildCookie makes a session-id cookie, and addCookieStore installs it along with a matching
 * Cookie header on the client.
 */
package com.zalsatec.util.http;

import android.content.Context;
import android.os.Build;

import com.zalsatec.AppContext;
import com.zalsatec.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Add some cookies to every api call related with box
 */
public class BoxClient {

    private static final String SEPARATOR = "_";
    /**
     * Uses port 80 for plain HTTP and port 443 for TLS; false leaves the library's no-response
     * workaround off.
     */
    private static AsyncHttpClient sClient = new AsyncHttpClient(false, 80, 443);

    static {
        // Runs at class load, so AppContext must already have an instance before this class is
        // first used.
        sClient.setUserAgent(getUserAgent(AppContext.getInstance()));
        AbstractHttpClient httpClient = sClient.getHttpClient();
        httpClient.setCookieStore(new PersistentCookieStore(AppContext.getInstance()));
    }

    /**
     * Joins the parts with underscores. For example, version 2.1 on model X1 with SDK 30 gives
     * LDClientAndroid_2.1_X1_SDK30.
     */
    public static String getUserAgent(Context context) {
        StringBuilder sb = new StringBuilder("LDClientAndroid");
        sb.append(SEPARATOR).append(Utils.getVersionName(context));
        sb.append(SEPARATOR).append(Build.MODEL);
        sb.append(SEPARATOR).append("SDK").append(Build.VERSION.SDK_INT);
        return sb.toString();
    }

    public static AbstractHttpClient getHttpClient() {
        return sClient.getHttpClient();
    }

    public static void addCookieStore(Cookie cookie, String X_LENOVO_SESS_ID) {
        CookieStore cookieStore = getHttpClient().getCookieStore();
        // If the client has no store, a fresh BasicCookieStore is made and set, so the cookie is
        // still kept.
        if (cookieStore != null) {
            cookieStore.addCookie(cookie);
        } else {
            BasicCookieStore basicCookieStore = new BasicCookieStore();
            basicCookieStore.addCookie(cookie);
            sClient.setCookieStore(basicCookieStore);
        }
        // The header carries the id passed in as the argument, which need not equal the cookie's
        // value, and is sent with later requests from this client.
        sClient.addHeader("Cookie", "X-LENOVO-SESS-ID=" + X_LENOVO_SESS_ID);
    }

    public static Cookie buildCookie(String xLenovoSessionId) {
        BasicClientCookie basicClientCookie = new BasicClientCookie("X-LENOVO-SESS-ID", xLenovoSessionId);
        return basicClientCookie;
    }

    public static void shutdown() {
        sClient.shutdown();
    }

}
