/*
 * Wraps a single service call: the encoded content goes under "params", AccessTokenClient posts it
 * to the given server, and the reply text is post-processed. Gateway codes 102 and 6 become a
 * synthetic JSON failure string instead of an exception. Other non-zero codes raise a bare
 * IOException, and code 0 returns null. Also provides a JSON-style unescaper that writes to a
 * Writer.
 */
package com.huawei.walletapi.server.query.nsp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class NspBaseBiz extends NspBase {
    public NspBaseBiz() {
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    public static String callService(String serverURL, String accessToken, String serviceName,
            String encodeContent, Context context) throws IOException, JSONException, TimeoutException {
        Map<String, Object> queryParams = new HashMap();
        // Null or empty content leaves the map empty, so only the fixed fields are posted.
        if (!TextUtils.isEmpty(encodeContent)) {
            queryParams.put("params", encodeContent);
        }
        boolean isException = false;
        String response = null;
        try {
            AccessTokenClient client = new AccessTokenClient(accessToken, context);
            client.setServerUrl(serverURL);
            response = client.request(serviceName, queryParams);
        } catch (NspException e) {
            isException = true;
            Log.w("NSPBaseBiz", "call failed int methed after");
            // With errorCode 0 nothing here runs, response stays null and is returned, because
            // isException skips the checks below.
            if (e.errorCode != 0) {
                Log.i("NSPBaseBiz", "NSPException. and errorCode = " + e.errorCode);
                JSONObject failedObj = new JSONObject();
                failedObj.put("returnCode", "-123456789l");
                failedObj.put("nspreturnCode", e.errorCode + "");
                failedObj.put("returnDesc", e.getMessage() + "");
                // For example, code 6 returns
                // {"returnCode":"900200","nspreturnCode":"6","returnDesc":"gateway return code6"}
                // unchanged, because the post-processing below only runs without an exception.
                if (e.errorCode == 102 || e.errorCode == 6) {
                    failedObj.put("returnCode", "900200");
                    failedObj.put("returnDesc", "gateway return code" + e.errorCode);
                    response = failedObj.toString();
                } else {
                    failedObj.toString();
                    throw new IOException();
                }
            }
        }
        // The string is assumed to be the JSON payload wrapped in one pair of quotes with escaped
        // inner quotes.
        if (!isException) {
            if (response == null) {
                throw new IOException();
            }
            // For example, "{\"k\":1}" becomes "{"k":1}" here and then {"k":1} after the quotes
            // are stripped below. A literal doubled-backslash r and n pair becomes <br/>.
            response = response.replaceAll("\\\\\"", "\"").replaceAll("\\\\\\\\r\\\\\\\\n", "<br/>");
            if (response.indexOf("\"") == 0) {
                response = response.substring(1);
            }
            // The length guard matters when stripping the first quote leaves "": lastIndexOf gives
            // -1, which equals length-1, and substring(0, -1) would throw.
            if (response.length() > 0 && response.lastIndexOf("\"") == response.length() - 1) {
                response = response.substring(0, response.length() - 1);
            }
        }
        return response;
    }

    public static void unescapeJson(Writer out, String str) throws IOException {
        if (str != null) {
            int sz = str.length();
            StringBuffer unicode = new StringBuffer(4);
            boolean hadSlash = false;
            boolean inUnicode = false;
            for (int i = 0; i < sz; i++) {
                char ch = str.charAt(i);
                if (inUnicode) {
                    unicode.append(ch);
                    if (unicode.length() == 4) {
                        try {
                            out.write((char) Integer.parseInt(unicode.toString(), 16));
                            unicode.setLength(0);
                            inUnicode = false;
                            hadSlash = false;
                        } catch (NumberFormatException e) {
                            Log.i("NSPBaseBiz", "NumberFormatException.");
                        }
                    } else {
                        // Keeps collecting until four characters are buffered.
                        continue;
                    }
                } else if (hadSlash) {
                    hadSlash = false;
                    switch (ch) {
                        case '\"':
                            out.write(34);
                            break;
                        case '\'':
                            out.write(39);
                            break;
                        case '\\':
                            out.write(92);
                            break;
                        case 'b':
                            out.write(8);
                            break;
                        case 'f':
                            out.write(12);
                            break;
                        case 'n':
                            out.write(10);
                            break;
                        case 'r':
                            out.write(13);
                            break;
                        case 't':
                            out.write(9);
                            break;
                        case 'u':
                            inUnicode = true;
                            break;
                        default:
                            out.write(ch);
                            break;
                    }
                } else if (ch == '\\') {
                    hadSlash = true;
                } else {
                    out.write(ch);
                }
            }
            if (hadSlash) {
                out.write(92);
            }
        }
    }
}
