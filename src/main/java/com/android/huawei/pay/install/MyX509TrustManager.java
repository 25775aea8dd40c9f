package com.android.huawei.pay.install;

import com.huawei.walletapi.server.query.nsp.NspTrustManager;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

/**
 * Trust for the trade server: the same check as the wallet gateway's, against the default trust
 * store.
 */
public class MyX509TrustManager extends NspTrustManager
{
  public MyX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException
  {
    super(null);
  }
}
