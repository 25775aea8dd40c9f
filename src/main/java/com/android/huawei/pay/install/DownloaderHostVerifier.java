/*
 * Hostname verifier that passes every check to the Apache HttpClient browser-compatible verifier,
 * which lets a wildcard certificate name match subdomains at any depth.
 */
package com.android.huawei.pay.install;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class DownloaderHostVerifier
  implements HostnameVerifier
{
  final ApkDownloader downloader;

  DownloaderHostVerifier(ApkDownloader downloader)
  {
    this.downloader = downloader;
  }

  public boolean verify(String hostname, SSLSession session)
  {
    return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, session);
  }
}
