/*
 * Keeps one process-wide HttpClient over a thread-safe connection pool, built lazily on the first
 * getHttpClient call from static socket factories and parameters. Every URL is parsed into host,
 * port and TLS flag, and a scheme named after protocol plus port is registered on first use.
 * createHost addresses that same scheme, so getHttpClient has to run first for a new port.
 * createPost gives each request 30-second connect and read timeouts and turns off redirect
 * following.
 */
package com.huawei.walletapi.server.query.nsp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class NspHttpConnectionAdaptor {
    /**
     * These static fields are shared by all callers; the synchronized methods guard creation and
     * scheme registration.
     */
    private static HttpClient httpClient = null;
    private static SSLSocketFactory sslSocketFactory = null;
    private static PlainSocketFactory plainSocketFactory = null;
    private static SchemeRegistry schemeRegistry = null;
    private static HttpParams httpParams = null;

    // Scheme names carry the port, so every port gets its own registration.
    private static String schemeName(UrlInfo msgUrlInfo) {
        if (msgUrlInfo.secure) {
            return "https" + msgUrlInfo.port;
        }
        return "http" + msgUrlInfo.port;
    }

    /**
     * Lazy creation and the check-then-register step share the class lock, so concurrent callers
     * neither build two clients nor register a scheme twice. Every call also sets accept-encoding
     * on the shared client parameters.
     */
    public static synchronized HttpClient getHttpClient(String messageAddr, Context context)
            throws NspException {
        if (httpClient == null) {
            httpClient = createClient(context);
        }
        UrlInfo msgUrlInfo = parseUrl(messageAddr);
        String schemeName = schemeName(msgUrlInfo);
        SchemeRegistry registry = httpClient.getConnectionManager().getSchemeRegistry();
        if (registry.get(schemeName) == null) {
            if (msgUrlInfo.secure) {
                registry.register(new Scheme(schemeName, sslSocketFactory, msgUrlInfo.port));
            } else {
                registry.register(new Scheme(schemeName, plainSocketFactory, msgUrlInfo.port));
            }
        }
        httpClient.getParams().setParameter("accept-encoding", "gzip");
        return httpClient;
    }

    private static UrlInfo parseUrl(String messageAddr) throws NspException {
        if (TextUtils.isEmpty(messageAddr)) {
            throw new NspException(2, "Url is empty.");
        }
        UrlInfo msgUrlInfo = new UrlInfo();
        String host = "";
        int port = 443;
        try {
            URL url = new URL(messageAddr);
            host = url.getHost();
            port = url.getPort();
        } catch (Exception e) {
            Log.w("NSPHttpConnectionAdaptor", "getURLInfo: Exception");
        }
        // This manual scan runs only when URL parsing failed or gave no host. The host ends at the
        // first ':' after any "//", otherwise at the next '/', otherwise at the end of the text.
        if (TextUtils.isEmpty(host)) {
            int start = messageAddr.indexOf("//");
            start = start == -1 ? 0 : start + 2;
            int end = messageAddr.indexOf(':', start);
            if (end == -1) {
                end = messageAddr.indexOf('/', start);
            }
            if (end < 0) {
                end = messageAddr.length();
            }
            host = messageAddr.substring(start, end);
        }
        String strUrl = messageAddr.toLowerCase(Locale.getDefault());
        boolean https = strUrl.startsWith("https");
        int httpPort = port <= 0 ? https ? 443 : 80 : port;
        if (https) {
            msgUrlInfo.secure = true;
        } else {
            msgUrlInfo.secure = false;
        }
        msgUrlInfo.port = httpPort;
        // An empty host leaves the UrlInfo default in place.
        if (!TextUtils.isEmpty(host)) {
            msgUrlInfo.host = host;
        }
        return msgUrlInfo;
    }

    public static HttpPost createPost(String messageAddr) {
        HttpPost httpPost = (HttpPost) new WeakReference(new HttpPost(messageAddr)).get();
        if (httpPost != null) {
            // Both timeouts are 30000 milliseconds, applied per request rather than on the shared
            // client.
            httpPost.getParams().setParameter("http.connection.timeout", Integer.valueOf(30000));
            httpPost.getParams().setParameter("http.socket.timeout", Integer.valueOf(30000));
            httpPost.getParams().setParameter("http.protocol.handle-redirects", Boolean.valueOf(false));
        }
        return httpPost;
    }

    /**
     * Uses the same protocol-plus-port scheme name that getHttpClient registers, e.g. "https443"
     * for the default TLS port.
     */
    public static HttpHost createHost(String messageAddr) throws NspException {
        UrlInfo msgUrlInfo = parseUrl(messageAddr);
        String schemeName = schemeName(msgUrlInfo);
        return (HttpHost) new WeakReference(new HttpHost(msgUrlInfo.host, msgUrlInfo.port, schemeName)).get();
    }

    /**
     * Runs its body once, guarded by sslSocketFactory being null. The pool allows 20 connections
     * per route by default, 100 for localhost:80 and 800 in total. The plain "https"/443 and
     * "http"/80 schemes are registered up front. A key or TLS setup exception is logged and leaves
     * the remaining fields unset.
     */
    private static synchronized void initSocketFactories(Context context) {
        try {
            if (sslSocketFactory == null) {
                httpParams = new BasicHttpParams();
                HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
                HttpProtocolParams.setUseExpectContinue(httpParams, false);
                ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
                connPerRoute.setMaxForRoute(new HttpRoute(new HttpHost("localhost", 80)), 100);
                ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRoute);
                ConnManagerParams.setMaxTotalConnections(httpParams, 800);
                sslSocketFactory = new NspSslSocketFactory(context);
                sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
                plainSocketFactory = PlainSocketFactory.getSocketFactory();
                schemeRegistry.register(new Scheme("http", plainSocketFactory, 80));
            }
        } catch (UnrecoverableKeyException e) {
            Log.w("NSPHttpConnectionAdaptor", "SSLContext initSocketFactory failed: UnrecoverableKeyException");
        } catch (KeyStoreException e2) {
            Log.w("NSPHttpConnectionAdaptor", "SSLContext initSocketFactory failed: KeyStoreException");
        } catch (KeyManagementException e3) {
            Log.w("NSPHttpConnectionAdaptor", "SSLContext initSocketFactory failed: KeyManagementException");
        } catch (NoSuchAlgorithmException e4) {
            Log.w("NSPHttpConnectionAdaptor", "SSLContext initSocketFactory failed: NoSuchAlgorithmException");
        }
    }

    /**
     * Any failure while building the client is rethrown as an NspException with code 2.
     */
    private static synchronized HttpClient createClient(Context context) throws NspException {
        try {
            initSocketFactories(context);
            return new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
        } catch (Exception e) {
            throw new NspException("ClientConnectionManager init wrong", e);
        }
    }
}
