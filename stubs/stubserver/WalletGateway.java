// A stand-in for the wallet gateway (https://api.shop.example/rest.php, the balance inquiry of
// WalletManager.queryWalletInfo), served over TLS on 127.0.0.1:443 with the key pair in
// stubs/wallet-gateway.p12; stubs/truststore.p12 holds its certificate. Balances per access token
// come from stubs/stubserver/data/wallet-balances.properties or the file named by
// -Dwallet.balances.file; an unknown token gets the gateway's
// invalid-token status. registerDownload also serves the wallet APK download
// (http://appstore.example/appdl/...) from stubs/stubserver/data/HwWallet.apk on a plain server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WalletGateway {
    static final String KEYSTORE = "stubs/wallet-gateway.p12";
    static final char[] PASSWORD = "changeit".toCharArray();
    static final String BALANCES = "stubs/stubserver/data/wallet-balances.properties";
    static final String APK = "stubs/stubserver/data/HwWallet.apk";
    /** The gateway's NSP_STATUS for an access token it does not accept. */
    static final int NSP_STATUS_INVALID_TOKEN = 6;

    private static HttpServer downloadServer;

    private WalletGateway() {
    }

    /** Starts the gateway once per JVM (the flag is a system property, so it holds across class loaders). */
    public static synchronized void start() throws IOException {
        if (System.getProperty("stubserver.walletgateway") != null) {
            return;
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/rest.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                rest(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wallet-gateway");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.setProperty("stubserver.walletgateway", "443");
    }

    /**
     * Serves the wallet APK under /appdl/ on a plain HTTP server that listens for appstore.example
     * (port 80): StubServer's. Once per server; a null server is left alone.
     */
    public static synchronized void registerDownload(HttpServer server) {
        if (server == null || server == downloadServer) {
            return;
        }
        downloadServer = server;
        server.createContext("/appdl/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] apk = Files.readAllBytes(new File(APK).toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                exchange.sendResponseHeaders(200, head ? -1 : apk.length);
                if (!head) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(apk);
                    }
                }
                exchange.close();
            }
        });
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            // the first TLS provider: under Robolectric that is Conscrypt, which also serves the client
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("wallet gateway key pair: " + e, e);
        }
    }

    private static void rest(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, null, "");
            return;
        }
        Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
        if (!"huawei.trade.service.balanceInquiry".equals(form.get("nsp_svc"))) {
            send(exchange, 404, null, "");
            return;
        }
        long[] balances = balances(form.get("access_token"));
        if (balances == null) {
            send(exchange, 200, NSP_STATUS_INVALID_TOKEN, "invalid access_token");
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            JsonObject params = JsonParser.parseString(form.getOrDefault("params", "{}")).getAsJsonObject();
            if (!params.has("userID") || !params.has("clientID")) {
                // the gateway's parameter error
                reply.addProperty("returnCode", "1");
            } else {
                JsonArray accInfo = new JsonArray();
                accInfo.add(account("0000", balances[0]));
                accInfo.add(account("2000", balances[1]));
                reply.addProperty("returnCode", "0");
                reply.addProperty("total", accInfo.size());
                reply.add("accInfo", accInfo);
            }
        } catch (JsonParseException | IllegalStateException e) {
            reply.addProperty("returnCode", "1");
        }
        send(exchange, 200, null, reply.toString());
    }

    private static JsonObject account(String type, long balance) {
        JsonObject account = new JsonObject();
        account.addProperty("type", type);
        account.addProperty("balance", balance);
        return account;
    }

    /** Wallet and H-coin balances (hundredths) of the token, or null for a token the data file lacks. */
    private static long[] balances(String token) throws IOException {
        if (token == null) {
            return null;
        }
        Properties data = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty("wallet.balances.file", BALANCES)), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        String value = data.getProperty(token);
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        return new long[] {Long.parseLong(parts[0].trim()), Long.parseLong(parts[1].trim())};
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, Integer nspStatus, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        if (nspStatus != null) {
            exchange.getResponseHeaders().set("NSP_STATUS", String.valueOf(nspStatus));
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
