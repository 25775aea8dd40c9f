/*
 * Validates certificate chains by handing every check to the platform's default X509 trust
 * manager. The constructor builds a TrustManagerFactory with the default algorithm and initialises
 * it with a null KeyStore, which makes it use the system trust store. It then keeps the first
 * X509TrustManager the factory returns. The three interface methods forward their arguments
 * unchanged, so a chain is accepted or rejected exactly as the default manager decides.
 */
package com.huawei.walletapi.server.query.nsp;

import android.content.Context;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificate chains against the default trust store of the platform.
 */
public class NspTrustManager implements X509TrustManager {
    private final X509TrustManager defaultTrustManager;

    public NspTrustManager(Context context) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore selects the platform's built-in trusted certificates.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // The factory can return managers of several kinds; only the first X509 one is kept.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                found = (X509TrustManager) trustManager;
                break;
            }
        }
        // Failing here means no instance is ever built without a delegate, so the checks below
        // never meet a null delegate.
        if (found == null) {
            throw new KeyStoreException("no X509TrustManager");
        }
        this.defaultTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
