/*
 * Tests the Wan3456 facade on channel 1 (YSDK login and pay) and channel 2 (the union SDK),
 * against the fake YSDK and fake server. freshYsdk gives each test a new activity and the facade
 * instance. listen records every login callback as a code and user pair. loggedIn and
 * unionLoggedIn run init plus a full login and wait for success, and pay, pay list and logout
 * tests build on them. started polls for the next launched activity. Most assertions read static
 * state such as Wan3456.isInit, yyb_status, UnionWan3456.hasInit and isLogin, or the requests and
 * orders the fake server kept.
 */
package com.obteria.yyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.activity.PayActivity;
import com.obteria.sdk.bean.UnionPaymentInfo;
import com.obteria.yyb.bean.PaymentInfo;
import com.obteria.yyb.bean.YSUser;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import testsupport.SdkTest;

/** The game's facade Wan3456 on the YSDK channel (yyb_status 1) and the union channel (2). */
public class Wan3456Test extends SdkTest {

	/**
	 * Each callback as {code, user}, in arrival order; lastLogin reads the newest.
	 */
	private final List<Object[]> logins = new ArrayList<>();
	private Activity game;
	private Wan3456 w;

	@Before
	public void freshYsdk() {
		game = game();
		w = Wan3456.getInstance();
	}

	private void listen() {
		w.setUserCallBackListener((code, user) -> logins.add(new Object[] {code, user}));
	}

	/**
	 * Waits for at least one callback, then checks the newest code, using the user's message as
	 * the failure text.
	 */
	private YSUser lastLogin(int code) {
		idleUntil(() -> !logins.isEmpty());
		Object[] r = logins.get(logins.size() - 1);
		assertEquals(((YSUser) r[1]).getMsg(), code, r[0]);
		return (YSUser) r[1];
	}

	/**
	 * The first LoginDialog still showing, or null, which lets tests assert the dialog is gone or
	 * was never shown.
	 */
	private static LoginDialog shownLoginDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LoginDialog && d.isShowing()) return (LoginDialog) d;
		}
		return null;
	}

	/** Init, then a first login through the QQ / WeChat dialog. */
	private YSUser loggedIn() {
		initSdk(game, 1);
		listen();
		w.login(game);
		// Picking QQ runs the fake YSDK login and then the server login.
		find(shownLoginDialog(), "yssdk_tologin_qq").performClick();
		return lastLogin(YSUser.LOGIN_SUCCESS);
	}

	/**
	 * The pay tests check that amount 6 and extra info "cp-77" reach the server or PayActivity.
	 */
	private static PaymentInfo order() {
		PaymentInfo p = new PaymentInfo();
		p.setAmount(6);
		p.setServerId(3);
		p.setGameRole("hero");
		p.setExtraInfo("cp-77");
		p.setItemName("元宝");
		p.setCount(60);
		return p;
	}

	/**
	 * Each getNextStartedActivity call consumes one intent, so launches of other classes are
	 * skipped; a null class accepts the first launch.
	 */
	private static Intent started(Activity from, Class<?> cls) {
		Intent[] got = {null};
		idleUntil(() -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && (cls == null || i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))) got[0] = i;
			return got[0] != null;
		});
		return got[0];
	}

	// ---- init ----

	@Test
	public void initSavesConfig() {
		initSdk(game, 1);
		assertTrue(Wan3456.isInit);
		assertTrue(UnionWan3456.hasInit);
		assertEquals(1, Wan3456.yyb_status);
		// The recommend page URL from the init reply is stored in preferences.
		assertEquals("http://127.0.0.1/pages/recommend_game",
				game.getSharedPreferences("yssdk_info", 0).getString("tjUrl", null));
		assertEquals("1.1.6", server.requests("/v3/game/init").get(0).body.optString("sdk_version"));
	}

	@Test
	public void initFailsOnErrorAndNoReply() {
		int[] code = {-1};
		// An unknown channel makes init reply with an error, reported to the callback as code 0.
		server.policy.put("channel_ad_id", 2002); // the server does not know the package's channel
		w.initSdk(game, (c, m) -> code[0] = c);
		idleUntil(() -> code[0] != -1);
		assertEquals(0, code[0]);
		// With the route removed, init gets no reply, also ends with code 0 and leaves isInit
		// false.
		server.route("/v3/game/init", null); // no reply (HTTP 404)
		code[0] = -1;
		w.initSdk(game, (c, m) -> code[0] = c);
		idleUntil(() -> code[0] != -1);
		assertEquals(0, code[0]);
		assertFalse(Wan3456.isInit);
	}

	// ---- login ----

	@Test
	public void loginWithoutRecordPicksQqInDialog() throws Exception {
		YSUser u = loggedIn();
		UserLoginRet ret = new UserLoginRet();
		// The login record gives the open id, and the fake server keys QQ accounts as "qq_" plus
		// that id.
		YSDKApi.getLoginRecord(ret);
		sdkserver.SdkServer.Account a = server.account("qq_" + ret.open_id);
		assertEquals(String.valueOf(a.uid), u.getUid());
		assertTrue(u.getTstamp() > 0);
		assertFalse(u.getSign().isEmpty());
		// The facade's token resolves to the same account, and the account's password is saved
		// locally.
		assertEquals(a, server.byToken(w.token));
		assertEquals(a.password, game.getSharedPreferences("yssdk_info", 0).getString("password", null));
		assertNull(shownLoginDialog());
	}

	@Test
	public void loginWithRecordGoesStraightToServer() {
		// Logging in to YSDK before init leaves a login record, so the facade skips the dialog.
		YSDKApi.login(ePlatform.WX); // signed in during an earlier session
		initSdk(game, 1);
		listen();
		w.login(game);
		assertNull(shownLoginDialog());
		YSUser u = lastLogin(YSUser.LOGIN_SUCCESS);
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		assertEquals(String.valueOf(server.account("wechat_" + ret.open_id).uid), u.getUid());
	}

	@Test
	public void cancelledYsdkLoginShowsDialogAgain() {
		initSdk(game, 1);
		listen();
		w.login(game);
		// Flag 1001 makes the next YSDK login report a user cancel; the dialog stays and no server
		// login is sent.
		YSDKApi.setNextLoginFlagForTest(1001);
		LoginDialog d = shownLoginDialog();
		find(d, "yssdk_tologin_qq").performClick();
		assertEquals("用户取消登录！", lastLogin(YSUser.LOGIN_FAIL).getMsg());
		assertTrue(d.isShowing());
		assertTrue(server.requests("/v3/user/ysdklogin").isEmpty());
	}

	@Test
	public void relogin3101ShowsDialog() {
		YSDKApi.login(ePlatform.QQ);
		initSdk(game, 1);
		listen();
		// This policy makes the server refuse the stored record so the dialog appears and no
		// callback fires; the WeChat retry is the second ysdklogin request.
		server.policy.put("ysdk_relogin", true);
		w.login(game);
		idleUntil(() -> shownLoginDialog() != null);
		assertTrue(logins.isEmpty());
		server.policy.remove("ysdk_relogin");
		find(shownLoginDialog(), "yssdk_tologin_wx").performClick();
		lastLogin(YSUser.LOGIN_SUCCESS);
		assertEquals(2, server.requests("/v3/user/ysdklogin").size());
	}

	@Test
	public void loginRefusals() {
		// Three refusals in order, each only a toast: no init, no listener, then a token still
		// set.
		w.login(game);
		assertEquals("初始化失败，不能登录操作", latestToast());
		initSdk(game, 1);
		w.login(game);
		assertEquals("未设置登录监听", latestToast());
		listen();
		w.token = "live";
		w.login(game);
		assertEquals("未注销，不能重新登录", latestToast());
		assertNull(shownLoginDialog());
	}

	// ---- pay ----

	private JSONObject payThroughYsdk() throws Exception {
		loggedIn();
		w.pay(game, order());
		// Waits until the fake server holds the order, then checks money and extra info against
		// order().
		idleUntil(() -> server.orders.size() == 1);
		JSONObject o = server.orders.values().iterator().next();
		assertEquals(6, o.getInt("money"));
		assertEquals("cp-77", o.getString("extra_info"));
		return o;
	}

	@Test
	public void ysdkRechargeUnpaidQueriesNothing() throws Exception {
		JSONObject o = payThroughYsdk();
		// The loading dialog closes with the reply; the short sleep and idle give any late result
		// query time to arrive before checking that none was sent.
		idleUntil(() -> !latestDialog().isShowing()); // the loading dialog closes with the reply
		Thread.sleep(100);
		idle();
		assertTrue(server.requests("/v3/pay/ysdkpayresult").isEmpty());
		assertFalse(o.getBoolean("paid"));
	}

	@Test
	public void ysdkRechargePaidPostsResult() throws Exception {
		// A paid YSDK recharge posts a result carrying the order's own id.
		YSDKApi.setPaidForTest(true);
		JSONObject o = payThroughYsdk();
		idleUntil(() -> o.optBoolean("paid"));
		assertEquals(o.getString("order_id"), server.requests("/v3/pay/ysdkpayresult").get(0).body.getString("order_id"));
	}

	/** switch on: the pay list opens YSPayActivity; picking a type orders it and opens its H5 page. */
	private ActivityController<YSPayActivity> pickPayType(String type) {
		// With switch on, pay opens the YSPayActivity grid instead of YSDK pay.
		server.policy.put("switch", true);
		loggedIn();
		w.pay(game, order());
		// The activity is built from the intent the facade started, so it sees the order.
		ActivityController<YSPayActivity> c = Robolectric.buildActivity(YSPayActivity.class, started(game, YSPayActivity.class)).setup();
		GridView grid = find(c.get(), "wan3456_pay_gridview");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Clicks every grid item whose pay_type matches.
			if (type.equals(((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("pay_type"))) grid.performItemClick(null, i, i);
		}
		Intent page = started(c.get(), null);
		// wftpay opens a page whose URL carries token_id=, while other types open "/h5pay/" plus
		// the type.
		assertTrue(page.getDataString(), page.getDataString().contains(type.equals("wftpay") ? "token_id=" : "/h5pay/" + type));
		// Coming back triggers the status dialog, found by looking up its message view's id.
		c.pause().resume(); // back from the pay page
		idleUntil(() -> latestDialog() != null && latestDialog().findViewById(c.get().getResources()
				.getIdentifier("wan3456_paystatic_mes", "id", c.get().getPackageName())) != null);
		return c;
	}

	@Test
	public void switchPayZwxUnpaidShowsFailure() {
		ActivityController<YSPayActivity> c = pickPayType("zwxpay");
		assertEquals("充值失败，请返回游戏重新支付！", ((TextView) find(latestDialog(), "wan3456_paystatic_mes")).getText().toString());
		// An order with pay_type zwxpay reached the server, and its OK button finishes the
		// activity.
		assertTrue(server.orders.values().stream().anyMatch(o -> "zwxpay".equals(o.optString("pay_type"))));
		find(latestDialog(), "wan3456_paystatic_ok").performClick();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void switchPayWftReportsDone() {
		ActivityController<YSPayActivity> c = pickPayType("wftpay");
		Dialog done = latestDialog();
		assertEquals("充值完成,请返回游戏！", ((TextView) find(done, "wan3456_paystatic_mes")).getText().toString());
		// A second return leaves the same dialog latest, so no new status is shown.
		c.pause().resume(); // a later resume reports nothing again
		idle();
		assertSame(done, latestDialog());
	}

	@Test
	public void payRefusals() {
		initSdk(game, 1);
		w.pay(game, order());
		// Paying without login gives the token toast; two quick pays after login give the "too
		// fast" toast and send only one init and one order.
		assertEquals("token失效 请重新登录", latestToast());
		loggedIn();
		w.pay(game, order());
		w.pay(game, order());
		assertEquals("点击太快了", latestToast());
		idleUntil(() -> server.orders.size() == 1);
		assertEquals(1, server.requests("/v3/pay/ysdkpayinit").size());
	}

	// ---- pay list ----

	@Test
	public void payListOpensGridOfSupportedTypes() {
		// A discount of 85 shows as "8.5折", and amount 6 shows as "￥6.00".
		server.policy.put("discount", 85);
		loggedIn();
		w.payList(game, order(), null);
		YSPayActivity act = Robolectric.buildActivity(YSPayActivity.class, started(game, YSPayActivity.class)).setup().get();
		assertEquals("￥6.00", ((TextView) find(act, "wan3456_pay_money")).getText().toString());
		GridView grid = find(act, "wan3456_pay_gridview");
		assertEquals(3, grid.getAdapter().getCount()); // qqpay is not supported by this client
		android.view.View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("微信支付", ((TextView) find(cell, "payitem_textview")).getText().toString());
		assertEquals("8.5折", ((TextView) find(cell, "payitem_discount")).getText().toString());
	}

	// ---- logout, platform and forwarding ----

	@Test
	public void logoutThenLoginAgain() {
		String uid = loggedIn().getUid();
		// The platform is QQ after a QQ login and None after logout, and the token is cleared.
		assertEquals(ePlatform.QQ, w.getPlatform());
		w.logout();
		assertNull(w.token);
		assertEquals(ePlatform.None, w.getPlatform());
		w.login(game);
		find(shownLoginDialog(), "yssdk_tologin_qq").performClick();
		idleUntil(() -> logins.size() == 2);
		// Logging in again with QQ returns the same uid.
		assertEquals(uid, lastLogin(YSUser.LOGIN_SUCCESS).getUid());
	}

	@Test
	public void lifecycleGoesToTheChannel() {
		// Channel 1 hands onDestory to YSDK and keeps the union session; once yyb_status is 2, the
		// union SDK clears it.
		UnionWan3456.isLogin = true;
		w.onDestory(game); // channel 1: YSDK, the union session stays
		assertTrue(UnionWan3456.isLogin);
		Wan3456.yyb_status = 2;
		w.onDestory(game); // channel 2: the union SDK clears its session
		assertFalse(UnionWan3456.isLogin);
	}

	// ---- union channel ----

	private YSUser unionLoggedIn() {
		// The account must exist on the fake server before the form is submitted.
		server.createAccount("player01", "pass1234");
		initSdk(game, 2);
		assertEquals(2, Wan3456.yyb_status);
		listen();
		w.login(game);
		Dialog d = latestDialog();
		((EditText) find(d, "wan3456_login_account")).setText("player01");
		((EditText) find(d, "wan3456_login_pass")).setText("pass1234");
		find(d, "wan3456_login_login").performClick();
		YSUser u = lastLogin(YSUser.LOGIN_SUCCESS);
		// Waits for the float ball's request so later pay or logout calls do not overlap it.
		idleUntil(SdkTest::floatBallShown);
		return u;
	}

	@Test
	public void unionLogin() {
		YSUser u = unionLoggedIn();
		assertEquals(String.valueOf(server.account("player01").uid), u.getUid());
		assertTrue(UnionWan3456.isLogin);
		// A union login never calls the YSDK login endpoint.
		assertTrue(server.requests("/v3/user/ysdklogin").isEmpty());
	}

	@Test
	public void unionPay() throws Exception {
		unionLoggedIn();
		w.pay(game, order());
		Intent i = started(game, PayActivity.class);
		// PayActivity gets a UnionPaymentInfo with the same amount and extra info, and no YSDK pay
		// init is sent.
		UnionPaymentInfo p = (UnionPaymentInfo) i.getSerializableExtra("payment_info");
		assertEquals(6, p.getAmount());
		assertEquals("cp-77", p.getExtraInfo());
		assertTrue(server.requests("/v3/pay/ysdkpayinit").isEmpty());
	}

	@Test
	public void unionLogout() {
		unionLoggedIn();
		w.logout();
		// Logout on the union channel toasts success and clears isLogin.
		assertEquals("登出成功", latestToast());
		assertFalse(UnionWan3456.isLogin);
	}
}
