/*
 * Mutable host, port and TLS flag that parseUrl fills in; the host default remains only when
 * parsing yields no host.
 */
package com.huawei.walletapi.server.query.nsp;

final class UrlInfo {
    String host = "api.service.example";
    int port = 443;
    boolean secure = true;

    UrlInfo() {
    }
}
