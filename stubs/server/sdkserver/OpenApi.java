// Part of the stand-in for the game's SDK server (test scope), not a rebuild: see SdkServer.
package sdkserver;

import org.json.JSONObject;

/** The open platform's policy configuration endpoint, as the committed f$1 fetches it (GET, query params). */
final class OpenApi {
	static void register(SdkServer s) {
		s.route("/qqconnectopen/openapi/policy_conf", req -> {
			JSONObject r = new JSONObject();
			String appid = req.query.get("appid");
			if (appid == null || appid.isEmpty()) {
				r.put("ret", 100006);
				r.put("msg", "appid is empty");
				return r;
			}
			r.put("ret", 0);
			r.put("msg", "ok");
			r.put("config", new JSONObject(req.query));
			return r;
		});
	}
}
