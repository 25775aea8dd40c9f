/*
 * Supplies TLS sockets for the Apache client from an SSLContext initialised with one
 * NspTrustManager and no key managers. Each socket is passed to TlsSocketHelper.configureSocket.
 * Sockets layered over an existing connection are also checked against the host name with the
 * factory's verifier, which NspHttpConnectionAdaptor sets to browser-compatible.
 */
package com.huawei.walletapi.server.query.nsp;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class NspSslSocketFactory extends SSLSocketFactory {
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public NspSslSocketFactory(Context context) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // The parent gets no key store; the sockets actually used come from sslContext.
        super((KeyStore) null);
        this.sslContext.init(null, new TrustManager[]{new NspTrustManager(context)}, null);
    }

    @Override
    public final Socket createSocket() throws IOException {
        SSLSocket sslSocket;
        Socket socket = this.sslContext.getSocketFactory().createSocket();
        if (socket instanceof SSLSocket) {
            sslSocket = (SSLSocket) socket;
        } else {
            sslSocket = null;
        }
        TlsSocketHelper.configureSocket(sslSocket);
        return sslSocket;
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket;
        // Layers TLS over the given socket for the named host and port.
        Socket socket2 = this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        if (socket2 instanceof SSLSocket) {
            sslSocket = (SSLSocket) socket2;
        } else {
            sslSocket = null;
        }
        TlsSocketHelper.configureSocket(sslSocket);
        if (sslSocket != null) {
            // A host-name mismatch surfaces as an IOException from the verifier, so the socket is
            // never returned.
            getHostnameVerifier().verify(host, sslSocket);
        }
        return sslSocket;
    }
}
