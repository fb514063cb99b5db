/*
 * Exercises the union login dialog from UnionWan3456.login through its steps: account login, auto
 * login, saved accounts, quick, phone and SMS registration, password reset, the real-name and
 * phone-binding steps, the notice, and logout. start() makes a game activity, initialises the SDK
 * and records listener results in the fields; login() resets uid to -1 and returns the newest
 * dialog. Tests type into and click views by id name, then wait on uid, toasts or server request
 * lists, since the answers arrive asynchronously.
 */
package com.obteria.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.impl.RegistCallback;
import com.obteria.sdk.inter.UnionUserCallBackListener;
import com.obteria.sdk.present.RegistListener;
import com.obteria.sdk.tools.Tool;
import com.obteria.sdk.view.LoginDialog;
import com.obteria.sdk.view.CusWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import sdkserver.SdkServer;
import testsupport.SdkTest;

/** The union login dialog and its steps, started as the game starts it, against the server stand-in. */
public class UnionLoginTest extends SdkTest {

	private Activity a;
	/**
	 * uid stays -1 until onLoginSuccess fires, which is what waitLogin polls; identify holds the
	 * idCard argument.
	 */
	private int uid = -1, identify = -1;
	private String failed;
	private boolean loggedOut;

	/**
	 * Each call builds a new game activity and initialises the SDK before the listener is set.
	 */
	private Dialog start() {
		a = game();
		initSdk(a, 2);
		UnionWan3456.getInstance(a).setUserListener(a, new UnionUserCallBackListener() {
			public void onLoginSuccess(int userId, int tstamp, String sign, int idCard) {
				uid = userId;
				identify = idCard;
			}
			public void onLoginFailed(String msg) {
				failed = msg;
			}
			public void onLogout() {
				loggedOut = true;
			}
			public void onCertification(int status) {
			}
		});
		return login();
	}

	/**
	 * Resetting uid lets waitLogin tell a new login from the previous one.
	 */
	private Dialog login() {
		uid = -1;
		UnionWan3456.getInstance(a).login(a);
		return latestDialog();
	}

	private static void type(Dialog d, String id, String text) {
		((EditText) find(d, id)).setText(text);
	}

	private static void click(Dialog d, String id) {
		find(d, id).performClick();
	}

	private void loginWith(Dialog d, String name, String pass) {
		type(d, "wan3456_login_account", name);
		type(d, "wan3456_login_pass", pass);
		click(d, "wan3456_login_login");
	}

	/** Also waits for the float ball: its request would otherwise finish in the next test. */
	private void waitLogin() {
		idleUntil(() -> uid != -1);
		idleUntil(SdkTest::floatBallShown);
	}

	/**
	 * Polls until any toast with this text has been shown, not only the latest one.
	 */
	private static void waitToast(String text) {
		idleUntil(() -> ShadowToast.showedToast(text));
	}

	private SharedPreferences prefs() {
		return a.getSharedPreferences("yssdk_info", 0);
	}

	/**
	 * Resolves a drawable id by name so that icons can be compared with the resource a view was
	 * created from.
	 */
	private int drawable(String name) {
		return a.getResources().getIdentifier(name, "drawable", a.getPackageName());
	}

	/**
	 * src reads the resource an ImageView's drawable came from, and bg does the same for a view's
	 * background.
	 */
	private static int src(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void accountLoginSavesAndReportsTheUser() throws Exception {
		SdkServer.Account acc = server.createAccount("player_01", "pass1234");
		Dialog d = start();
		loginWith(d, "player_01", "pass1234");
		waitLogin();
		// The account has no real name, so identify comes back as 0.
		assertEquals(acc.uid, uid);
		assertEquals(0, identify);
		assertFalse(d.isShowing());
		assertTrue(UnionWan3456.isLogin);
		assertEquals("player_01", prefs().getString("name", ""));
		assertEquals("pass1234", prefs().getString("password", ""));
		// The saved token maps back to the same account on the server.
		assertEquals(acc, server.byToken(prefs().getString("token", "")));
		assertEquals(1, server.requests("/v3/user/checkdatastate").size());
	}


	@Test
	public void accountSwitchLoginSavesTheSwitchedAccount() throws Exception {
		SdkServer.Account acc = server.createAccount("switch_01", "pass1234");
		Dialog d = start();
		// Switching calls LoginView directly with the password as the server encrypts it, then
		// saves the switched name.
		new LoginView(a, (LoginDialog) d).ysChangeLogin(a, "switch_01", server.encryptPassword("pass1234"));
		waitLogin();
		assertEquals(acc.uid, uid);
		assertEquals("switch_01", prefs().getString("name", ""));
	}

	@Test
	public void badFormatAndWrongPasswordAreRefused() {
		server.createAccount("player_01", "pass1234");
		Dialog d = start();
		// A two-letter name and a two-character password are refused locally, so no login request
		// is sent; a wrong password reaches the server, keeps the dialog open and reports no
		// success.
		loginWith(d, "ab", "pass1234");
		assertEquals("用户名格式错误,正确格式:3-18位字母数字或下划线！", latestToast());
		loginWith(d, "player_01", "12");
		assertEquals("密码格式错误,正确格式：6-20位字母数字！", latestToast());
		idle();
		assertTrue(server.requests("/v3/user/login").isEmpty());
		loginWith(d, "player_01", "wrong999");
		waitToast("密码错误");
		assertTrue(d.isShowing());
		assertEquals(-1, uid);
	}

	@Test
	public void nextSessionLogsInAutomaticallyOrSwitchesAccount() {
		SdkServer.Account acc = server.createAccount("player_01", "pass1234");
		loginWith(start(), "player_01", "pass1234");
		waitLogin();
		// onDestory keeps the saved session, so the next login shows the welcome view and logs in
		// by itself once the switch button's text has changed, which makes the second login
		// request.
		UnionWan3456.getInstance(a).onDestory(); // the game closes; the saved session stays
		Dialog d = login();
		assertEquals("欢迎 player_01", ((TextView) find(d, "wan3456_autologin_account")).getText().toString());
		idleUntil(() -> ((TextView) find(d, "wan3456_autologin_tologin")).getText().toString().startsWith("切换账号（"));
		waitLogin();
		assertEquals(acc.uid, uid);
		assertEquals(2, server.requests("/v3/user/login").size());

		UnionWan3456.getInstance(a).onDestory();
		Dialog d2 = login();
		// Clicking switch on the welcome view returns to the login form, already filled with the
		// saved name.
		click(d2, "wan3456_autologin_tologin");
		assertEquals("player_01", ((EditText) find(d2, "wan3456_login_account")).getText().toString());
		assertNotNull(find(d2, "wan3456_login_login"));
	}

	@Test
	public void savedAccountsPasswordEyeAndRemember() {
		server.createAccount("player_01", "pass1234");
		server.createAccount("player_02", "pass5678");
		Dialog d = start();
		// The arrow for the account list is hidden while no account is saved and appears after one
		// login.
		assertEquals(View.INVISIBLE, find(d, "wan3456_login_account_more").getVisibility());
		loginWith(d, "player_01", "pass1234");
		waitLogin();
		UnionWan3456.getInstance(a).logout(a);
		d = login();
		View more = find(d, "wan3456_login_account_more");
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(drawable("wan3456_more_press"), src(more));
		// With the account field empty, the arrow opens a popup of saved accounts; picking the
		// first fills name and password and resets the arrow icon.
		type(d, "wan3456_login_account", "");
		more.performClick();
		assertEquals(drawable("wan3456_more_pressed"), src(more));
		PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = find(pop.getContentView(), "wan3456_account_listview");
		list.performItemClick(null, 0, 0);
		assertEquals("player_01", ((EditText) find(d, "wan3456_login_account")).getText().toString());
		assertEquals("pass1234", ((EditText) find(d, "wan3456_login_pass")).getText().toString());
		assertEquals(drawable("wan3456_more_press"), src(more));

		View eye = find(d, "wan3456_login_pass_see");
		assertEquals(drawable("wan3456_pwd_nosee"), src(eye));
		// The eye toggles the password to plain text and swaps its icon.
		eye.performClick();
		assertEquals(drawable("wan3456_pwd_see"), src(eye));
		assertTrue(((EditText) find(d, "wan3456_login_pass")).getTransformationMethod() instanceof HideReturnsTransformationMethod);

		View remember = find(d, "wan3456_login_remember");
		assertEquals(drawable("wan3456_re_checked"), bg(remember));
		// Unchecking remember saves an empty password for the next login, while the account list
		// still keeps player_01.
		click(d, "wan3456_login_remember_text");
		assertEquals(drawable("wan3456_re_check"), bg(remember));
		loginWith(d, "player_02", "pass5678");
		waitLogin();
		assertEquals("player_02", prefs().getString("name", ""));
		assertEquals("", prefs().getString("password", null));
		assertTrue(prefs().getString("userlist", "").contains("player_01"));
	}

	@Test
	public void quickRegisterFillsTheFormAndLogsIn() {
		Dialog d = start();
		click(d, "wan3456_login_regist");
		// Quick register fills in a generated name and password that match the local formats (3 to
		// 18 word characters, and 6 to 20 letters or digits), and swaps the fast button for
		// confirm.
		EditText name = find(d, "wan3456_regist_account");
		idleUntil(() -> name.length() > 0);
		String user = name.getText().toString(), pass = ((EditText) find(d, "wan3456_regist_pass")).getText().toString();
		assertTrue(user.matches("[A-Za-z0-9_]{3,18}") && pass.matches("[A-Za-z0-9]{6,20}"));
		assertEquals(View.GONE, find(d, "wan3456_regist_fast").getVisibility());
		assertEquals(View.VISIBLE, find(d, "wan3456_regist_confirm").getVisibility());
		click(d, "wan3456_regist_confirm");
		waitLogin();
		// The new account carries the random_id saved in preferences, and the saved-account toast
		// is shown.
		SdkServer.Account acc = server.account(user);
		assertEquals(acc.uid, uid);
		assertEquals(pass, acc.password);
		assertEquals(prefs().getString("random_id", null), acc.extra.get("random_id"));
		assertTrue(ShadowToast.showedToast("注册账号已保存在相册"));
		assertEquals(user, prefs().getString("name", ""));
	}

	@Test
	public void registerWithoutLoginDialogHandsTheReplyOn() {
		a = game();
		initSdk(a, 2);
		final String[] reply = {null};
		// RegistCallback can register without a dialog: the reply reaches the listener and nobody
		// is logged in.
		new RegistCallback(new RegistListener() {
			public void registCallback(String back) { reply[0] = back; }
			public void fastRegistCallback(String back) {}
			public void registFail() {}
		}).fastRegister(a, "solo_user", "pass1234");
		idleUntil(() -> reply[0] != null);
		idle();
		assertEquals("pass1234", server.account("solo_user").password);
		assertFalse(UnionWan3456.isLogin);
	}

	@Test
	public void agreementAndWeeklyLimitStopRegistering() {
		Dialog d = start();
		click(d, "wan3456_login_regist");
		idleUntil(() -> ((EditText) find(d, "wan3456_regist_account")).length() > 0);
		// Unchecking the agreement blocks confirm with a toast. Once it is checked again, a count
		// of 10 stored under this week's key reaches the register limit, and no register request
		// is sent.
		View check = find(d, "wan3456_regist_agreement_check");
		check.performClick();
		assertEquals(drawable("wan3456_re_check"), bg(check));
		click(d, "wan3456_regist_confirm");
		assertEquals("是否同意游戏协议？", latestToast());
		check.performClick();
		prefs().edit().putInt(Tool.getRegisterWeek(Calendar.getInstance()), 10).commit();
		click(d, "wan3456_regist_confirm");
		assertEquals("注册达到上限", latestToast());
		idle();
		assertTrue(server.requests("/v3/user/register").isEmpty());
	}

	@Test
	public void phoneRegisterWithSmsCode() {
		// register_type 2 switches the form to phone, password and SMS code. A two-digit code is
		// refused, and after a code is sent the get-code button is disabled and shows a retry
		// label.
		server.policy.put("register_type", 2);
		Dialog d = start();
		click(d, "wan3456_login_regist");
		type(d, "wan3456_regist_phone", "13800138000");
		type(d, "wan3456_regist_pass", "abc12345");
		type(d, "wan3456_regist_code", "12");
		click(d, "wan3456_regist_confirm");
		assertEquals("验证码格式错误！", latestToast());
		click(d, "wan3456_regist_getcode");
		waitToast("验证码已经发送至手机");
		Button getCode = find(d, "wan3456_regist_getcode");
		idleUntil(() -> getCode.getText().toString().startsWith("可重取("));
		assertFalse(getCode.isEnabled());
		type(d, "wan3456_regist_code", server.smsCode("13800138000"));
		click(d, "wan3456_regist_confirm");
		waitLogin();
		SdkServer.Account acc = server.account("13800138000");
		assertEquals(acc.uid, uid);
		assertEquals("13800138000", acc.phone);
		assertEquals(1, server.requests("/v3/user/register").size());
	}

	@Test
	public void smsRegisterSendsTheTextThenRegisters() {
		// register_type 3 first checks that the two passwords match, then shows a message page.
		// Back returns to the form, and confirm starts an SMS intent to the shown number with the
		// shown text before the login finishes.
		server.policy.put("register_type", 3);
		Dialog d = start();
		click(d, "wan3456_login_regist");
		type(d, "wan3456_regist_phone", "13900139000");
		type(d, "wan3456_regist_pass", "abc12345");
		type(d, "wan3456_regist_pass_again", "abc12346");
		click(d, "wan3456_regist_confirm");
		assertEquals("两次密码不一致", latestToast());
		type(d, "wan3456_regist_pass_again", "abc12345");
		click(d, "wan3456_regist_confirm");
		idleUntil(() -> find(d, "wan3456_sendmsg_sure") != null);
		click(d, "wan3456_sendmsg_back");
		assertNotNull(find(d, "wan3456_regist_pass_again"));
		type(d, "wan3456_regist_phone", "13900139000");
		type(d, "wan3456_regist_pass", "abc12345");
		type(d, "wan3456_regist_pass_again", "abc12345");
		click(d, "wan3456_regist_confirm");
		idleUntil(() -> find(d, "wan3456_sendmsg_sure") != null);
		String text = ((TextView) find(d, "wan3456_sendmsg_content")).getText().toString();
		assertTrue(text.matches("ZC\\d{6}"));
		assertEquals("10690003456", ((TextView) find(d, "wan3456_sendmsg_tophone")).getText().toString());
		click(d, "wan3456_sendmsg_sure");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10690003456", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));
		waitLogin();
		SdkServer.Account acc = server.account("13900139000");
		assertEquals(acc.uid, uid);
		assertEquals("abc12345", acc.password);
	}

	@Test
	public void findPasswordResetsAndReturnsToLogin() {
		// The reset form wants a full mobile number; after the code and new password it returns to
		// login with both fields filled, having made one smsnologin request.
		server.createAccount("finder_01", "oldpass1").phone = "13700137000";
		Dialog d = start();
		click(d, "wan3456_login_findpass");
		type(d, "wan3456_findpass_mobile", "1370013");
		click(d, "wan3456_findpass_getcode");
		assertEquals("请填写完整的手机号码", latestToast());
		type(d, "wan3456_findpass_mobile", "13700137000");
		click(d, "wan3456_findpass_getcode");
		waitToast("验证码已经发送至手机");
		type(d, "wan3456_findpass_code", server.smsCode("13700137000"));
		type(d, "wan3456_findpass_newpass", "newpass2");
		click(d, "wan3456_findpass_confirm");
		waitToast("重置密码成功，请重新登录");
		assertEquals("newpass2", server.account("finder_01").password);
		assertEquals("finder_01", ((EditText) find(d, "wan3456_login_account")).getText().toString());
		assertEquals("newpass2", ((EditText) find(d, "wan3456_login_pass")).getText().toString());
		assertEquals(1, server.requests("/v3/user/smsnologin").size());
	}

	@Test
	public void realNameLogin() {
		SdkServer.Account acc = server.createAccount("player_01", "pass1234");
		Dialog d = start();
		// The real-name login form asks for name and id number along with the account; success
		// reports identify 1 and stores the id number.
		click(d, "wan3456_login_cer");
		type(d, "wan3456_login_account", "player_01");
		type(d, "wan3456_login_pass", "pass1234");
		click(d, "wan3456_login_finish");
		assertEquals("请完善实名信息", latestToast());
		type(d, "wan3456_login_name", "张三");
		type(d, "wan3456_login_num", "11010519900307123X");
		click(d, "wan3456_login_finish");
		waitLogin();
		assertEquals(acc.uid, uid);
		assertEquals(1, identify);
		assertEquals("11010519900307123X", acc.idCard);
		assertEquals("认证成功", latestToast());
	}

	@Test
	public void realNameStepIgnoreOrSubmit() {
		SdkServer.Account acc = server.createAccount("player_01", "pass1234");
		// identify_ask 2 shows an ignore step after login, and ignoring logs in with identify 0.
		// With 3 the step needs a well-formed id number, and a short one is refused.
		server.policy.put("identify_ask", 2);
		Dialog d = start();
		loginWith(d, "player_01", "pass1234");
		idleUntil(() -> find(d, "wan3456_certificat_ignore") != null);
		assertEquals("忽略", ((Button) find(d, "wan3456_certificat_ignore")).getText().toString());
		click(d, "wan3456_certificat_ignore");
		idleUntil(SdkTest::floatBallShown); // before logout, so that the second login's wait is for its own request
		assertEquals(acc.uid, uid);
		assertEquals(0, identify);

		UnionWan3456.getInstance(a).logout(a);
		server.policy.put("identify_ask", 3);
		Dialog d2 = login();
		// The form keeps the remembered account, so login is clicked without typing.
		click(d2, "wan3456_login_login");
		idleUntil(() -> find(d2, "wan3456_certificat_sumbit") != null);
		type(d2, "wan3456_login_name", "李四");
		type(d2, "wan3456_login_num", "1101051990");
		click(d2, "wan3456_certificat_sumbit");
		waitToast("身份证号码格式错误");
		type(d2, "wan3456_login_num", "110105199003071234");
		click(d2, "wan3456_certificat_sumbit");
		waitLogin();
		assertEquals(1, identify);
		assertEquals("李四", acc.trueName);
	}

	@Test
	public void forcedRealNameBackFailsTheLogin() {
		server.createAccount("player_01", "pass1234");
		// With ask 3, backing out reports a failed login, closes the dialog and sends no setidcard
		// request.
		server.policy.put("identify_ask", 3);
		Dialog d = start();
		loginWith(d, "player_01", "pass1234");
		idleUntil(() -> find(d, "wan3456_certificat_sumbit") != null);
		click(d, "wan3456_certificat_sumbit");
		assertEquals("姓名不能为空", latestToast());
		assertEquals("返回", ((Button) find(d, "wan3456_certificat_ignore")).getText().toString());
		click(d, "wan3456_certificat_ignore");
		assertEquals("没有实名认证", failed);
		assertFalse(UnionWan3456.isLogin);
		assertFalse(d.isShowing());
		assertTrue(server.requests("/v3/user/setidcard").isEmpty());
	}

	@Test
	public void payUserWithoutPhoneBindsOrSkips() {
		SdkServer.Account acc = server.createAccount("player_01", "pass1234");
		SdkServer.Account other = server.createAccount("player_02", "pass5678");
		// is_pay_user 1 with no phone adds a bind step after login. Binding saves the phone on the
		// server and in preferences, and the bind step's back button logs in without a phone.
		server.policy.put("is_pay_user", 1);
		loginWith(start(), "player_01", "pass1234");
		idleUntil(() -> latestDialog().findViewById(a.getResources().getIdentifier("wan3456_bindphone_submit", "id", a.getPackageName())) != null);
		Dialog bind = latestDialog();
		type(bind, "wan3456_bindphone_phone", "13600136000");
		click(bind, "wan3456_bindphone_getcode");
		waitToast("验证码已发送，请注意查收！");
		type(bind, "wan3456_bindphone_code", "12");
		click(bind, "wan3456_bindphone_submit");
		assertEquals("验证码格式错误!", latestToast());
		type(bind, "wan3456_bindphone_code", server.smsCode("13600136000"));
		click(bind, "wan3456_bindphone_submit");
		waitLogin();
		assertEquals(acc.uid, uid);
		assertEquals("13600136000", acc.phone);
		assertEquals("13600136000", prefs().getString("phone", ""));
		assertFalse(bind.isShowing());

		UnionWan3456.getInstance(a).logout(a);
		loginWith(login(), "player_02", "pass5678");
		// Waits for a dialog other than the first bind dialog that also carries a back button.
		idleUntil(() -> latestDialog() != bind && latestDialog().findViewById(bind.getContext().getResources()
				.getIdentifier("wan3456_bindphone_back", "id", a.getPackageName())) != null);
		click(latestDialog(), "wan3456_bindphone_back");
		idleUntil(SdkTest::floatBallShown);
		assertEquals(other.uid, uid);
		assertNull(other.phone);
	}

	@Test
	public void noticeAfterLoginAndDontRemind() {
		server.createAccount("player_01", "pass1234");
		// show_msg_modal 1 opens a notice with a plain web view after login. showNoticeDialog
		// opens a new one, and ticking its checkbox then quitting sends setnomore with message id
		// 1.
		server.policy.put("show_msg_modal", 1);
		loginWith(start(), "player_01", "pass1234");
		waitLogin();
		Dialog notice = latestDialog();
		View web = find(notice, "wan3456_notice_webview");
		assertFalse(web instanceof CusWebView);
		click(notice, "wan3456_notice_quit");
		assertFalse(notice.isShowing());

		UnionWan3456.getInstance(a).showNoticeDialog();
		Dialog again = latestDialog();
		assertTrue(again != notice && again.isShowing());
		click(again, "wan3456_notice_checkbox_text");
		assertEquals(drawable("wan3456_re_checked"), bg(find(again, "wan3456_notice_checkbox")));
		click(again, "wan3456_notice_quit");
		idleUntil(() -> server.requests("/v3/usersdkmessage/setnomore").size() == 1);
		assertEquals(1, server.requests("/v3/usersdkmessage/setnomore").get(0).body.optInt("user_sdk_message_id"));

		UnionWan3456.getInstance(a).logout(a);
		// After opting out, the next login stores 0 for show_msg_modal; notice_type 2 makes the
		// notice use CusWebView and show its bottom bar.
		server.policy.put("notice_type", 2);
		loginWith(login(), "player_01", "pass1234");
		waitLogin();
		assertEquals(0, prefs().getInt("show_msg_modal", -1)); // not reminded again
		UnionWan3456.getInstance(a).showNoticeDialog();
		assertTrue(find(latestDialog(), "wan3456_notice_webview") instanceof CusWebView);
		assertEquals(View.VISIBLE, find(latestDialog(), "wan3456_notice_bottom").getVisibility());
	}

	@Test
	public void logoutEndsTheSessionAndAllowsANewLogin() throws Exception {
		server.createAccount("player_01", "pass1234");
		loginWith(start(), "player_01", "pass1234");
		waitLogin();
		// A second login while logged in fails with a message. Logout calls onLogout, drops the
		// float ball and turns auto login off, so the plain login form appears next.
		login();
		assertEquals("请先退出已登录的帐号", failed);
		UnionWan3456.getInstance(a).logout(a);
		assertTrue(loggedOut);
		assertFalse(UnionWan3456.isLogin);
		assertNull(floatBall());
		assertFalse(prefs().getBoolean("isAutoLogin", true));
		Dialog d = login();
		assertNotNull(find(d, "wan3456_login_login"));
		loginWith(d, "player_01", "pass1234");
		waitLogin();
		assertTrue(UnionWan3456.isLogin);
	}
}
