/*
 * Opens the user centre at page 0 for a logged-in account and walks it: the account page's fields,
 * the gift and service pages reached through the more menu, the bind-phone page inside the centre,
 * and the close button. title() reads the header after each step to show which page is current.
 */
package com.obteria.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.SdkTest;

/** The user centre: pages by index, the "more" menu, account page -> bind phone -> back. */
public class InfoActivityTest extends SdkTest {

	private InfoActivity a;

	private String title() {
		return ((TextView) find(a, "wan3456_info_title")).getText().toString();
	}

	/**
	 * Opens the more menu, clicks an entry in the dialog it shows, then idles so the page switch
	 * completes.
	 */
	private void menu(String entry) {
		find(a, "wan3456_info_morebtn").performClick();
		find(latestDialog(), entry).performClick();
		idle();
	}

	@Test
	public void pagesMenuAndBindPhoneRoundTrip() {
		Activity game = game();
		initSdk(game, 2);
		unionLogin(game, "centre_user", "pass1234");
		InfoActivity.show(game, 0);
		a = Robolectric.buildActivity(InfoActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		idle();
		assertEquals("账号信息", title());
		assertEquals("centre_user", ((TextView) find(a, "wan3456_account_account")).getText().toString());
		assertEquals(String.valueOf(server.account("centre_user").uid),
				((TextView) find(a, "wan3456_account_uid")).getText().toString());
		assertEquals("未绑定", ((TextView) find(a, "wan3456_account_phone")).getText().toString());

		menu("wan3456_info_gift");
		assertEquals("礼包中心", title());
		// The gift page loads the URL stored under giftUrl in the SDK preferences.
		String giftUrl = a.getSharedPreferences("yssdk_info", 0).getString("giftUrl", null);
		assertEquals(giftUrl, shadowOf((WebView) find(a, "wan3456_web_webview")).getLastLoadedUrl());
		menu("wan3456_info_service");
		assertEquals("客服中心", title());

		menu("wan3456_info_account");
		find(a, "wan3456_account_bindphone").performClick();
		idle();
		assertEquals("绑定手机", title());
		// Back from the bind page returns to the account page without leaving the activity.
		find(a, "wan3456_bindphone_back").performClick();
		idle();
		assertEquals("账号信息", title());

		find(a, "wan3456_account_bindphone").performClick();
		idle();
		((EditText) find(a, "wan3456_bindphone_phone")).setText("13900002222");
		find(a, "wan3456_bindphone_getcode").performClick();
		idleUntil(() -> server.smsCode("13900002222") != null);
		((EditText) find(a, "wan3456_bindphone_code")).setText("abc");
		// Letters in the code are refused before anything is submitted.
		find(a, "wan3456_bindphone_submit").performClick();
		assertEquals("验证码格式错误!", latestToast());
		((EditText) find(a, "wan3456_bindphone_code")).setText(server.smsCode("13900002222"));
		find(a, "wan3456_bindphone_submit").performClick();
		// A successful bind switches back to the account page, which then shows the new number and
		// hides the bind button.
		idleUntil(() -> "账号信息".equals(title()));
		assertEquals("13900002222", server.account("centre_user").phone);
		assertEquals("13900002222", ((TextView) find(a, "wan3456_account_phone")).getText().toString());
		assertEquals(View.GONE, find(a, "wan3456_account_bindphone").getVisibility());

		find(a, "wan3456_info_closebtn").performClick();
		assertTrue(a.isFinishing());
	}
}
