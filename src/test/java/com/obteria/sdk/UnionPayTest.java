/*
 * Runs UnionWan3456.pay from a logged-in game activity and follows each branch: the identity
 * check, the spending-limit check, the pay centre and its order, and the expired-token path. Every
 * pay callback appends its code and OrderInfo to two parallel lists. Server policy values set
 * before pay decide which dialog appears, and request counts per endpoint show how far the flow
 * went.
 */
package com.obteria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obteria.sdk.activity.PayActivity;
import com.obteria.sdk.bean.OrderInfo;
import com.obteria.sdk.bean.UnionPaymentInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import testsupport.SdkTest;

/** UnionWan3456.pay through the real-name and limit checks to the pay centre and its order. */
public class UnionPayTest extends SdkTest {

	/**
	 * Entry i of codes and entry i of infos come from the same callback.
	 */
	private final List<Integer> codes = new ArrayList<>();
	private final List<OrderInfo> infos = new ArrayList<>();
	private Activity game;

	private void loggedIn() {
		game = game();
		unionLogin(game, "payer01", "pass1234");
	}

	/**
	 * Builds an order whose count is ten times the amount (30 gives 300), with extra info naming
	 * the amount so it can be matched later.
	 */
	private void pay(int amount) {
		UnionPaymentInfo info = new UnionPaymentInfo();
		info.setServerId(7);
		info.setServerName("七区");
		info.setGameRole("剑客");
		info.setItemName("元宝");
		info.setCount(amount * 10);
		info.setAmount(amount);
		info.setExtraInfo("cp-order-" + amount);
		UnionWan3456.getInstance(game).pay(game, info, (code, order) -> {
			codes.add(code);
			infos.add(order);
		});
	}

	/** Waits for the pay centre the flow starts and creates it as Android would. */
	private PayActivity payCentre() {
		idleUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	/**
	 * Idles until the newest dialog is showing and already contains a view with this id, then
	 * returns it; dialogs the flow opens are reached this way.
	 */
	private Dialog dialogWith(String idName) {
		idleUntil(() -> latestDialog() != null && latestDialog().isShowing()
				&& latestDialog().findViewById(game.getResources().getIdentifier(idName, "id", game.getPackageName())) != null);
		return latestDialog();
	}

	private int count(String endpoint) {
		return server.requests("/v3/" + endpoint).size();
	}

	@Test
	public void payCreatesOrderAndOpensPayPage() throws Exception {
		loggedIn();
		// A discount of 80 turns the 30 ordered into 24.00 on the pay page and in the server
		// order, while the callback's OrderInfo keeps the amount 30.
		server.policy.put("discount", 80);
		pay(30);
		PayActivity pc = payCentre();
		assertEquals(1, count("pay/fcm/identify"));
		assertEquals(1, count("pay/fcm/money"));
		assertEquals("应付：￥24.00", this.<TextView>find(pc, "wan3456_pay_amount").getText().toString());
		ListView list = find(pc, "wan3456_pay_list");
		// the stand-in's default list offers alipay, wechat, ptb, unionpay: ptb is not supported here
		assertEquals(3, list.getAdapter().getCount());
		// With ptb dropped the list reads alipay, wechat, unionpay, so position 1 picks wechat.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		this.<Button>find(pc, "wan3456_pay_btn").performClick();
		idleUntil(() -> !codes.isEmpty());

		assertEquals(PayActivity.PAY_ORDER_CREATED, (int) codes.get(0));
		OrderInfo info = infos.get(0);
		JSONObject order = server.orders.get(info.getOrderId());
		assertEquals("wechat", order.getString("pay_type"));
		assertEquals("wechat", info.getPayType());
		assertEquals("cp-order-30", info.getExtraInfo());
		assertEquals(30, info.getAmount());
		assertEquals("24.00", order.getString("amount"));
		WebView web = find(pc, "wan3456_union_webview");
		// Once the order exists, the page's web view loads the pay_url the server returned for it.
		assertEquals(order.getString("pay_url"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void notLoggedInOnlyToasts() {
		game = game();
		pay(30);
		idle();
		assertEquals("未登录，不能充值", latestToast());
		// Without a login the flow stops at a toast and the server sees no request at all.
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void identifyAskedTwiceMayBeIgnored() {
		loggedIn();
		// An identify_ask of 2 offers ignore; skipping goes on to the money check and the pay
		// centre, and no id card is sent.
		server.policy.put("identify_ask", 2);
		pay(30);
		Button ignore = find(dialogWith("wan3456_certificat_ignore"), "wan3456_certificat_ignore");
		assertEquals("忽略", ignore.getText().toString());
		ignore.performClick();
		payCentre();
		assertEquals(1, count("pay/fcm/money"));
		assertEquals(0, count("user/setidcard"));
	}

	@Test
	public void identifyAskedThriceNeedsNameOrStops() {
		loggedIn();
		// With 3 the same button reads back and submit needs a name; backing out closes the dialog
		// before the money check, so nothing starts.
		server.policy.put("identify_ask", 3);
		pay(30);
		Dialog d = dialogWith("wan3456_certificat_ignore");
		this.<EditText>find(d, "wan3456_login_num").setText("110105199001011234");
		this.<Button>find(d, "wan3456_certificat_sumbit").performClick();
		assertEquals("姓名不能为空", latestToast());
		Button back = find(d, "wan3456_certificat_ignore");
		assertEquals("返回", back.getText().toString());
		back.performClick();
		idle();
		assertFalse(d.isShowing());
		assertEquals(0, count("user/setidcard"));
		assertEquals(0, count("pay/fcm/money"));
		assertNull(shadowOf(game).peekNextStartedActivity());
	}

	@Test
	public void overLimitContinueThenCloseReportsCancel() {
		loggedIn();
		// Limit 10 with ask 2 shows the limit text and a continue button; closing the pay centre
		// then reports PAY_CANCEL with no order id, and payinit is never called.
		server.policy.put("money_limit", 10);
		server.policy.put("money_ask", 2);
		pay(30);
		Dialog tips = dialogWith("wan3456_loading_osure");
		assertEquals("未实名认证的帐号累计充值不能超过10元", this.<TextView>find(tips, "wan3456_loading_omes").getText().toString());
		Button sure = find(tips, "wan3456_loading_osure");
		assertEquals("继续充值", sure.getText().toString());
		sure.performClick();
		PayActivity pc = payCentre();

		this.<Button>find(pc, "wan3456_pay_exsit").performClick();
		assertEquals(PayActivity.PAY_CANCEL, (int) codes.get(0));
		assertNull(infos.get(0).getOrderId());
		assertEquals("cp-order-30", infos.get(0).getExtraInfo());
		assertTrue(pc.isFinishing());
		assertEquals(0, count("pay/payinit"));
	}

	@Test
	public void overLimitRealNameLiftsTheLimit() {
		loggedIn();
		game.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE).edit().putInt("identify_status", 1).commit(); // no identify request
		server.policy.put("money_limit", 10);
		// With ask 3 the limit dialog offers real-name instead; after submitting, the money check
		// runs a second time before the pay centre opens, which gives two money requests.
		server.policy.put("money_ask", 3);
		pay(30);
		Dialog tips = dialogWith("wan3456_loading_osure");
		assertEquals("我知道了", this.<Button>find(tips, "wan3456_loading_odimiss").getText().toString());
		Button sure = find(tips, "wan3456_loading_osure");
		assertEquals("实名认证", sure.getText().toString());
		sure.performClick();
		Dialog cer = dialogWith("wan3456_certificat_sumbit");
		this.<EditText>find(cer, "wan3456_login_name").setText("张三");
		this.<EditText>find(cer, "wan3456_login_num").setText("110105199001011234");
		this.<Button>find(cer, "wan3456_certificat_sumbit").performClick();
		payCentre();
		assertEquals("张三", server.account("payer01").trueName);
		assertEquals(0, count("pay/fcm/identify"));
		assertEquals(2, count("pay/fcm/money"));
	}

	@Test
	public void expiredTokenAtPayListShowsTokenDialog() {
		loggedIn();
		// The expired token gets past the earlier checks and fails at the pay list, which shows
		// the re-login message instead of opening the pay centre.
		game.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
		pay(30);
		idleUntil(() -> count("pay/paylist") == 1 && latestDialog() instanceof AlertDialog && latestDialog().isShowing());
		assertEquals("登录凭证已过期，请重新登录游戏！", shadowOf((AlertDialog) latestDialog()).getMessage().toString());
		assertNull(shadowOf(game).peekNextStartedActivity());
	}
}
