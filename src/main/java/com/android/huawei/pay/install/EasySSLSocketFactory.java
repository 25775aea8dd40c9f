package com.android.huawei.pay.install;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * TLS sockets for the trade server, made from the TradeServer's SSLContext and checked with its
 * host name verifier.
 */
final class EasySSLSocketFactory extends SSLSocketFactory
{
  EasySSLSocketFactory(TradeServer tradeServer)
  {
    super(tradeServer.sslContext.getSocketFactory());
    setHostnameVerifier(tradeServer.hostnameVerifier);
  }
}
