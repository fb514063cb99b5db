/*
 * Starts LoginActivity directly with a login reply built in start() and checks the real-name
 * fragments it shows. The page extra picks the fragment, and identify_ask decides whether the
 * certification step can be skipped. is_pay_user sends a user without a phone on to
 * BindPhoneActivity. Listener callbacks land in events, which keeps growing across the starts
 * within one test.
 */
package com.obteria.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.inter.UnionUserCallBackListener;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.view.CertificationFragment;
import com.obteria.sdk.view.LoginCertificationFragment;
import com.obteria.sdk.view.NoticeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;
import testsupport.SdkTest;

/** LoginActivity with login data: CertificationFragment and LoginCertificationFragment. */
public class LoginActivityTest extends SdkTest {

	private final List<String> events = new ArrayList<>();
	private Activity game;

	/**
	 * Init and the listener run once per test. Each call creates a fresh account with a token the
	 * server knows and passes page, identify_ask and is_pay_user in the data extra, reusing
	 * is_pay_user as show_msg_modal.
	 */
	private LoginActivity start(String user, int page, int ask, int payUser) throws Exception {
		if (game == null) {
			game = game();
			initSdk(game, 2);
			UnionWan3456.getInstance(game).setUserListener(game, new UnionUserCallBackListener() {
				public void onLoginSuccess(int uid, int tstamp, String sign, int idCard) { events.add("login " + uid); }
				public void onLoginFailed(String msg) { events.add("failed"); }
				public void onLogout() { }
				public void onCertification(int status) { }
			});
		}
		SdkServer.Account acc = server.createAccount(user, "pass1234");
		JSONObject d = new JSONObject().put("userid", acc.uid).put("phone", "").put("qq", "")
				.put("token", server.issueToken(acc)).put("is_pay_user", payUser).put("tstamp", 1765500000)
				.put("sign", "s1").put("identify_msg", "请先实名认证").put("identify_status", 0).put("identify_ask", ask).put("show_msg_modal", payUser);
		Intent i = new Intent(game, LoginActivity.class).putExtra("data", d.toString())
				.putExtra("user_name", user).putExtra("user_pwd", "pass1234").putExtra("page", page);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
		idle();
		return a;
	}

	/**
	 * Returns the fragment currently shown in the login content container.
	 */
	private Fragment current(LoginActivity a) {
		return a.getSupportFragmentManager().findFragmentById(Helper.getResId(a, "wan3456_login_content"));
	}

	@Test
	public void certificationSubmitLogsIn() throws Exception {
		// Page 1 with ask 3 shows CertificationFragment, whose second button reads back; a full
		// submit logs the user in, saves the name and finishes.
		LoginActivity a = start("cer_user", 1, 3, 0);
		assertTrue(current(a) instanceof CertificationFragment);
		assertEquals("返回", ((Button) find(a, "wan3456_certificat_ignore")).getText().toString());
		find(a, "wan3456_certificat_sumbit").performClick();
		assertEquals("姓名不能为空", latestToast());
		((EditText) find(a, "wan3456_login_name")).setText("李四");
		find(a, "wan3456_certificat_sumbit").performClick();
		assertEquals("身份证号码不能为空", latestToast());
		((EditText) find(a, "wan3456_login_num")).setText("110101199003074514");
		find(a, "wan3456_certificat_sumbit").performClick();
		idleUntil(a::isFinishing);
		int uid = server.account("cer_user").uid;
		assertEquals("[login " + uid + "]", events.toString());
		assertEquals("李四", server.account("cer_user").trueName);
		assertEquals("cer_user", a.getSharedPreferences("yssdk_info", 0).getString("name", ""));
		assertTrue(UnionWan3456.isLogin);
		idleUntil(SdkTest::floatBallShown); // the login ends with the float ball's request; let it finish here
	}

	@Test
	public void ignoreBackAndPayUserWithoutPhone() throws Exception {
		LoginActivity a = start("must_user", 1, 3, 0);
		// Backing out of a forced step reports a failed login.
		find(a, "wan3456_certificat_ignore").performClick();
		assertEquals("[failed]", events.toString());
		assertTrue(a.isFinishing());

		a = start("skip_user", 1, 2, 0);
		assertEquals("忽略", ((Button) find(a, "wan3456_certificat_ignore")).getText().toString());
		find(a, "wan3456_certificat_ignore").performClick();
		// events still holds the earlier failed entry, so this login lands at index 1.
		assertEquals("login " + server.account("skip_user").uid, events.get(1));
		assertTrue(a.isFinishing());

		a = start("pay_user", 1, 2, 1);
		find(a, "wan3456_certificat_ignore").performClick();
		// For a pay user, skipping does not log in yet: the count stays 2 and BindPhoneActivity is
		// started instead.
		assertEquals(2, events.size());
		Intent bind = shadowOf(a).getNextStartedActivity();
		assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
		assertTrue(a.isFinishing());

		// back on the bind screen logs in and keeps the screen for the notice until it closes
		BindPhoneActivity b = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
		b.onBackPressed();
		assertEquals(3, events.size());
		assertFalse(b.isFinishing());
		// show_msg_modal was set to 1 through is_pay_user, which is why a NoticeDialog is up.
		assertTrue(latestDialog() instanceof NoticeDialog && latestDialog().isShowing());
		find(latestDialog(), "wan3456_notice_quit").performClick();
		idle();
		assertTrue(b.isFinishing());
	}

	@Test
	public void loginCertificationFormChecksAndBack() throws Exception {
		// Page 0 shows LoginCertificationFragment, which rejects an empty account; cancel replaces
		// it with another fragment.
		LoginActivity a = start("form_user", 0, 1, 0);
		Fragment first = current(a);
		assertTrue(first instanceof LoginCertificationFragment);
		find(a, "wan3456_login_finish").performClick();
		assertEquals("帐号不能为空", latestToast());
		find(a, "wan3456_login_cancel").performClick();
		idle();
		Fragment second = current(a);
		assertNotSame(first, second);
		((EditText) find(a, "wan3456_login_account")).setText("form_user");
		((EditText) find(a, "wan3456_login_pass")).setText("pass1234");
		((EditText) find(a, "wan3456_login_name")).setText("王五");
		((EditText) find(a, "wan3456_login_num")).setText("110101199003074514");
		// Filling in account, password, name and id number and finishing leads to a page switch
		// once the request returns.
		find(a, "wan3456_login_finish").performClick();
		idleUntil(() -> current(a) != second); // the worker thread switches the page back
	}
}
