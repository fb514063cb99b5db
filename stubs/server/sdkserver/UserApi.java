// Part of the stand-in for the game's SDK server (test scope), not a rebuild: see SdkServer.
package sdkserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account endpoints of the union login dialog and its steps: quick register, register (types 1-3),
 * SMS codes, preregister, password reset, login, real-name checks, phone binding, red-dot times and
 * "don't remind" of the notice. Replies are computed from the accounts of the stand-in and its policy.
 */
final class UserApi {
	static final String NAME = "[A-Za-z0-9_]{3,18}", PASS = "[A-Za-z0-9]{6,20}", PHONE = "1\\d{10}",
			ID_CARD = "\\d{17}[\\dXx]", SMS_NUMBER = "10690003456";

	static void register(SdkServer s) {
		final SecureRandom random = new SecureRandom();
		// phone -> text the phone must send to SMS_NUMBER to finish a register_type 3 registration
		final Map<String, String> pending = new HashMap<>();

		s.route("/v3/user/quickreg", req -> {
			String name;
			do {
				name = "sy" + (1000000 + random.nextInt(9000000));
			} while (s.account(name) != null);
			StringBuilder pass = new StringBuilder();
			for (int i = 0; i < 8; i++) pass.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
			JSONObject d = new JSONObject();
			d.put("username", name);
			d.put("password", s.encryptPassword(pass.toString()));
			return SdkServer.reply(1, "ok", d);
		});

		s.route("/v3/user/register", req -> {
			JSONObject b = req.body;
			int type = b.optInt("register_type", 1);
			String name = b.optString("username");
			String pass = plain(s, b.optString("password"));
			if (s.policyInt("register_type", 1) == 0) return SdkServer.reply(0, "暂未开放注册", null);
			if (pass == null || !pass.matches(PASS)) return SdkServer.reply(0, "密码格式错误", null);
			if (type == 1 && !name.matches(NAME)) return SdkServer.reply(0, "用户名格式错误", null);
			if (type != 1 && !name.matches(PHONE)) return SdkServer.reply(0, "手机号格式错误", null);
			if (s.account(name) != null || (type != 1 && s.byPhone(name) != null)) {
				return SdkServer.reply(0, type == 1 ? "用户名已存在" : "该手机号已注册", null);
			}
			if (type == 2 && !s.checkSms(name, b.optString("sms_code"))) return SdkServer.reply(0, "验证码错误", null);
			if (type == 3 && pending.remove(name) == null) return SdkServer.reply(0, "请先发送注册短信", null);
			SdkServer.Account a = s.createAccount(name, pass);
			if (type != 1) a.phone = name;
			a.extra.put("random_id", b.optString("random_id"));
			return SdkServer.reply(1, "注册成功", loginData(s, a));
		});

		s.route("/v3/user/smsregister", req -> {
			String phone = req.body.optString("phone");
			if (!phone.matches(PHONE)) return SdkServer.reply(0, "手机号格式错误", null);
			if (s.account(phone) != null || s.byPhone(phone) != null) return SdkServer.reply(0, "该手机号已注册", null);
			s.sendSms(phone);
			return SdkServer.reply(1, "验证码已发送", null);
		});

		s.route("/v3/user/preregister", req -> {
			String phone = req.body.optString("username");
			if (!phone.matches(PHONE)) return SdkServer.reply(0, "手机号格式错误", null);
			if (s.account(phone) != null || s.byPhone(phone) != null) return SdkServer.reply(0, "该手机号已注册", null);
			String content = "ZC" + (100000 + random.nextInt(900000));
			pending.put(phone, content);
			JSONObject d = new JSONObject();
			d.put("phone", phone);
			d.put("sms_content", content);
			d.put("sms_number", SMS_NUMBER);
			return SdkServer.reply(1, "ok", d);
		});

		s.route("/v3/user/smsnologin", req -> {
			String phone = req.body.optString("phone");
			if (s.byPhone(phone) == null) return SdkServer.reply(0, "该手机号未绑定账号", null);
			s.sendSms(phone);
			return SdkServer.reply(1, "验证码已发送", null);
		});

		s.route("/v3/user/resetpassnologin", req -> {
			JSONObject b = req.body;
			String phone = b.optString("phone");
			SdkServer.Account a = s.byPhone(phone);
			String pass = plain(s, b.optString("new_password"));
			if (a == null) return SdkServer.reply(0, "该手机号未绑定账号", null);
			if (!s.checkSms(phone, b.optString("sms_code"))) return SdkServer.reply(0, "验证码错误", null);
			if (pass == null || !pass.matches(PASS)) return SdkServer.reply(0, "密码格式错误", null);
			a.password = pass;
			JSONObject d = new JSONObject();
			d.put("username", a.username);
			return SdkServer.reply(1, "重置密码成功", d);
		});

		s.route("/v3/user/login", req -> {
			SdkServer.Account a = s.account(req.body.optString("username"));
			if (a == null) return SdkServer.reply(0, "账号不存在", null);
			if (!a.password.equals(plain(s, req.body.optString("password")))) return SdkServer.reply(0, "密码错误", null);
			return SdkServer.reply(1, "登录成功", loginData(s, a));
		});

		s.route("/v3/user/setidcardandlogin", req -> {
			JSONObject b = req.body;
			SdkServer.Account a = s.account(b.optString("username"));
			if (a == null || !a.password.equals(plain(s, b.optString("password")))) return SdkServer.reply(0, "账号或密码错误", null);
			String err = setIdCard(a, b);
			return err != null ? SdkServer.reply(0, err, null) : SdkServer.reply(1, "认证成功", loginData(s, a));
		});

		s.route("/v3/user/setidcard", req -> {
			SdkServer.Account a = s.byToken(req.body.optString("token"));
			if (a == null) return SdkServer.reply(2, "登录凭证已过期", null);
			String err = setIdCard(a, req.body);
			return err != null ? SdkServer.reply(0, err, null) : SdkServer.reply(1, "认证成功", identify(a));
		});

		s.route("/v3/user/sms", req -> {
			SdkServer.Account a = s.byToken(req.body.optString("token"));
			String phone = req.body.optString("phone");
			if (a == null) return SdkServer.reply(2, "登录凭证已过期", null);
			if (!phone.matches(PHONE)) return SdkServer.reply(0, "手机号格式错误", null);
			SdkServer.Account owner = s.byPhone(phone);
			if (owner != null && owner != a) return SdkServer.reply(0, "该手机号已绑定其他账号", null);
			s.sendSms(phone);
			return SdkServer.reply(1, "验证码已发送", null);
		});

		s.route("/v3/user/setphone", req -> {
			SdkServer.Account a = s.byToken(req.body.optString("token"));
			String phone = req.body.optString("phone");
			if (a == null) return SdkServer.reply(2, "登录凭证已过期", null);
			SdkServer.Account owner = s.byPhone(phone);
			if (owner != null && owner != a) return SdkServer.reply(0, "该手机号已绑定其他账号", null);
			if (!s.checkSms(phone, req.body.optString("sms_code"))) return SdkServer.reply(0, "验证码错误", null);
			a.phone = phone;
			return SdkServer.reply(1, "绑定成功", identify(a));
		});

		// times of the latest recommendation, news, gift, message and service message (policy, default 0)
		s.route("/v3/user/checkdatastate", req -> {
			if (s.byToken(req.body.optString("token")) == null) return SdkServer.reply(2, "登录凭证已过期", null);
			JSONObject d = new JSONObject();
			for (String k : new String[] {"recommand_time", "last_news", "last_gift", "last_message", "last_service_message"}) {
				d.put(k, s.policyInt(k, 0));
			}
			return SdkServer.reply(1, "ok", d);
		});

		s.route("/v3/usersdkmessage/setnomore", req -> {
			SdkServer.Account a = s.byToken(req.body.optString("token"));
			if (a == null) return SdkServer.reply(2, "登录凭证已过期", null);
			if (req.body.optBoolean("no_more_msg")) a.extra.put("nomore_" + req.body.optInt("user_sdk_message_id"), true);
			return SdkServer.reply(1, "ok", null);
		});
	}

	/** The plain password of an AESHelper-encrypted one, null when it does not decrypt. */
	private static String plain(SdkServer s, String enc) {
		try {
			return s.decryptPassword(enc);
		} catch (Exception e) {
			return null;
		}
	}

	private static String setIdCard(SdkServer.Account a, JSONObject b) {
		String name = b.optString("true_name").trim(), id = b.optString("id_card");
		if (name.isEmpty()) return "姓名不能为空";
		if (!id.matches(ID_CARD)) return "身份证号码格式错误";
		a.trueName = name;
		a.idCard = id.toUpperCase();
		return null;
	}

	private static JSONObject identify(SdkServer.Account a) throws JSONException {
		return new JSONObject().put("identify_status", a.idCard == null ? 0 : 1);
	}

	/** The login reply data every login screen reads (LoginDialog.savaData / checkToBind and the views). */
	static JSONObject loginData(SdkServer s, SdkServer.Account a) throws JSONException {
		int tstamp = (int) (System.currentTimeMillis() / 1000L);
		int msgId = s.policyInt("user_sdk_message_id", 1);
		JSONObject d = identify(a);
		d.put("userid", a.uid);
		d.put("username", a.username);
		d.put("token", s.issueToken(a));
		d.put("tstamp", tstamp);
		d.put("sign", SdkServer.md5(a.uid + "" + tstamp + SdkServer.APP_KEY));
		d.put("phone", a.phone == null ? "" : a.phone);
		d.put("qq", String.valueOf(a.extra.getOrDefault("qq", "")));
		d.put("is_pay_user", a.payUser || s.policyInt("is_pay_user", 0) == 1 ? 1 : 0);
		// a verified account is never asked again
		d.put("identify_ask", a.idCard != null ? 1 : s.policyInt("identify_ask", 1));
		d.put("identify_msg", "根据国家规定，建议你进行实名认证");
		d.put("bind_phone_tip", "为了您的账号安全，请绑定手机号");
		d.put("show_msg_modal", s.policyInt("show_msg_modal", 0) == 1 && !a.extra.containsKey("nomore_" + msgId) ? 1 : 0);
		d.put("user_sdk_message_id", msgId);
		d.put("notice_type", s.policyInt("notice_type", 1));
		d.put("msg_url", "https://api.gamesdk.example/usersdkmessage/show/" + msgId);
		d.put("wechat_guide_page_url", "https://api.gamesdk.example/wechat/guide");
		d.put("cp_bind_phone_switch", s.policyInt("cp_bind_phone_switch", 0));
		d.put("cp_identify_switch", s.policyInt("cp_identify_switch", 0));
		return d;
	}
}
