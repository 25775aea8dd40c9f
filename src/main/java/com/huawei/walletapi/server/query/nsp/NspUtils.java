/*
 * Helpers for decoding UTF-8 response bytes and for pulling the host out of a URL string.
 */
package com.huawei.walletapi.server.query.nsp;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

public final class NspUtils {
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * Null in gives null out; otherwise the bytes are decoded as UTF-8.
     */
    public static String bytesToString(byte[] ptInfo) {
        return ptInfo == null ? null : new String(ptInfo, UTF8_CHARSET);
    }

    public static String getHost2(String restUrl) {
        String host = "";
        try {
            host = new URL(restUrl).getHost();
        } catch (MalformedURLException e) {
            Log.w("NSPUtils", "MalformedURLException");
            if (!(restUrl == null || restUrl.length() == 0)) {
                int start = restUrl.indexOf("//");
                start = start == -1 ? 0 : start + 2;
                int end = restUrl.indexOf(':', start);
                int slash = restUrl.indexOf('/', start);
                if (end == -1 || (slash != -1 && slash < end)) {
                    end = slash;
                }
                if (end < 0) {
                    end = restUrl.length();
                }
                host = restUrl.substring(start, end);
            }
        }
        return host;
    }
}
