/*
 * Downloads a URL to a local file and reports success as a boolean. It uses the system proxy when
 * the active network is mobile data. Constructing an instance installs a DownloaderHostVerifier as
 * the process-wide default hostname verifier for HttpsURLConnection, so it affects every later
 * HTTPS connection in the process. downloadFile streams the response body to disk in 1 KB chunks
 * and turns any IOException into false.
 */
package com.android.huawei.pay.install;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class ApkDownloader
{
  Context context;
  /**
   * Connect and read timeouts in milliseconds, so 30000 is 30 seconds each.
   */
  private int connectTimeout = 30000;
  private int readTimeout = 30000;
  /**
   * Set only when downloadFile sees a mobile network with a proxy host; once set it stays for
   * later calls on this instance.
   */
  Proxy proxy = null;

  public ApkDownloader(Context context)
  {
    this.context = context;
    HttpsURLConnection.setDefaultHostnameVerifier(new DownloaderHostVerifier(this));
  }

  public final boolean downloadFile(String url, String path)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
    NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
    // use the system proxy on mobile networks
    if ((ni != null) && (ni.isAvailable()) && (ni.getType() == ConnectivityManager.TYPE_MOBILE))
    {
      // getDefaultHost returns null when no proxy is configured, and then the connection goes
      // direct.
      String defaultHost = android.net.Proxy.getDefaultHost();
      if (defaultHost != null) {
        int port = android.net.Proxy.getDefaultPort();
        InetSocketAddress address = new InetSocketAddress(defaultHost, port);
        this.proxy = new Proxy(Proxy.Type.HTTP, address);
      }
    }
    try {
      URL downloadUrl = new URL(url);

      HttpURLConnection connection;
      if (this.proxy != null)
        connection = (HttpURLConnection)downloadUrl.openConnection(this.proxy);
      else {
        connection = (HttpURLConnection)downloadUrl.openConnection();
      }
      connection.setConnectTimeout(this.connectTimeout);
      connection.setReadTimeout(this.readTimeout);
      connection.setDoInput(true);
      connection.connect();

      InputStream is = connection.getInputStream();
      File file = new File(path);
      // createNewFile returns false without error if the file already exists; FileOutputStream
      // then truncates it, so an existing file is overwritten.
      file.createNewFile();
      FileOutputStream outputStream = new FileOutputStream(file);
      byte[] buffer = new byte[1024];
      while (true) {
        int i = is.read(buffer);
        // read returns -1 at end of stream; a return of 0 is also treated as the end here.
        if (i <= 0) {
          break;
        }
        outputStream.write(buffer, 0, i);
      }
      outputStream.close();
      is.close();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Reached only after an IOException. A malformed or empty URL ends here too, because
    // MalformedURLException is an IOException.
    return false;
  }
}
