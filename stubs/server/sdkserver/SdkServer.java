// Stand-in for the game's SDK server (test scope), not a rebuild: see the class comment.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the game's SDK server (test scope): one in-memory HttpServer on 127.0.0.1 that receives
 * every https URL the JVM opens (cleartext http is refused, as Android refuses it to an app that targets
 * API 28 or later and does not allow it), checks the sign of each body and answers {errno, msg, data}
 * computed from its state (accounts, tokens, SMS codes, orders) and the policy values a test sets.
 * Each area of endpoints registers its routes from its own file.
 */
public final class SdkServer {

	/** The appKey of the package configuration (manifest meta-data). */
	public static final String APP_KEY = "5f4d61790245c2d9c1b7";

	private static final String PORT = "sdkserver.port";
	private static final String INSTALLED = "sdkserver.installed";
	private static SdkServer instance;

	public interface Handler {
		JSONObject handle(Request req) throws Exception;
	}

	public static final class Request {
		public final String path;
		public final Map<String, String> query;
		public final JSONObject body;

		Request(String path, Map<String, String> query, JSONObject body) {
			this.path = path;
			this.query = query;
			this.body = body;
		}
	}

	public static final class Account {
		public int uid;
		public String username, password, phone, trueName, idCard;
		public boolean payUser;
		public final Map<String, Object> extra = new HashMap<>();
	}

	public final Map<String, Object> policy = Collections.synchronizedMap(new HashMap<>());
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
	public final Map<String, JSONObject> orders = Collections.synchronizedMap(new LinkedHashMap<>());
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextUid, nextOrder;

	public static synchronized SdkServer get() {
		if (instance == null) {
			instance = new SdkServer();
		}
		return instance;
	}

	private SdkServer() {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", this::exchange);
			http.start();
			// each Robolectric sandbox loads this class anew: the JVM-wide URL handler reads the port of the newest
			System.setProperty(PORT, String.valueOf(http.getAddress().getPort()));
			if (System.getProperty(INSTALLED) == null) {
				System.setProperty(INSTALLED, "1");
				final URL base = new URL("http://127.0.0.1/");
				final URLStreamHandler handler = new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						if (u.getProtocol().equals("http")) throw new IOException("Cleartext HTTP traffic to " + u.getHost() + " not permitted");
						// The https URL is rewritten to cleartext http on the loopback port, so no
						// TLS handshake or certificate check takes place, unlike a connection to a
						// real https host.
						return new URL(base, "http://127.0.0.1:" + System.getProperty(PORT) + u.getFile()).openConnection();
					}
				};
				URL.setURLStreamHandlerFactory(p -> p.equals("http") || p.equals("https") ? handler : null);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		reset();
	}

	public synchronized void reset() {
		policy.clear();
		requests.clear();
		orders.clear();
		accounts.clear();
		tokens.clear();
		smsCodes.clear();
		routes.clear();
		nextUid = 10001;
		nextOrder = 1;
		GameApi.register(this);
		UserApi.register(this);
		CenterApi.register(this);
		PayApi.register(this);
		ToolsApi.register(this);
		OpenApi.register(this);
	}

	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	public List<Request> requests(String path) {
		List<Request> found = new ArrayList<>();
		synchronized (requests) {
			for (Request r : requests) {
				if (r.path.equals(path)) found.add(r);
			}
		}
		return found;
	}

	public int policyInt(String key, int def) {
		Object v = policy.get(key);
		return v == null ? def : ((Number) v).intValue();
	}

	public String policyStr(String key, String def) {
		Object v = policy.get(key);
		return v == null ? def : v.toString();
	}

	public boolean policyBool(String key, boolean def) {
		Object v = policy.get(key);
		return v == null ? def : (Boolean) v;
	}

	public static JSONObject reply(int errno, String msg, Object data) {
		try {
			JSONObject r = new JSONObject();
			r.put("errno", errno);
			r.put("msg", msg);
			r.put("data", data == null ? new JSONObject() : data);
			return r;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------- accounts, tokens, SMS, orders ----------------

	public synchronized Account account(String username) {
		return username == null ? null : accounts.get(username);
	}

	public synchronized Account createAccount(String username, String password) {
		Account a = new Account();
		a.uid = nextUid++;
		a.username = username;
		a.password = password;
		accounts.put(username, a);
		return a;
	}

	public synchronized Account byPhone(String phone) {
		for (Account a : accounts.values()) {
			if (phone != null && phone.equals(a.phone)) return a;
		}
		return null;
	}

	public synchronized String issueToken(Account a) {
		String token = md5(a.username + random.nextLong());
		tokens.put(token, a);
		return token;
	}

	public synchronized Account byToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	public synchronized String sendSms(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, code);
		return code;
	}

	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized boolean checkSms(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone));
	}

	public synchronized String newOrderId() {
		return String.format("SO%08d", nextOrder++);
	}

	// ---------------- crypto as the client does it ----------------

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String sign(String body) {
		return md5(md5(md5(body) + APP_KEY));
	}

	private static Cipher cipher(int mode, String iv) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		String key = md5(APP_KEY).substring(0, 16);
		c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
		return c;
	}

	/** Reads a password the way AESHelper.encrypt wrote it: Base64 of {value, iv, sign}. */
	public String decryptPassword(String enc) throws Exception {
		JSONObject o = new JSONObject(new String(Base64.getMimeDecoder().decode(enc), StandardCharsets.UTF_8));
		String value = o.getString("value"), iv = o.getString("iv");
		if (!md5(iv + value + md5(APP_KEY).substring(0, 16)).equals(o.getString("sign"))) {
			throw new IllegalArgumentException("bad password sign");
		}
		byte[] plain = cipher(Cipher.DECRYPT_MODE, iv).doFinal(Base64.getMimeDecoder().decode(value));
		return new String(plain, StandardCharsets.UTF_8);
	}

	/** Writes a password so that AESHelper.decrypt reads it. */
	public String encryptPassword(String plain) throws Exception {
		String iv = md5(String.valueOf(random.nextLong())).substring(0, 16);
		String value = Base64.getEncoder().encodeToString(
				cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		JSONObject o = new JSONObject();
		o.put("value", value);
		o.put("iv", iv);
		o.put("sign", md5(iv + value + md5(APP_KEY).substring(0, 16)));
		return Base64.getEncoder().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---------------- HTTP ----------------

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		int status = 200;
		String out;
		try {
			JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
			Request req = new Request(path, query, body);
			requests.add(req);
			Handler h = routes.get(path);
			if (h == null) {
				status = 404;
				out = "not found";
			} else if (path.startsWith("/v3/") && !sign(text).equals(query.get("sign"))) {
				out = reply(-1, "签名错误", null).toString();
			} else {
				synchronized (this) {
					out = h.handle(req).toString();
				}
			}
		} catch (Exception e) {
			status = 500;
			out = String.valueOf(e);
		}
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
		return bo.toByteArray();
	}
}
