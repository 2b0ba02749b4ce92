// Stand-in for the async-http library's client. The app only uses it to build and hold one
// process-wide Apache DefaultHttpClient (httpclient 4.5), which does all the HTTP work: the app
// executes its requests on getHttpClient() directly.
package com.loopj.android.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.CookieStore;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class AsyncHttpClient {
    private static final int TIMEOUT = 10 * 1000;
    private static final int MAX_CONNECTIONS = 10;

    private final DefaultHttpClient httpClient;
    /** Client-wide headers by name; a later addHeader with the same name replaces the value. */
    private final Map<String, String> clientHeaders = new LinkedHashMap<String, String>();

    /**
     * Registers http on httpPort and https on httpsPort. https keeps the platform's certificate
     * checks: the socket factory is the one both this httpclient and the Android copy of its SSL
     * classes share, so fixNoHttpResponseException (trust any certificate) is not applied.
     */
    public AsyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", httpPort, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), httpsPort));

        // Pooled, so that transfers, the update check and API calls can share the client at once.
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager(registry);
        manager.setMaxTotal(MAX_CONNECTIONS);
        manager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        HttpClientParams.setConnectionManagerTimeout(params, TIMEOUT);
        httpClient = new DefaultHttpClient(manager, params);
        httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) {
                synchronized (clientHeaders) {
                    for (Map.Entry<String, String> header : clientHeaders.entrySet()) {
                        request.setHeader(header.getKey(), header.getValue());
                    }
                }
            }
        });
    }

    /** Sent as User-Agent on every request the client executes. */
    public void setUserAgent(String userAgent) {
        HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
    }

    public AbstractHttpClient getHttpClient() {
        return httpClient;
    }

    public void setCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
    }

    /** Adds a header to every later request, replacing one of the same name set on the request. */
    public void addHeader(String name, String value) {
        synchronized (clientHeaders) {
            clientHeaders.put(name, value);
        }
    }

    /** Closes all connections; the client is not used afterwards. */
    public void shutdown() {
        httpClient.getConnectionManager().shutdown();
    }
}
