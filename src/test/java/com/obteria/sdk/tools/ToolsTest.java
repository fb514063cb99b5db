/*
 * Robolectric tests that drive the SDK's union login form, its device account list, a bare HTTP
 * GET and the update dialog against the fake server from SdkTest. unionGame starts a channel-2
 * game and registers a listener that appends each login result to logins. loginAs uses that list's
 * growth to find its own result, then waits for the float ball, so the next step starts on a quiet
 * looper. The tests prove what was stored or sent by reading the "yssdk_info" preferences and
 * server.requests.
 */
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
import android.widget.TextView;

import com.obteria.sdk.UnionWan3456;
import com.obteria.yyb.Wan3456;
import com.obteria.yyb.bean.YSUser;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.SdkTest;

/** Form rules, the device's accounts (password decryption), a failed request and the update dialog, through the SDK's own flows. */
public class ToolsTest extends SdkTest {

	/**
	 * One entry per login callback: the user on LOGIN_SUCCESS, null for any other code, so a null
	 * entry marks a refused login.
	 */
	private final List<YSUser> logins = new ArrayList<>();

	private Activity unionGame() {
		Activity a = game();
		// Channel 2 is the union channel, whose login is the account and password form that submit
		// fills in.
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
		// The size before submitting is the index this login's result will take, even when earlier
		// logins are already recorded.
		int before = logins.size();
		submit(openLogin(a), name, pass);
		idleUntil(() -> logins.size() > before);
		YSUser user = logins.get(before);
		// A null entry means the callback reported failure, and the latest toast explains why.
		assertTrue("login refused: " + latestToast(), user != null);
		idleUntil(SdkTest::floatBallShown); // the login ends with the float ball's request; let it finish here
		// The uid must be numeric, or parseInt throws.
		return Integer.parseInt(user.getUid());
	}

	private SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
	}

	@Test
	public void formsRefuseBadInputBeforeAnyRequest() {
		// Each case gives a name, a password and the prefix its refusal toast must start with: a
		// hyphen or a too-long name fails the name check, and an underscore in the password fails
		// the password check.
		Dialog d = openLogin(unionGame());
		// rule branches beyond the job tests' too-short name and password
		String[][] cases = {{"a-b_c", "abc123", "用户名格式"}, {"abcdefghij_abcdefgh", "abc123", "用户名格式"},
				{"tom_1", "abc_123", "密码格式"}};
		for (String[] c : cases) {
			// Clearing toasts first makes latestToast reflect only this submit.
			ShadowToast.reset();
			submit(d, c[0], c[1]);
			assertTrue(c[0] + "/" + c[1], latestToast().startsWith(c[2]));
		}
		idle();
		// The single recorded request is init, so none of the three submits reached the server.
		assertEquals(1, server.requests.size()); // only game/init
	}

	@Test
	public void accountsOfThisDeviceComeBackFromTheServer() throws Exception {
		server.createAccount("tom_1", "abc123");
		server.createAccount("amy_2", "xyz789");
		Activity a = unionGame();
		loginAs(a, "tom_1", "abc123");
		// Removing the list first means the wait below ends only when doGetAccountList writes it
		// anew.
		prefs(a).edit().remove("userlist").commit();
		InterTool.getInstance(a).doGetAccountList(a);
		idleUntil(() -> prefs(a).contains("userlist"));
		JSONArray saved = new JSONArray(prefs(a).getString("userlist", ""));
		// amy_2 exists on the server but never logged in on this device, so only tom_1 comes back,
		// and its userpass is saved as the plain password.
		assertEquals(1, saved.length());
		assertEquals("tom_1", saved.getJSONObject(0).getString("username"));
		assertEquals("abc123", saved.getJSONObject(0).getString("userpass"));
	}

	@Test
	public void failedGetReachesItsListener() {
		final int[] failed = {0};
		// The wait below ends only when onFailed passes a nonzero type.
		HttpUtils_2.getInstance().doGet(-1, "https://api.gamesdk.example/v3/none", new HttpUtils_2.HttpSingleListener() {
			public void onSuccess(String response) {}
			public void onFailed(int type) { failed[0] = type; }
		});
		idleUntil(() -> failed[0] != 0); // HTTP 404
	}

	@Test
	public void updateAtInitIsOptionalOrForced() {
		// Update level 1 is optional: the dialog shows the notice, and init completes only once
		// the user declines.
		server.policy.put("update", 1);
		server.policy.put("update_version", "2");
		server.policy.put("update_notice", "修复了一些问题");
		Activity a = game();
		initSdk(a, 2);
		Dialog d = latestDialog();
		assertEquals("修复了一些问题", ((TextView) find(d, "wan3456_update_mes")).getText().toString());
		// hasInit stays false while the update dialog is open.
		assertFalse(UnionWan3456.hasInit);
		find(d, "wan3456_update_no").performClick();
		assertFalse(d.isShowing());
		assertTrue(UnionWan3456.hasInit);

		// Level 2 is forced: the decline button is gone, the dialog cannot be cancelled, OK queues
		// one download and keeps the dialog up, and init never completes.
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
