/*
 * Sends GET or POST requests with form-encoded parameters through HttpURLConnection. It returns
 * the trimmed UTF-8 body of a 200 reply, or null for any other status or any exception. doGet
 * appends the encoded pairs to the URL's query, and doPost sends them as the body. Both go through
 * request, which opens the connection, writes, reads and disconnects.
 */
package com.melnetor.util.httptask;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP请求：返回应答内容，失败时返回null
 *
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";
	private static final int TIMEOUT = 10000;

	public String doGet(String url, Map params) {
		String query = encode(params);
		if (query.length() > 0) {
			// The separator depends on whether the URL already has a query: "a?x=1" with {y: 2}
			// becomes "a?x=1&y=2", while "a" becomes "a?y=2".
			url += (url.indexOf("?") == -1 ? "?" : "&") + query;
		}
		return request(url, "GET", null);
	}

	public String doPost(String url, Map params) {
		return request(url, "POST", encode(params));
	}

	private String encode(Map params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Object key : params.keySet()) {
					// Keys and values pass through String.valueOf, so a null value is sent as the
					// text "null".
					if (sb.length() > 0) sb.append("&");
					sb.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append("=")
							.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
				}
			} catch (Exception e) {
				// If encoding fails, the failure is logged and the pairs built so far are
				// returned.
				Log.e(TAG, e.toString());
			}
		}
		return sb.toString();
	}

	private String request(String url, String method, String body) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod(method);
			// Only POST passes a body, possibly an empty string; GET passes null and writes
			// nothing.
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = con.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			is.close();
			return out.toString("UTF-8").trim();
		} catch (Exception e) {
			Log.e(TAG, url + " " + e);
			return null;
		} finally {
			// Disconnect runs on every path, including the early null returns.
			if (con != null) con.disconnect();
		}
	}
}
