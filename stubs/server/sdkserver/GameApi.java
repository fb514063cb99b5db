// Part of the stand-in for the game's SDK server (test scope), not a rebuild: see SdkServer.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * game/init and the YSDK channel's endpoints: ysdklogin, ysdkpayinit, ysdkpayresult, ysdkpaylist and
 * the order of the pay way picked in YSPayActivity (ysdkswitchpay).
 */
final class GameApi {

	/** The pay types YSPayActivity keeps; others in the list are for newer clients. */
	private static final String[][] DEFAULT_PAY_LIST = {
			{"微信支付", "zwxpay", "微信扫码支付"},
			{"微信H5支付", "wftpay", "微信网页支付"},
			{"支付宝", "alipay", "支付宝支付"},
			{"QQ钱包", "qqpay", "QQ钱包支付"},
	};

	static void register(final SdkServer s) {
		s.route("/v3/game/init", req -> {
			// the package's channel must be the one the server knows (policy channel_ad_id, default the manifest's)
			if (req.body.optInt("channel_ad_id") != s.policyInt("channel_ad_id", 1001)) {
				return SdkServer.reply(0, "渠道不存在", null);
			}
			JSONObject d = new JSONObject();
			d.put("yyb_status", s.policyInt("yyb_status", 1));
			d.put("update", s.policyInt("update", 0));
			d.put("update_version", s.policyStr("update_version", "1"));
			d.put("update_url", s.policyStr("update_url", "http://127.0.0.1/download/game.apk"));
			d.put("update_notice", s.policyStr("update_notice", "发现新版本，请更新"));
			d.put("hide_ltd", s.policyInt("hide_ltd", 0));
			d.put("register_type", s.policyInt("register_type", 1));
			d.put("tel", s.policyStr("tel", "400-800-3456"));
			d.put("qq", s.policyStr("qq", "800003456"));
			d.put("platform_service_qq", s.policyStr("platform_service_qq", "800003457"));
			String[] pages = {"recommend_game_url", "gift_url", "activity_url", "bbs_url", "service_center_url",
					"agreement_url", "message_center_url", "last_message_url", "parent_trace_url"};
			for (String key : pages) {
				d.put(key, s.policyStr(key, "http://127.0.0.1/pages/" + key.replace("_url", "")));
			}
			return SdkServer.reply(1, "初始化成功", d);
		});

		s.route("/v3/user/ysdklogin", req -> {
			if (s.policyBool("ysdk_relogin", false)) {
				return SdkServer.reply(3101, "登录凭证已失效，请重新授权", null);
			}
			String openId = req.body.optString("open_id");
			if (openId.isEmpty() || req.body.optString("ysdk_access_token").isEmpty()) {
				return SdkServer.reply(0, "缺少登录凭证", null);
			}
			String username = req.body.optString("account_type") + "_" + openId;
			SdkServer.Account a = s.account(username);
			if (a == null) {
				a = s.createAccount(username, SdkServer.md5(username + System.nanoTime()).substring(0, 10));
			}
			long tstamp = System.currentTimeMillis() / 1000;
			JSONObject d = new JSONObject();
			d.put("userid", a.uid);
			d.put("tstamp", tstamp);
			d.put("sign", SdkServer.md5(a.uid + "" + tstamp + SdkServer.APP_KEY));
			d.put("token", s.issueToken(a));
			d.put("shadowName", a.username);
			d.put("shadowPswd", s.encryptPassword(a.password));
			return SdkServer.reply(1, "登录成功", d);
		});

		s.route("/v3/pay/ysdkpayinit", req -> {
			SdkServer.Account a = s.byToken(req.body.optString("token"));
			if (a == null) {
				return SdkServer.reply(2, "token失效，请重新登录", null);
			}
			if (req.body.optInt("money") <= 0) {
				return SdkServer.reply(0, "金额错误", null);
			}
			JSONObject order = newOrder(s, a, req.body);
			order.put("pay_type", "ysdk");
			JSONObject d = new JSONObject();
			d.put("order_id", order.getString("order_id"));
			d.put("switch", s.policyBool("switch", false));
			d.put("is_pay_success", false);
			return SdkServer.reply(1, "下单成功", d);
		});

		s.route("/v3/pay/ysdkpayresult", req -> {
			SdkServer.Account a = s.byToken(req.body.optString("token"));
			if (a == null) {
				return SdkServer.reply(2, "token失效，请重新登录", null);
			}
			JSONObject order = s.orders.get(req.body.optString("order_id"));
			if (order == null || order.getInt("uid") != a.uid || order.getInt("money") != req.body.optInt("money")) {
				return SdkServer.reply(0, "订单不存在", null);
			}
			order.put("paid", true);
			JSONObject d = new JSONObject();
			d.put("order_id", order.getString("order_id"));
			d.put("is_pay_success", true);
			return SdkServer.reply(1, "充值成功", d);
		});

		s.route("/v3/pay/ysdkpaylist", req -> {
			if (s.byToken(req.body.optString("token")) == null) {
				return SdkServer.reply(2, "token失效，请重新登录", null);
			}
			JSONObject d = new JSONObject();
			d.put("discount", s.policyInt("discount", 100));
			d.put("pay_list", payList(s));
			return SdkServer.reply(1, "ok", d);
		});

		s.route("/v3/pay/ysdkswitchpay", req -> {
			SdkServer.Account a = s.byToken(req.body.optString("token"));
			if (a == null) {
				return SdkServer.reply(2, "token失效，请重新登录", null);
			}
			String type = req.body.optString("pay_type");
			JSONArray list = payList(s);
			boolean offered = false;
			for (int i = 0; i < list.length(); i++) {
				JSONObject way = list.getJSONObject(i);
				offered |= way.getString("pay_type").equals(type) && "1".equals(way.getString("status"));
			}
			if (!offered || req.body.optInt("money") <= 0) {
				return SdkServer.reply(0, "暂不支持该支付方式", null);
			}
			JSONObject order = newOrder(s, a, req.body);
			order.put("pay_type", type);
			order.put("pay_money", req.body.optInt("money") * s.policyInt("discount", 100) / 100.0);
			String orderId = order.getString("order_id");
			JSONObject d = new JSONObject();
			d.put("pay_type", type);
			d.put("order_id", orderId);
			if (type.equals("wftpay")) {
				d.put("token_id", SdkServer.md5("wft" + orderId + System.nanoTime()));
			} else {
				String prepayId = "wx" + SdkServer.md5(orderId + System.nanoTime()).substring(0, 20);
				d.put("prepay_id", prepayId);
				d.put("prepay_url", "http://127.0.0.1/h5pay/" + type + "?prepay_id=" + prepayId);
			}
			return SdkServer.reply(1, "下单成功", d);
		});
	}

	private static JSONObject newOrder(SdkServer s, SdkServer.Account a, JSONObject body) throws Exception {
		JSONObject order = new JSONObject();
		String id = s.newOrderId();
		order.put("order_id", id);
		order.put("uid", a.uid);
		order.put("money", body.optInt("money"));
		order.put("role_name", body.optString("role_name"));
		order.put("server_id", body.optString("server_id"));
		order.put("extra_info", body.optString("extra_info"));
		order.put("paid", false);
		s.orders.put(id, order);
		return order;
	}

	/** The policy's ysdk_pay_list (a JSONArray of {pay_name, pay_type, desc, status}) or the default. */
	private static JSONArray payList(SdkServer s) throws Exception {
		Object p = s.policy.get("ysdk_pay_list");
		if (p != null) {
			return new JSONArray(p.toString());
		}
		JSONArray list = new JSONArray();
		for (String[] w : DEFAULT_PAY_LIST) {
			JSONObject way = new JSONObject();
			way.put("pay_name", w[0]);
			way.put("pay_type", w[1]);
			way.put("desc", w[2]);
			way.put("status", "1");
			list.put(way);
		}
		return list;
	}
}
