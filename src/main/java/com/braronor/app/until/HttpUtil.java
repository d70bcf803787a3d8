/*
 * Opens an HttpURLConnection with 10 s connect and read timeouts and sends either a GET or a
 * url-encoded form POST. Both hand the connection to read, which buffers the whole answer into a
 * byte array. httpPost encodes in UTF-8, while submitPostData takes the charset and decodes the
 * answer with that same charset. Answers with status 400 and up are read from the error stream, so
 * callers get the server's error body instead of an exception from getInputStream.
 */
package com.braronor.app.until;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP calls to the backend. Callers run them on a worker thread; each returns the answer's bytes.
 */
public class HttpUtil {
	private static final int TIMEOUT = 10000;

	public static byte[] httpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		return read(conn);
	}

	/** POSTs params (null sends an empty body) as a url-encoded form. */
	public static byte[] httpPost(String url, Map<String, String> params) throws Exception {
		return post(url, params, "UTF-8");
	}

	public static String submitPostData(String url, Map<String, String> params, String encode) throws Exception {
		return new String(post(url, params, encode), encode);
	}

	private static byte[] post(String url, Map<String, String> params, String encode) throws Exception {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				// Only values are URL-encoded; keys are written as they are, and a null value is
				// sent as an empty one, e.g. "n=".
				body.append(e.getKey()).append("=")
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), encode));
			}
		}
		byte[] bytes = body.toString().getBytes(encode);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
		OutputStream out = conn.getOutputStream();
		out.write(bytes);
		out.close();
		return read(conn);
	}

	private static byte[] read(HttpURLConnection conn) throws Exception {
		Log.i("HttpUtil", conn.getRequestMethod() + " " + conn.getURL() + " -> " + conn.getResponseCode());
		// getErrorStream can give null when there is no body; the null checks below then yield an
		// empty array.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while (in != null && (n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		if (in != null) {
			in.close();
		}
		conn.disconnect();
		return out.toByteArray();
	}
}
