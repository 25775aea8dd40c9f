/*
 * Posts requests with Apache HttpClient and returns the response body as text. The constructor
 * builds a TLS SSLContext around MyX509TrustManager and installs its socket factory and the
 * browser-compatible verifier as process-wide HttpsURLConnection defaults, so ApkDownloader
 * connections are affected too. sendPost builds and shuts down a fresh client per call, with https
 * routed through EasySSLSocketFactory. A non-200 status is not thrown; it comes back as a JSON
 * object holding only returnCode.
 */
package com.android.huawei.pay.install;

import java.io.IOException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class TradeServer
{
  X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
  /**
   * Default ports for the http and https schemes, used only when a URL gives none. The queried
   * URLs name :443 explicitly, so that port is used instead of 38080.
   */
  private final int httpPort = 58080;
  private final int httpsPort = 38080;
  SSLContext sslContext = null;

  public TradeServer()
  {
    try
    {
      TrustManager[] trustManagers = { new MyX509TrustManager() };
      this.sslContext = SSLContext.getInstance("TLS");
      // A null key manager array means no client certificate is offered.
      this.sslContext.init(null, trustManagers, new SecureRandom());
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    // If setup failed, the platform's default socket factory stays in place; the verifier is set
    // either way.
    if (this.sslContext != null)
      HttpsURLConnection.setDefaultSSLSocketFactory(this.sslContext.getSocketFactory());
    HttpsURLConnection.setDefaultHostnameVerifier(this.hostnameVerifier);
  }

  final String sendPost(HttpPost post)
    throws IOException
  {
    SchemeRegistry registry = new SchemeRegistry();
    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), httpPort));
    registry.register(new Scheme("https", new EasySSLSocketFactory(this), httpsPort));
    HttpParams params = new BasicHttpParams();
    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
    // Both values are milliseconds: 10 s to connect and 5 s of read inactivity.
    HttpConnectionParams.setConnectionTimeout(params, 10000);
    HttpConnectionParams.setSoTimeout(params, 5000);
    HttpProtocolParams.setContentCharset(params, "UTF-8");
    // Sends the body at once instead of waiting for a 100-continue reply.
    params.setBooleanParameter("http.protocol.expect-continue", false);
    ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(params, registry);
    DefaultHttpClient httpClient = new DefaultHttpClient(connManager, params);
    JSONObject jsonObject;
    String res;
    try {
      HttpResponse response = httpClient.execute(post);
      int statusCode = response.getStatusLine().getStatusCode();
      // Example: a 404 returns {"returnCode":"404"}. Callers reading apkUrl then hit a
      // JSONException and keep an empty URL.
      if (response.getStatusLine().getStatusCode() != 200){
        jsonObject = new JSONObject();
        try{
          jsonObject.put("returnCode", String.valueOf(statusCode));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return jsonObject.toString();
      }

      // Decodes with the entity's declared charset, or ISO-8859-1 when the response names none.
      res = EntityUtils.toString(response.getEntity());

      response.getEntity().consumeContent();

      return  res;
    } finally {
        // Runs on every exit, including exceptions, so the per-call connection manager never
        // outlives the call.
        post.abort();
        httpClient.getConnectionManager().shutdown();
    }
  }
}
