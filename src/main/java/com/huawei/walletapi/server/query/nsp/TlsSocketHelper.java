/*
 * Enables on a gateway socket only TLSv1.3 and TLSv1.2, in that order, and only where the socket
 * supports them.
 */
package com.huawei.walletapi.server.query.nsp;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Limits a gateway socket to TLS 1.2 and later. A null socket is left alone.
 */
final class TlsSocketHelper {
    private static final String[] PROTOCOLS = {"TLSv1.3", "TLSv1.2"};

    static void configureSocket(SSLSocket socket) {
        if (socket == null) {
            return;
        }
        List<String> supported = new ArrayList<String>();
        for (String protocol : socket.getSupportedProtocols()) {
            supported.add(protocol);
        }
        List<String> enabled = new ArrayList<String>();
        // Walking PROTOCOLS rather than the supported list keeps TLSv1.3 ahead of TLSv1.2. A
        // socket supporting TLSv1, TLSv1.1 and TLSv1.2 ends with only TLSv1.2 enabled.
        for (String protocol : PROTOCOLS) {
            if (supported.contains(protocol)) {
                enabled.add(protocol);
            }
        }
        // When neither version is supported, the socket's enabled protocols are left as they were.
        if (!enabled.isEmpty()) {
            socket.setEnabledProtocols(enabled.toArray(new String[enabled.size()]));
        }
    }
}
