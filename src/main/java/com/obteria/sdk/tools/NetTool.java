/*
 * Sends a JSON body as a blocking HTTP POST and returns the whole reply as one string, or null
 * after logging the URL when an IOException occurs.
 */
package com.obteria.sdk.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NetTool {

	/** 同步 POST，返回响应内容，失败时为 null（须在子线程调用） */
	public static String postURL(String url, JSONObject json) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			// Only connecting is capped at five seconds; no read timeout is set here, so a server
			// that accepts but never answers can hold the calling thread.
			conn.setConnectTimeout(5000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			OutputStream out = conn.getOutputStream();
			if (json != null) {
				out.write(json.toString().getBytes("UTF-8"));
			}
			out.flush();
			out.close();
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops the line breaks, so a multi-line reply comes back joined without
			// them.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			return sb.toString();
		} catch (IOException e) {
			LogUtils.e(34, "网络请求异常:" + url);
			return null;
		}
	}
}
