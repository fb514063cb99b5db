/*
 * Runs HTTP GET and POST requests on a fixed pool of three worker threads and reports each result
 * back through a Handler. A worker opens the connection, writes the optional JSON body and reads
 * the whole reply into an HttpDataBean along with the caller's listener. It then posts that bean
 * as a Success or UrlFailed message, with the request code in arg1. handleMessage calls the global
 * listener if one is set, otherwise the bean's own listener. The single instance and its Handler
 * are created on the first getInstance call, so callbacks run on that caller's thread.
 */
package com.obteria.sdk.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * 网络请求类
 */
public class HttpUtils_2 {

	/**
	 * These are the message 'what' codes; UrlFailed is also the value handed to onFailed.
	 */
	private static final int Success = 16;
	private static final int UrlFailed = 17;
	private ThreadPoolExecutor threadPool;
	private Handler handler;
	private HttpGlobleListener httpGlobleListener;

	private Context mContext;

	public static HttpUtils_2 getInstance() {
		// The holder class is initialized on first access, so the instance, its pool and its
		// Handler are built lazily and only once.
		return SingleInstance.httpUtils;
	}

	private HttpUtils_2() {
		init();
	}

	private interface HttpBaseListener {

		void onFailed(int type); // 请求失败

	}

	public interface HttpSingleListener extends HttpBaseListener {

		void onSuccess(String response);
	}

	public interface HttpGlobleListener extends HttpBaseListener {

		void onSuccess(int requestCode, String response);

	}

	private class HttpDataBean {

		private String response;
		private HttpSingleListener listener;

		public String getResponse() {
			return response;
		}

		public void setResponse(String response) {
			this.response = response;
		}

		public HttpSingleListener getListener() {
			return listener;
		}

		public void setListener(HttpSingleListener listener) {
			this.listener = listener;
		}
	}

	private void init() {
		// At most three requests run at a time; further requests wait in the pool's queue.
		threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3); // 固定三个线程
		// A Handler built with no arguments binds to the Looper of the thread that constructs it.
		// The first getInstance call must therefore come from a thread with a Looper, usually the
		// main thread, or construction fails.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				HttpDataBean bean = (HttpDataBean) msg.obj;
				// A global listener overrides per-request listeners; when neither is set, the
				// message is dropped without any callback.
				if (httpGlobleListener != null) {
					tempListener = httpGlobleListener;
				} else {
					if (bean.getListener() == null) {
						return;
					}
					tempListener = bean.getListener();
				}
				switch (msg.what) {
				case UrlFailed:
					tempListener.onFailed(UrlFailed);
					break;
				case Success:
					if (httpGlobleListener != null) {
						// arg1 holds the caller's request code, or -1 when the caller gave none.
						httpGlobleListener.onSuccess(msg.arg1, bean.getResponse()); // post/get
					} else {
						bean.getListener().onSuccess(bean.getResponse());
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Every result passes through here, so listeners never run on a worker thread.
	 */
	private void sendMessage(int what, int code, Object object) {
		Message message = new Message();
		message.what = what;
		message.arg1 = code;
		message.obj = object;
		handler.sendMessage(message);
	}

	private void sendMessage(int what, Object object) {
		sendMessage(what, -1, object);
	}

	/**
	 * On the failure path the bean carries only the listener and no response.
	 */
	private void sendMessage(int what, HttpSingleListener listener) {
		HttpDataBean bean = new HttpDataBean();
		bean.setListener(listener);
		sendMessage(what, -1, bean);
	}

	// 单例持有类
	public static class SingleInstance {

		private static HttpUtils_2 httpUtils = new HttpUtils_2();
	}

	// get请求
	public void doGet(String url) {

		doGet(-1, url);
	}

	public void doGet(int requestCode, String url) {

		doGet(requestCode, url, null);
	}

	/**
	 * Returns at once; the listener is called later on the Handler's thread.
	 */
	public void doGet(final int requestCode, final String url,
			final HttpSingleListener httpSingleListener) {
		Runnable runnable = new Runnable() {

			public void run() {
				get(requestCode, url, httpSingleListener);

			}
		};
		if (threadPool != null) {
			threadPool.execute(runnable); // 子线程访问接口
		}
	}

	private void get(int requestCode, String url,
			HttpSingleListener httpSingleListener) {
		try {
			HttpURLConnection httpURLConnection = getHttpURLConnection(url,
					"GET");
			httpURLConnection.setUseCaches(false);
			// getInputStream inside commonGetResult throws IOException when the server answers
			// with an error status, so those replies take the UrlFailed path instead of Success.
			sendMessage(Success, requestCode,
					commonGetResult(httpURLConnection, httpSingleListener));
		} catch (IOException e) {
			e.printStackTrace();
			sendMessage(UrlFailed, httpSingleListener);
		}

	}

	// post网络请求

	public void doPost(String url) {
		doPost(-1, url);
	}

	public void doPost(int requestCode, String url) {

		doPost(-1, url, null, null);
	}

	public void doPost(int requestCode, String url,
			HttpSingleListener httpSingleListener) {

		doPost(-1, url, null, httpSingleListener);
	}

	public void doPost(int requestCode, String url, JSONObject json) {

		doPost(requestCode, url, json, null);
	}

	/**
	 * This is the main POST entry, and every other doPost overload ends up here.
	 */
	public void doPost(final int requestCode, final String url,
			final JSONObject json, final HttpSingleListener httpSingleListener) {

		Runnable runnable = new Runnable() {

			public void run() {
				post(requestCode, url, json, httpSingleListener); // 执行post请求
			}
		};
		if (threadPool != null) {
			threadPool.execute(runnable); // 开启线程"threadPool" ，调用post方法
		}
	}

	public void doPost(Context context, String url, JSONObject json,
			HttpSingleListener httpSingleListener) {
		mContext = context;
		doPost(-1, url, json, httpSingleListener);
	}

	public void doPost(String url, JSONObject json,
			HttpSingleListener httpSingleListener) {
		doPost(-1, url, json, httpSingleListener);
	}

	private void post(int requestCode, String url, JSONObject json,
			HttpSingleListener httpSingleListener) {
		// A null URL ends the task without posting a message, so the listener is never called.
		if (url != null) {
			try {
				HttpURLConnection httpURLConnection = getHttpURLConnection(url,
						"POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);

				OutputStream outputStream = httpURLConnection
						.getOutputStream(); // 发送请求
				try {
					// When no JSON is given, the request goes out with an empty body.
					if (json != null) {
						outputStream.write(json.toString().getBytes());
					}
					outputStream.flush();
				} finally {
					// Closing the output stream here completes the request body; the reply is read
					// afterwards from the same connection.
					outputStream.close();
				}

				sendMessage(Success, requestCode,
						commonGetResult(httpURLConnection, httpSingleListener));
			} catch (IOException e) {
				e.printStackTrace();
				LogUtils.e(34, "网络请求异常----------------");
				sendMessage(UrlFailed, httpSingleListener);

			}
		}
	}

	// 设置默认的静态参数
	private HttpURLConnection getHttpURLConnection(String url,
			String requestWay) throws IOException {
		URL mUrl = new URL(url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) mUrl
				.openConnection();
		httpURLConnection.setRequestMethod(requestWay);
		httpURLConnection.setRequestProperty("Charset", "UTF-8"); // 文本字符集
		// The connect timeout is 5000 ms; a timeout raises an IOException and is reported as
		// UrlFailed.
		httpURLConnection.setConnectTimeout(5000);
		return httpURLConnection;
	}

	private HttpBaseListener tempListener;

	// 获取http返回值
	private HttpDataBean commonGetResult(HttpURLConnection httpURLConnection,
			HttpSingleListener listener) throws IOException {
		if (httpURLConnection != null) {
			// 读入数据
			BufferedReader br = new BufferedReader(new InputStreamReader(
					httpURLConnection.getInputStream(), "UTF-8"), 8 * 1024);
			// 循环读取的每行数据
			String line = null;
			StringBuffer resultBuffer = new StringBuffer("");
			try {
				// Lines are joined with no separator, so lines "a" and "b" arrive as "ab".
				while ((line = br.readLine()) != null) {
					resultBuffer.append(line);
				}
			} finally {
				br.close();
			}
			HttpDataBean bean = new HttpDataBean();
			bean.setResponse(resultBuffer.toString());
			bean.setListener(listener);
			return bean;
		}
		return null;
	}

	private OutputStream commonCombinePostText(String[] key, String[] value,
			OutputStream outputStream) throws IOException {
		StringBuffer requestStr = new StringBuffer();
		for (int i = 0, keyLength = key.length; i < keyLength; i++) {

			requestStr.append(key[i] + "=" + value[i] + "&");
		}
		outputStream.write(requestStr.toString().getBytes());
		return outputStream;
	}
}
