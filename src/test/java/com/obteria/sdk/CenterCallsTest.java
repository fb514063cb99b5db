/*
 * Drives four calls of UnionWan3456 against the server object that SdkTest provides: reporting the
 * role, the exit dialog, phone binding and real-name certification. Each test first signs a user
 * in through login(), which initialises the SDK once per game activity and records listener
 * callbacks as short strings in events. Helpers count float balls in the window manager and turn
 * the next started intent into a built activity, so screens opened by the SDK can be clicked
 * through.
 */
package com.obteria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obteria.sdk.activity.BindPhoneActivity;
import com.obteria.sdk.activity.CertificationActivity;
import com.obteria.sdk.activity.InfoActivity;
import com.obteria.sdk.bean.SerInfo;
import com.obteria.sdk.inter.UnionUserCallBackListener;
import com.obteria.sdk.view.FloatView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import testsupport.SdkTest;

/** passSerInfo, exitSDK, bindPhone and certification. */
public class CenterCallsTest extends SdkTest {

	private final List<String> events = new ArrayList<>();
	private Activity game;

	/**
	 * Init runs only on the first login of a test; later calls reuse the same activity and just
	 * log in another user. The listener is registered after the login and events is cleared, so
	 * only callbacks from the call under test remain.
	 */
	private void login(String user) {
		if (game == null) {
			game = game();
			initSdk(game, 2);
		}
		unionLogin(game, user, "pass1234");
		UnionWan3456.getInstance(game).setUserListener(game, new UnionUserCallBackListener() {
			public void onLoginSuccess(int uid, int tstamp, String sign, int idCard) { events.add("login"); }
			public void onLoginFailed(String msg) { events.add("failed"); }
			public void onLogout() { events.add("logout"); }
			public void onCertification(int status) { events.add("cert " + status); }
		});
		events.clear();
	}

	/**
	 * Counts FloatView instances among the views the shadow window manager holds; the exit test
	 * uses this to see the ball come back and then go away.
	 */
	private int floatBalls() {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
		int n = 0;
		for (View v : wm.getViews()) {
			if (v instanceof FloatView) n++;
		}
		return n;
	}

	/**
	 * Consumes the next started intent, checks its target class and builds that activity through
	 * setup so its views exist.
	 */
	private <T extends Activity> T started(Class<T> c) {
		Intent i = shadowOf(game).getNextStartedActivity();
		assertNotNull("nothing started", i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	@Test
	public void passSerInfoReportsRoleAndTokenExpiry() {
		login("role_player");
		SerInfo info = new SerInfo();
		info.setRoleId("r-7");
		info.setGameRole("剑客");
		info.setRoleLevel(12);
		info.setServerId(3);
		info.setServerName("三区");
		final int[] code = {0};
		UnionWan3456.getInstance(game).passSerInfo(game, info, c -> code[0] = c);
		idleUntil(() -> code[0] != 0);
		// A known token gets code 19, and the role the server stored is checked field by field,
		// with the server id as text.
		assertEquals(19, code[0]);
		JSONObject role = (JSONObject) server.account("role_player").extra.get("role");
		assertEquals("剑客", role.optString("role_name"));
		assertEquals("3", role.optString("server_id"));

		// the stored token is no longer known to the server -> 20 and the "log in again" dialog
		game.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
		code[0] = 0;
		UnionWan3456.getInstance(game).passSerInfo(game, info, c -> code[0] = c);
		idleUntil(() -> code[0] != 0);
		// Clicking the dialog's positive button logs out: the listener sees exactly one logout and
		// isLogin turns false.
		assertEquals(20, code[0]);
		AlertDialog d = (AlertDialog) latestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[logout]", events.toString());
		assertFalse(UnionWan3456.isLogin);
	}

	@Test
	public void exitDialogContinueGiftAndExit() {
		final List<Integer> codes = new ArrayList<>();
		Activity early = game();
		UnionWan3456.getInstance(early).exitSDK(early, (c, m) -> codes.add(c));
		assertEquals("[10]", codes.toString()); // before init: exit at once
		codes.clear();

		login("exit_player");
		// With a user logged in, each exitSDK call shows a dialog; continue, gift and recommend
		// each report 11 and only the exit button reports 10, giving [11, 11, 11, 10].
		UnionWan3456.getInstance(game).exitSDK(game, (c, m) -> codes.add(c));
		find(latestDialog(), "wan3456_exit_continue").performClick();
		UnionWan3456.getInstance(game).exitSDK(game, (c, m) -> codes.add(c));
		find(latestDialog(), "wan3456_exit_gift").performClick();
		// The gift button opens a page with the index 3 extra; the recommend button opens
		// InfoActivity with index 6.
		assertEquals(3, shadowOf(game).getNextStartedActivity().getIntExtra("page", -1));
		UnionWan3456.getInstance(game).exitSDK(game, (c, m) -> codes.add(c));
		find(latestDialog(), "wan3456_exit_recommand").performClick();
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(6, page.getIntExtra("page", -1));
		// The float ball is waited for here so the final exit can be seen removing it.
		idleUntil(() -> floatBalls() == 1);
		UnionWan3456.getInstance(game).exitSDK(game, (c, m) -> codes.add(c));
		find(latestDialog(), "wan3456_exit_exit").performClick();
		assertEquals("[11, 11, 11, 10]", codes.toString());
		assertFalse(UnionWan3456.isLogin);
		assertEquals(0, floatBalls());
	}

	@Test
	public void bindPhoneFollowsItsSwitch() {
		// With the switch off, bindPhone starts no activity.
		server.policy.put("cp_bind_phone_switch", 0);
		login("bind_off");
		UnionWan3456.getInstance(game).bindPhone(game, s -> events.add("bound"));
		assertNull(shadowOf(game).getNextStartedActivity());

		server.policy.put("cp_bind_phone_switch", 1);
		// Logging out first lets login() sign the second account in on the same game activity.
		UnionWan3456.getInstance(game).logout(game);
		login("bind_on");
		final int[] status = {-1};
		UnionWan3456.getInstance(game).bindPhone(game, s -> status[0] = s);
		BindPhoneActivity a = started(BindPhoneActivity.class);
		EditText phone = find(a, "wan3456_bindphone_phone");
		// A ten-digit number is refused locally with a toast before any code request; the
		// eleven-digit one triggers an SMS that the server records.
		phone.setText("2380000123");
		find(a, "wan3456_bindphone_getcode").performClick();
		assertEquals("电话号码格式错误!", latestToast());
		phone.setText("13800001234");
		find(a, "wan3456_bindphone_getcode").performClick();
		idleUntil(() -> server.smsCode("13800001234") != null);
		EditText code = find(a, "wan3456_bindphone_code");
		// A two-digit code is refused before submit; the real code binds the phone on the server
		// and finishes the activity.
		code.setText("12");
		find(a, "wan3456_bindphone_submit").performClick();
		assertEquals("验证码格式错误!", latestToast());
		code.setText(server.smsCode("13800001234"));
		find(a, "wan3456_bindphone_submit").performClick();
		idleUntil(() -> status[0] != -1);
		assertEquals("13800001234", server.account("bind_on").phone);
		assertTrue(a.isFinishing());

		server.route("/v3/user/sms", null); // the code request fails: the loading dialog closes with a message
		UnionWan3456.getInstance(game).bindPhone(game, s -> status[0] = s);
		BindPhoneActivity b = started(BindPhoneActivity.class);
		this.<EditText>find(b, "wan3456_bindphone_phone").setText("13800001235");
		find(b, "wan3456_bindphone_getcode").performClick();
		Dialog loading = latestDialog();
		idleUntil(() -> !loading.isShowing());
		assertEquals("网络连接出错,请稍后再试!", latestToast());
	}

	@Test
	public void certificationFollowsItsSwitch() {
		// Certification mirrors bindPhone: with the switch off nothing starts, with it on
		// CertificationActivity opens, checks the name and then the id number, and after
		// submitting reports status 1 to onCertification.
		server.policy.put("cp_identify_switch", 0);
		login("cert_off");
		UnionWan3456.getInstance(game).certification(game);
		assertNull(shadowOf(game).getNextStartedActivity());

		server.policy.put("cp_identify_switch", 1);
		UnionWan3456.getInstance(game).logout(game);
		login("cert_on");
		UnionWan3456.getInstance(game).certification(game);
		CertificationActivity a = started(CertificationActivity.class);
		find(a, "wan3456_certificat_sumbit").performClick();
		assertEquals("姓名不能为空", latestToast());
		((EditText) find(a, "wan3456_login_name")).setText("张三");
		find(a, "wan3456_certificat_sumbit").performClick();
		assertEquals("身份证号码不能为空", latestToast());
		((EditText) find(a, "wan3456_login_num")).setText("110101199003074514");
		find(a, "wan3456_certificat_sumbit").performClick();
		idleUntil(() -> !events.isEmpty());
		assertEquals("[cert 1]", events.toString());
		assertEquals("张三", server.account("cert_on").trueName);
		assertTrue(a.isFinishing());
	}
}
