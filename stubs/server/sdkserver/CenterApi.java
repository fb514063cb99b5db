// Part of the stand-in for the game's SDK server (test scope), not a rebuild: see SdkServer.
package sdkserver;

import org.json.JSONObject;

/** user/playerinfo: the game reports the role it plays; kept on the account of the token. */
final class CenterApi {
	static void register(final SdkServer s) {
		s.route("/v3/user/playerinfo", req -> {
			SdkServer.Account a = s.byToken(req.body.optString("token"));
			if (a == null) {
				return SdkServer.reply(2, "登录凭证已过期", null);
			}
			if (req.body.optString("role_id").isEmpty() || req.body.optString("server_id").isEmpty()) {
				return SdkServer.reply(0, "角色信息不完整", null);
			}
			JSONObject role = new JSONObject();
			for (String key : new String[] {"role_id", "role_name", "role_level", "server_id", "server_name"}) {
				role.put(key, req.body.opt(key));
			}
			a.extra.put("role", role);
			return SdkServer.reply(1, "ok", null);
		});
	}
}
