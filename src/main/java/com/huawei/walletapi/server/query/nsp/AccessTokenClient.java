/*
 * Posts a token-authenticated service call: the access token, the service name, the caller's
 * parameters, the response format and a timestamp in seconds are encoded and sent through
 * executePost. An empty token or an empty service name fails with code 1 before any network work.
 */
package com.huawei.walletapi.server.query.nsp;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class AccessTokenClient extends AbsNspClient {
    private String accessToken;
    private Context context;

    public AccessTokenClient(String token, Context context) {
        // A JVM system property is process-wide, so setting it here affects every later
        // connection, not only this client.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        this.accessToken = token;
        this.context = context;
    }

    @Override
    protected final NspResponse doRequest(String service, Map<String, Object> queryParams)
            throws NspException {
        // Caller entries are put after access_token and nsp_svc and can overwrite them; nsp_fmt
        // and nsp_ts are put last, so they always win.
        Map<String, String> p = new HashMap();
        if (TextUtils.isEmpty(this.accessToken)) {
            throw new NspException(1, "Access_token is empty.");
        }
        p.put("access_token", this.accessToken);
        if (TextUtils.isEmpty(service)) {
            throw new NspException(1, "Service name is empty.");
        }
        p.put("nsp_svc", service);
        try {
            // Non-string values go through JsonUtils.toJson; a failure there, or a null map,
            // surfaces as code 1 with the cause's message appended.
            for (Map.Entry<String, Object> element : queryParams.entrySet()) {
                String key = element.getKey();
                Object value = element.getValue();
                if (value instanceof String) {
                    p.put(key, (String) value);
                } else {
                    p.put(key, JsonUtils.toJson(value));
                }
            }
        } catch (Exception e) {
            throw new NspException(1, "Parameter json-serialize failed." + e.getMessage());
        }
        p.put("nsp_fmt", "JSON");
        // Whole seconds, e.g. 1234567890123 ms becomes "1234567890".
        p.put("nsp_ts", String.valueOf(System.currentTimeMillis() / 1000));
        String requestBody = encodeParams(p);
        NspResponse response = executePost(this.restUrl, requestBody, this.apiHost, this.context);
        if (response != null) {
            return response;
        }
        throw new NspException(1, "Server No Response");
    }
}
