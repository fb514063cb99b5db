// Plain stand-in for the open-platform utils' HTTP helper, not a rebuild: only the member f$1 uses.
package com.tencent.open.utils;

import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils_2 {
	/** A response: a is the body. */
	public static class Response {
		public final String a;

		Response(String body) {
			this.a = body;
		}
	}

	/** Requests url with params (query string for GET, form body otherwise); fails on a non-200 answer. */
	public static Response openUrl2(Context context, String url, String method, Bundle params) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value == null) continue;
				if (query.length() > 0) query.append('&');
				query.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		}
		boolean get = "GET".equalsIgnoreCase(method);
		String target = get && query.length() > 0 ? url + (url.contains("?") ? "&" : "?") + query : url;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(get ? "GET" : "POST");
			if (!get) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) throw new IOException("http status " + code + " for " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
			in.close();
			return new Response(body.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
