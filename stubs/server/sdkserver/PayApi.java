// Part of the stand-in for the game's SDK server (test scope), not a rebuild: see SdkServer.
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Union pay endpoints: the anti-addiction checks (real name, amount limit), the pay list and order creation.
 * Policy values: identify_ask (asked of users without a real name, default 1 = not asked), money_limit (yuan a
 * user without a real name may have paid in total, default 100), money_ask (answer when over it, default 3),
 * pay_list (JSONArray of {pay_name, pay_type, desc, status}), discount (percent, default 100).
 */
final class PayApi {

	static void register(final SdkServer s) {
		s.route("/v3/pay/fcm/identify", req -> {
			SdkServer.Account a = s.byToken(req.body.optString("token"));
			if (a == null) return SdkServer.reply(2, "登录凭证已过期", null);
			JSONObject data = new JSONObject();
			data.put("identify_ask", a.trueName != null ? 1 : s.policyInt("identify_ask", 1));
			data.put("identify_msg", "根据国家规定，充值前请进行实名认证");
			return SdkServer.reply(1, "ok", data);
		});
		s.route("/v3/pay/fcm/money", req -> {
			SdkServer.Account a = s.byToken(req.body.optString("token"));
			if (a == null) return SdkServer.reply(2, "登录凭证已过期", null);
			int limit = s.policyInt("money_limit", 100);
			int total = Integer.parseInt(req.body.getString("money")) + paid(s, a);
			JSONObject data = new JSONObject();
			if (a.trueName == null && total > limit) {
				data.put("money_ask", s.policyInt("money_ask", 3));
				data.put("money_msg", "未实名认证的帐号累计充值不能超过" + limit + "元");
			} else {
				data.put("money_ask", 1);
			}
			return SdkServer.reply(1, "ok", data);
		});
		s.route("/v3/pay/paylist", req -> {
			if (s.byToken(req.body.optString("token")) == null) return SdkServer.reply(2, "登录凭证已过期", null);
			JSONObject data = new JSONObject();
			data.put("discount", s.policyInt("discount", 100));
			data.put("pay_list", payList(s));
			return SdkServer.reply(1, "ok", data);
		});
		s.route("/v3/pay/payinit", req -> {
			SdkServer.Account a = s.byToken(req.body.optString("token"));
			if (a == null) return SdkServer.reply(2, "登录凭证已过期", null);
			String type = req.body.optString("pay_type");
			JSONArray list = payList(s);
			boolean offered = false;
			for (int i = 0; i < list.length(); i++) {
				offered |= list.getJSONObject(i).getString("pay_type").equals(type);
			}
			if (!offered) return SdkServer.reply(0, "不支持的支付方式", null);
			int money = Integer.parseInt(req.body.getString("money"));
			String orderId = s.newOrderId();
			JSONObject order = new JSONObject(req.body.toString());
			order.put("uid", a.uid);
			order.put("order_id", orderId);
			order.put("amount", String.format("%.2f", money * s.policyInt("discount", 100) / 100.0));
			order.put("pay_url", "https://cashier.gateway.example/h5/pay?order_id=" + orderId + "&pay_type=" + type);
			s.orders.put(orderId, order);
			JSONObject data = new JSONObject();
			data.put("order_id", orderId);
			data.put("amount", order.getString("amount"));
			data.put("pay_url", order.getString("pay_url"));
			return SdkServer.reply(1, "ok", data);
		});
	}

	/** Total yuan of the account's orders marked paid (a test sets "paid" on an order of {@link SdkServer#orders}). */
	private static int paid(SdkServer s, SdkServer.Account a) {
		int sum = 0;
		synchronized (s.orders) {
			for (JSONObject o : s.orders.values()) {
				if (o.optInt("uid") == a.uid && o.optBoolean("paid")) sum += o.optInt("money");
			}
		}
		return sum;
	}

	private static JSONArray payList(SdkServer s) throws Exception {
		Object p = s.policy.get("pay_list");
		if (p != null) return new JSONArray(p.toString());
		JSONArray list = new JSONArray();
		list.put(way("支付宝", "alipay", "支付宝扫码或APP支付"));
		list.put(way("微信支付", "wechat", "微信APP支付"));
		list.put(way("平台币", "ptb", "使用平台币支付"));
		list.put(way("银联支付", "unionpay", "银行卡支付"));
		return list;
	}

	private static JSONObject way(String name, String type, String desc) throws Exception {
		JSONObject o = new JSONObject();
		o.put("pay_name", name);
		o.put("pay_type", type);
		o.put("desc", desc);
		o.put("status", "1");
		return o;
	}
}
