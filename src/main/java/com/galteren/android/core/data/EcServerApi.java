/*
 * Sends GET and POST requests to Config.getServerUrl plus a path and returns the body decoded as
 * UTF-8. get sorts answers by status: 200 returns the body and 204 returns null. A 401 sets the
 * session token INVALID before throwing, and 404 and other codes throw EcException. Connection
 * failures stay IOException, so callers can tell offline from a refusal. post accepts only 200.
 */
package com.galteren.android.core.data;

import android.content.Context;

import com.galteren.android.core.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP access to the core's server (Config.getServerUrl). A 204 reads as null. A 401 marks the
 * session token invalid.
 */
class EcServerApi {

	/**
	 * Used for both connecting and reading, and the read limit applies to each read rather than to
	 * the whole response.
	 */
	private static final int TIMEOUT_MS = 15000;

	/** @throws IOException when the server cannot be reached */
	static String get(Context context, String path) throws IOException, EcException {
		HttpURLConnection conn = (HttpURLConnection) new URL(Config.getServerUrl(context) + path).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				return read(conn.getInputStream());
			}
			if (code == HttpURLConnection.HTTP_NO_CONTENT) {
				return null;
			}
			// The token state changes before the throw, so screens listening on EcSessionManager
			// hear of it even when the caller catches the exception.
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				EcSessionManager.getInstance().setTokenState(EcSessionManager.TOKEN_STATE.INVALID);
				throw new EcException(EcException.Code.HTTP_401_INVALID_ACCESS_TOKEN, "HTTP 401 for " + path);
			}
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new EcException(EcException.Code.HTTP_404_NOT_FOUND, "HTTP 404 for " + path);
			}
			throw new EcException(EcException.Code.HTTP_ERROR, "HTTP " + code + " for " + path);
		} finally {
			// Runs on every path, including the throws above.
			conn.disconnect();
		}
	}

	/** Posts a JSON body; any answer but 200 fails. */
	static String post(Context context, String path, String json) throws IOException, EcException {
		HttpURLConnection conn = (HttpURLConnection) new URL(Config.getServerUrl(context) + path).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			// The body is closed before getResponseCode, which completes the request and waits for
			// the answer.
			out.close();
			int code = conn.getResponseCode();
			// A 204 or 401 here also throws HTTP_ERROR, and the token state is left as it is.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new EcException(EcException.Code.HTTP_ERROR, "HTTP " + code + " for " + path);
			}
			return read(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Bytes are gathered first and decoded once at the end, so a multibyte character split
			// across two reads still decodes.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
