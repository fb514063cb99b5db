/*
 * Drives the example game screen end to end: init, login through the YSDK dialog's QQ button,
 * opening pay, then logout and a second login attempt. Server replies arrive asynchronously, so
 * each step idles the main looper until the result text or the started activity changes, and then
 * prints what the screen shows.
 */
package com.tencent.tmgp.qcyjzxs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.obteria.yyb.Wan3456;
import com.obteria.yyb.YSPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testsupport.SdkTest;

/**
 * The README's start: the example game screen inits, logs in through the YSDK channel and
 * opens the pay flow, printing what the screen shows.
 */
public class MainActivityTest extends SdkTest {

	@Test
	public void exampleLogsInAndOpensPay() {
		// ysdkpayinit returns this policy value as switch, and with it on the pay button below is
		// expected to start YSPayActivity.
		server.policy.put("switch", true);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		TextView result = find(main, "text_result");
		idleUntil(() -> "初始化成功".equals(result.getText().toString()));
		System.out.println("screen: " + result.getText());

		find(main, "button_login").performClick();
		Dialog ysdk = latestDialog();
		find(ysdk, "yssdk_tologin_qq").performClick();
		idleUntil(() -> result.getText().toString().startsWith("登录成功"));
		System.out.println("screen: " + result.getText());

		find(main, "button_openpay").performClick();
		// The intent is only queued after the server replies, so the test peeks until one is there
		// before taking it.
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(YSPayActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric does not launch started activities, so the pay screen is built from the
		// captured intent.
		YSPayActivity pay = Robolectric.buildActivity(YSPayActivity.class, next).setup().get();
		GridView ways = find(pay, "wan3456_pay_gridview");
		System.out.println("pay screen: " + ((TextView) find(pay, "wan3456_pay_money")).getText() + ", "
				+ ways.getAdapter().getCount() + " pay ways");
		assertTrue(ways.getAdapter().getCount() > 0);

		find(main, "button_logout").performClick();
		// The SDK token must be cleared by logout.
		assertNull(Wan3456.getInstance().token);
		find(main, "button_login").performClick(); // logged out: the YSDK dialog opens again
		// A dialog different from the first one shows that login built a new prompt after logout.
		assertNotSame(ysdk, latestDialog());
		assertTrue(latestDialog().isShowing());
		find(latestDialog(), "yssdk_tologin_qq");
		c.pause().stop().destroy();
	}
}
