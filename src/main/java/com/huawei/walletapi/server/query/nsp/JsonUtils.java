package com.huawei.walletapi.server.query.nsp;

import com.google.gson.Gson;

/**
 * Serializes request parameters that are not strings.
 */
public final class JsonUtils {
    public static String toJson(Object value) {
        return new Gson().toJson(value);
    }
}
