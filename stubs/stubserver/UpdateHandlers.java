/*
 * Stand-in for the self-update server (query.hicloud.com, which can't be had here): the two
 * endpoints that the self-update SDK stand-in (stubs/com/huawei/android/selfupdate) calls.
 * GET /study/v2/CheckEx.action?pkg=&versionCode= answers {"status":"1"} (no new version) or
 * {"status":"0", ...} with the version written in the data file and the URL of its APK;
 * GET /study/v2/apk/NAME serves that APK. The data file is stubs/stubserver/update/update.properties
 * or the one named by -Dupdate.data.file, read on every request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class UpdateHandlers {

	public static final String CHECK_PATH = "/study/v2/CheckEx.action";
	public static final String APK_PATH = "/study/v2/apk/";

	public static void register(HttpServer server) {
		server.createContext(CHECK_PATH, UpdateHandlers::check);
		server.createContext(APK_PATH, UpdateHandlers::apk);
	}

	private static Properties data() throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(
				System.getProperty("update.data.file", "stubs/stubserver/update/update.properties"))) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void check(HttpExchange x) throws IOException {
		Properties p = data();
		int asked = 0;
		String query = x.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("versionCode=")) {
				asked = Integer.parseInt(pair.substring("versionCode=".length()));
			}
		}
		String code = p.getProperty("versionCode", "").trim();
		String body;
		if (code.isEmpty() || Integer.parseInt(code) <= asked) {
			body = "{\"status\":\"1\"}";
		} else {
			File apk = new File(p.getProperty("apk"));
			StringBuilder log = new StringBuilder();
			for (String line : p.getProperty("changeLog", "").split("\\|")) {
				log.append(log.length() == 0 ? "" : ",").append(quote(line));
			}
			body = "{\"status\":\"0\",\"versionCode\":" + quote(code)
					+ ",\"versionName\":" + quote(p.getProperty("versionName", ""))
					+ ",\"byteSize\":" + apk.length()
					+ ",\"forceRemind\":" + Integer.parseInt(p.getProperty("forceRemind", "0").trim())
					+ ",\"versionId\":" + quote(p.getProperty("versionId", ""))
					+ ",\"downloadUrl\":" + quote("http://" + x.getRequestHeaders().getFirst("Host") + APK_PATH + apk.getName())
					+ ",\"changeLog\":[" + log + "]}";
		}
		send(x, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void apk(HttpExchange x) throws IOException {
		File apk = new File(data().getProperty("apk", ""));
		if (apk.isFile() && x.getRequestURI().getPath().equals(APK_PATH + apk.getName())) {
			send(x, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
		} else {
			send(x, 404, "text/plain", new byte[0]);
		}
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
