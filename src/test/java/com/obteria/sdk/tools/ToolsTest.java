package com.obteria.sdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obteria.sdk.UnionWan3456;
import com.obteria.yyb.Wan3456;
import com.obteria.yyb.bean.YSUser;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.SdkTest;

/** Signing, password encryption, form rules, saved accounts and the update dialog, through the SDK's own flows. */
public class ToolsTest extends SdkTest {

	private final List<YSUser> logins = new ArrayList<>();

	private Activity unionGame() {
		Activity a = game();
		initSdk(a, 2);
		Wan3456.getInstance().setUserCallBackListener((code, user) -> logins.add(code == YSUser.LOGIN_SUCCESS ? user : null));
		return a;
	}

	private Dialog openLogin(Activity a) {
		Wan3456.getInstance().login(a);
		Dialog d = latestDialog(); // LoginDialog shows itself; idling may show the float ball's windows
		idle();
		return d;
	}

	private void submit(Dialog d, String name, String pass) {
		((EditText) find(d, "wan3456_login_account")).setText(name);
		((EditText) find(d, "wan3456_login_pass")).setText(pass);
		find(d, "wan3456_login_login").performClick();
	}

	private int loginAs(Activity a, String name, String pass) {
		int before = logins.size();
		submit(openLogin(a), name, pass);
		idleUntil(() -> logins.size() > before);
		YSUser user = logins.get(before);
		assertTrue("login refused: " + latestToast(), user != null);
		idleUntil(SdkTest::floatBallShown); // the login ends with the float ball's request; let it finish here
		return Integer.parseInt(user.getUid());
	}

	private SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
	}

	@Test
	public void signedRequestsAreAcceptedAndThePasswordReachesTheServer() {
		int uid = server.createAccount("tom_1", "abc123").uid;
		Activity a = unionGame();
		assertEquals(uid, loginAs(a, "tom_1", "abc123"));
		String device = prefs(a).getString("random_id", "");
		assertFalse(device.isEmpty());
		assertEquals(device, server.requests("/v3/game/init").get(0).body.optString("random_id"));
		assertEquals(device, server.requests("/v3/user/login").get(0).body.optString("random_id"));
	}

	@Test
	public void formsRefuseBadInputBeforeAnyRequest() {
		server.policy.put("register_type", 2);
		Activity a = unionGame();
		Dialog d = openLogin(a);
		String[][] names = {{"ab", "abc123", "用户名格式"}, {"a-b_c", "abc123", "用户名格式"},
				{"abcdefghij_abcdefgh", "abc123", "用户名格式"}, {"tom_1", "abc12", "密码格式"}, {"tom_1", "abc_123", "密码格式"}};
		for (String[] c : names) {
			ShadowToast.reset();
			submit(d, c[0], c[1]);
			assertTrue(c[0] + "/" + c[1], latestToast().startsWith(c[2]));
		}
		find(d, "wan3456_login_regist").performClick();
		((EditText) find(d, "wan3456_regist_phone")).setText("2380000000");
		find(d, "wan3456_regist_getcode").performClick();
		assertTrue(latestToast().startsWith("手机号格式错误"));
		String[][] registers = {{"1380000000", "abc123", "1234", "手机号格式错误"}, {"13800000000", "abc123", "123", "验证码格式错误"},
				{"13800000000", "abc", "1234", "密码格式错误"}};
		for (String[] c : registers) {
			ShadowToast.reset();
			((EditText) find(d, "wan3456_regist_phone")).setText(c[0]);
			((EditText) find(d, "wan3456_regist_pass")).setText(c[1]);
			((EditText) find(d, "wan3456_regist_code")).setText(c[2]);
			find(d, "wan3456_regist_confirm").performClick();
			assertTrue(c[0] + "/" + c[2], latestToast().startsWith(c[3]));
		}
		idle();
		assertEquals(1, server.requests.size()); // only game/init
	}

	@Test
	public void loginsFeedTheDropDownAndLogoutAllowsAnotherLogin() {
		int tom = server.createAccount("tom_1", "abc123").uid;
		server.createAccount("amy_2", "xyz789");
		Activity a = unionGame();
		loginAs(a, "tom_1", "abc123");
		Wan3456.getInstance().logout();
		assertFalse(UnionWan3456.isLogin);
		loginAs(a, "amy_2", "xyz789");
		Wan3456.getInstance().logout();

		Dialog d = openLogin(a);
		find(d, "wan3456_login_account_more").performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = find(pop.getContentView(), "wan3456_account_listview");
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("amy_2", list.getAdapter().getItem(0));
		list.performItemClick(null, 1, 1);
		assertFalse(pop.isShowing());
		assertEquals("abc123", ((EditText) find(d, "wan3456_login_pass")).getText().toString());
		int before = logins.size();
		find(d, "wan3456_login_login").performClick();
		idleUntil(() -> logins.size() > before);
		assertEquals(String.valueOf(tom), logins.get(before).getUid());
	}

	@Test
	public void accountsOfThisDeviceComeBackFromTheServer() throws Exception {
		server.createAccount("tom_1", "abc123");
		server.createAccount("amy_2", "xyz789");
		Activity a = unionGame();
		loginAs(a, "tom_1", "abc123");
		prefs(a).edit().remove("userlist").commit();
		InterTool.getInstance(a).doGetAccountList(a);
		idleUntil(() -> prefs(a).contains("userlist"));
		JSONArray saved = new JSONArray(prefs(a).getString("userlist", ""));
		assertEquals(1, saved.length());
		assertEquals("tom_1", saved.getJSONObject(0).getString("username"));
		assertEquals("abc123", saved.getJSONObject(0).getString("userpass"));
	}

	@Test
	public void updateAtInitIsOptionalOrForced() {
		server.policy.put("update", 1);
		server.policy.put("update_version", "2");
		server.policy.put("update_notice", "修复了一些问题");
		Activity a = game();
		initSdk(a, 2);
		Dialog d = latestDialog();
		assertEquals("修复了一些问题", ((TextView) find(d, "wan3456_update_mes")).getText().toString());
		assertFalse(UnionWan3456.hasInit);
		find(d, "wan3456_update_no").performClick();
		assertFalse(d.isShowing());
		assertTrue(UnionWan3456.hasInit);

		server.policy.put("update", 2);
		initSdk(a, 2);
		d = latestDialog();
		assertEquals(View.GONE, find(d, "wan3456_update_no").getVisibility());
		assertFalse(shadowOf(d).isCancelable());
		find(d, "wan3456_update_ok").performClick();
		DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertTrue(d.isShowing());
		assertFalse(UnionWan3456.hasInit);
	}
}
