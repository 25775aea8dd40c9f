/*
 * Sends a form-encoded POST to a REST endpoint and turns the HTTP reply into an NspResponse,
 * raising NspException on transport failure or on a positive NSP_STATUS header. A subclass builds
 * the parameter map in doRequest, flattens it with encodeParams and passes it to executePost
 * together with restUrl and apiHost. request() then insists on body content and decodes it as
 * UTF-8. The shared HttpClient, target host and per-request settings all come from
 * NspHttpConnectionAdaptor. setServerUrl changes restUrl and apiHost together, so it must run
 * before request() to reach another server.
 */
package com.huawei.walletapi.server.query.nsp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public abstract class AbsNspClient {
    /**
     * Sent as the Host header of every post; setServerUrl keeps it in step with restUrl.
     */
    protected String apiHost = "api.service.example";
    protected String restUrl = "https://api.service.example/rest.php";

    /**
     * Returns null when postData is null, because no request is sent. A response whose status is
     * neither 200 nor 302 is returned without content, and request() turns that into "Request
     * failed.". Any exception during execution is wrapped with error code 2.
     */
    protected static NspResponse executePost(String url, String postData, String host,
            Context context) throws NspException {
        NspResponse response = null;
        HttpClient httpClient = null;
        // An empty url leaves httpClient null, so the check below throws code 2 instead of calling
        // the adaptor.
        if (!TextUtils.isEmpty(url)) {
            try {
                httpClient = NspHttpConnectionAdaptor.getHttpClient(url, context);
            } catch (Exception e) {
                throw new NspException("httpClient init wrong", e);
            }
        }
        if (httpClient == null) {
            throw new NspException(2, "httpClient is null");
        }
        HttpPost httpPost = NspHttpConnectionAdaptor.createPost(url);
        // getHttpClient must already have run, because the scheme name on this host, e.g.
        // "https443", is only registered there.
        HttpHost httpHost = NspHttpConnectionAdaptor.createHost(url);
        if (httpPost == null) {
            throw new NspException(2, "httpPost is null");
        }
        if (host != null) {
            httpPost.setHeader("Host", host);
        }
        NspResponse serviceResp = new NspResponse();
        try {
            HttpResponse httpResponse = null;
            // With no body nothing is executed and the method returns null; AccessTokenClient maps
            // that to "Server No Response".
            if (postData != null) {
                httpPost.setEntity(new StringEntity(postData, "UTF-8"));
                httpResponse = httpClient.execute(httpHost, httpPost);
            }
            if (httpResponse == null) {
                return response;
            }
            // The header map is created lazily; a repeated header name keeps only its last value
            // because put overwrites.
            for (Header header : httpResponse.getAllHeaders()) {
                String key = header.getName();
                String value = header.getValue();
                if (serviceResp.headers == null) {
                    serviceResp.headers = new HashMap(4);
                }
                serviceResp.headers.put(key, value);
            }
            // A non-numeric NSP_STATUS throws NumberFormatException, which the catch below wraps
            // as code 2.
            Header nspHead = httpResponse.getFirstHeader("NSP_STATUS");
            if (nspHead != null) {
                serviceResp.nspStatus = Integer.parseInt(nspHead.getValue());
            }
            serviceResp.status = httpResponse.getStatusLine().getStatusCode();
            boolean isGzip = false;
            for (Header header : httpResponse.getHeaders("Content-Encoding")) {
                if ("gzip".equalsIgnoreCase(header.getValue())) {
                    isGzip = true;
                    break;
                }
            }
            // The body is read only for 200 and 302; createPost disables redirect handling, so a
            // 302 body is returned as sent.
            if (serviceResp.status == 200 || serviceResp.status == 302) {
                serviceResp.setContent(EntityUtils.toByteArray(httpResponse.getEntity()));
            }
            response = serviceResp;
        } catch (IOException e2) {
            throw new NspException("Service unavailable." + e2.getMessage(), e2);
        } catch (Exception e3) {
            throw new NspException("Service unavailable." + e3.getMessage(), e3);
        } finally {
            // The request is released on every path.
            if (!httpPost.isAborted()) {
                httpPost.abort();
            }
        }
        // Runs after the request is released and takes precedence over the HTTP status, e.g.
        // NSP_STATUS 6 with body "x" throws code 6 with the message "6 x". Null content gives
        // "Unknown error".
        if (serviceResp.nspStatus > 0) {
            String errMsg = NspUtils.bytesToString(serviceResp.getContent());
            if (errMsg == null) {
                throw new NspException(serviceResp.nspStatus, "Unknown error");
            }
            throw new NspException(serviceResp.nspStatus, errMsg);
        }
        return response;
    }

    /**
     * Each key and value is URL-encoded as UTF-8 and written as k=v followed by '&', so the result
     * keeps a trailing separator, e.g. {b=x y} gives "b=x+y&". The order follows the map's
     * iteration order.
     */
    protected static String encodeParams(Map<String, String> params) {
        if (params.size() == 0) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                buf.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(
                        URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
            } catch (UnsupportedEncodingException e) {
                Log.w("AbsNSPClient", "UnsupportedEncodingException.");
            }
        }
        return buf.toString();
    }

    /**
     * A reply without content raises its HTTP status as the code, e.g. a 404 gives the message
     * "404 Request failed.".
     */
    public final String request(String service, Map<String, Object> params) throws NspException {
        NspResponse response = doRequest(service, params);
        if (response.getContent() == null) {
            throw new NspException(response.status, "Request failed.");
        }
        return NspUtils.bytesToString(response.getContent());
    }

    protected abstract NspResponse doRequest(String str, Map<String, Object> map)
            throws NspException;

    public final void setServerUrl(String url) {
        this.restUrl = url;
        this.apiHost = NspUtils.getHost2(url);
    }
}
