// Part of the stand-in for the game's SDK server (test scope), not a rebuild: see SdkServer.
package sdkserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * user/deviceuser: the accounts this device (random_id) registered or logged in with, newest
 * first, each with its password encrypted as AESHelper.decrypt reads it. An account belongs to the
 * device when a user/* request from that random_id named it with its current password (the
 * stand-in's request log is its memory of devices).
 */
final class ToolsApi {
	static void register(SdkServer s) {
		s.route("/v3/user/deviceuser", req -> {
			String device = req.body.optString("random_id");
			if (device.isEmpty()) {
				return SdkServer.reply(0, "缺少设备标识", null);
			}
			List<SdkServer.Request> seen;
			synchronized (s.requests) {
				seen = new ArrayList<>(s.requests);
			}
			Set<String> names = new LinkedHashSet<>();
			JSONArray list = new JSONArray();
			for (int i = seen.size() - 1; i >= 0; i--) {
				SdkServer.Request r = seen.get(i);
				SdkServer.Account a = s.account(r.body.optString("username"));
				if (a != null && r.path.startsWith("/v3/user/") && device.equals(r.body.optString("random_id"))
						&& a.password != null && a.password.equals(plain(s, r.body.optString("password"))) && names.add(a.username)) {
					JSONObject item = new JSONObject();
					item.put("username", a.username);
					item.put("password", s.encryptPassword(a.password));
					list.put(item);
				}
			}
			return SdkServer.reply(1, "ok", list);
		});
	}

	/** The password a request carried: encrypted as AESHelper.encrypt makes it, or plain. */
	private static String plain(SdkServer s, String password) {
		try {
			return s.decryptPassword(password);
		} catch (Exception e) {
			return password;
		}
	}
}
