/*
 * Stand-in for the app's content server, which can't be had here. It is not that server: a small
 * working replacement on the JDK's com.sun.net.httpserver that answers the paths the app calls
 * (under /rongyao/rest, /service/rest, /study/rest and /rest, see Content), with the data set in
 * stubs/stubserver/data.json and per-user state kept in memory. It also serves small generated
 * images and plain pages for the image and page URLs. The other stand-in servers start with it:
 * LessonHandlers (learning core), UpdateHandlers (self-update) and WalletGateway (wallet, TLS on 443).
 *
 * The placeholder hosts resolve to 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file). It listens
 * on 127.0.0.1 at the ports the URLs name (9080; 80 when the process may bind it). A front on each
 * port passes every request on to one HttpServer and leaves out header lines whose name is not a
 * token, such as the "Content Type: ..." line OkHttp sends for the app, which HttpServer refuses.
 *
 * Tests: StubServer.start(), then StubServer.requests("/user/action") gives the recorded requests
 * of that path (path below the prefix). The record is read over HTTP (/_stub/requests), so it
 * works from any class loader (Robolectric) and against a server started alone.
 * Alone, from the project folder after mvn compile:
 *   java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar stubserver.StubServer
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {

    public static final int PORT = 9080;
    /** Ports the code's URLs name; 80 is for the image and page hosts written without a port. */
    static final int[] PORTS = {PORT, 80};
    static final String[] PREFIXES = {"/rongyao/rest", "/service/rest", "/study/rest", "/rest"};

    /** One recorded request of the app. */
    public static final class Req {
        public String method, host, prefix, path, body;
        public Map<String, List<String>> params = new LinkedHashMap<>();

        /** First value of a query or form parameter, or null. */
        public String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }
    }

    private static HttpServer backend;
    private static final List<ServerSocket> fronts = new ArrayList<>();
    private static final List<Req> recorded = Collections.synchronizedList(new ArrayList<Req>());
    private static ExecutorService pool;
    private static Content content;

    private StubServer() {
    }

    /** Starts the server in this process; does nothing when it already runs here or in another class loader. */
    public static synchronized void start() {
        if (backend != null || ping()) {
            return;
        }
        try {
            content = new Content(System.getProperty("stubserver.data", "stubs/stubserver/data.json"));
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            backend = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            backend.createContext("/", StubServer::handle);
            LessonHandlers.register(backend);
            UpdateHandlers.register(backend);
            WalletGateway.registerDownload(backend);
            backend.setExecutor(pool);
            backend.start();
            for (int port : PORTS) {
                front(port, backend.getAddress().getPort());
            }
            WalletGateway.start();
        } catch (IOException e) {
            stop();
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    public static synchronized void stop() {
        for (ServerSocket s : fronts) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        fronts.clear();
        if (backend != null) {
            backend.stop(0);
            backend = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /** Recorded requests of a path below the prefix (e.g. "/login"), or of a full path otherwise, oldest first. */
    public static List<Req> requests(String path) {
        return new Gson().fromJson(control("requests?path=" + enc(path)), new TypeToken<List<Req>>() {
        }.getType());
    }

    /** Forgets the recorded requests and the state (users, shelves, collections, orders), and reloads the data. */
    public static void reset() {
        control("reset");
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        for (ServerSocket s : fronts) {
            System.out.println("stub server listening on 127.0.0.1:" + s.getLocalPort());
        }
        Thread.currentThread().join();
    }

    // ---- fronts: one per port, passing requests on to the backend ----

    private static void front(int port, int to) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        try {
            ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (BindException e) {
            ss.close();
            if (port == PORT) {
                throw e;
            }
            System.err.println("stub server: port " + port + " not bound (" + e.getMessage() + ")");
            return;
        }
        fronts.add(ss);
        pool.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket c = ss.accept();
                    pool.execute(() -> relay(c, to));
                } catch (IOException ignored) {
                }
            }
        });
    }

    /** One request per connection: the head, less the lines that are no header, then both ways until the backend closes. */
    private static void relay(Socket client, int to) {
        try (Socket c = client; Socket b = new Socket(InetAddress.getLoopbackAddress(), to)) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String head = readHead(in);
            if (head == null) {
                return;
            }
            String[] lines = head.split("\r\n");
            StringBuilder out = new StringBuilder(lines[0]).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                String name = colon > 0 ? lines[i].substring(0, colon) : "";
                if (name.matches("[!#$%&'*+.^_`|~0-9A-Za-z-]+") && !name.equalsIgnoreCase("Connection")) {
                    out.append(lines[i]).append("\r\n");
                }
            }
            out.append("Connection: close\r\n\r\n");
            b.getOutputStream().write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> pump(in, b));
            pump(b.getInputStream(), c);
        } catch (IOException ignored) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last = 0;
        for (int ch; (ch = in.read()) != -1; ) {
            head.write(ch);
            last = last << 8 | ch;
            if (last == 0x0d0a0d0a) {
                return head.toString(StandardCharsets.ISO_8859_1.name());
            }
        }
        return null;
    }

    private static void pump(InputStream from, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = from.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    // ---- backend ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.host = ex.getRequestHeaders().getFirst("Host");
            req.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parse(ex.getRequestURI().getRawQuery(), req.params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(req.body, req.params);
            }
            req.prefix = "";
            req.path = path;
            for (String prefix : PREFIXES) {
                if (path.startsWith(prefix + "/")) {
                    req.prefix = prefix;
                    req.path = path.substring(prefix.length());
                    break;
                }
            }
            ex.getResponseHeaders().set("Connection", "close");
            if (path.startsWith("/_stub/")) {
                control(ex, path.substring(7), req);
            } else if (!req.prefix.isEmpty()) {
                recorded.add(req);
                Content.Reply r = content.answer(req);
                reply(ex, r.code, r.body, "application/json;charset=utf-8");
            } else if (path.matches(".*\\.(png|jpg|jpeg|gif)")) {
                reply(ex, 200, png(path.hashCode() & 0xffffff), "image/png");
            } else if (path.endsWith(".html") || path.startsWith("/details/") || path.startsWith("/terms/")) {
                reply(ex, 200, ("<html><body><h3>" + path + "</h3><p>Page of the stand-in server.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8");
            } else {
                reply(ex, 404, null, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, null, null);
        } finally {
            ex.close();
        }
    }

    private static void control(HttpExchange ex, String what, Req req) throws IOException {
        if (what.equals("requests")) {
            List<Req> list = new ArrayList<>();
            synchronized (recorded) {
                for (Req r : recorded) {
                    if (r.path.equals(req.param("path"))) {
                        list.add(r);
                    }
                }
            }
            reply(ex, 200, new Gson().toJson(list).getBytes(StandardCharsets.UTF_8), "application/json");
        } else if (what.equals("reset")) {
            recorded.clear();
            content = new Content(content.file);
            reply(ex, 200, "[]".getBytes(StandardCharsets.UTF_8), "application/json");
        } else {
            reply(ex, 200, "[]".getBytes(StandardCharsets.UTF_8), "application/json");
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (body == null || body.length == 0) {
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
        }
    }

    static void parse(String query, Map<String, List<String>> into) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    // ---- client side of the control paths ----

    private static boolean ping() {
        try {
            control("ping");
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private static String control(String what) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/_stub/" + what).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stub server not running: " + e, e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(d, "IDAT", z.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return o.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
