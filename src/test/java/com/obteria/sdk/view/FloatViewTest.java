/*
 * Checks the float ball end to end after a union login, in one test that keeps its activity in
 * game. ball() finds the ball among the views the shadow window manager holds, and openMenu clicks
 * it to get a FloatDialog. The red dot follows the server's last_gift. onPause and onResume hide
 * and show the ball. Each menu entry starts an activity with a page extra, follow opens the WeChat
 * subscribe dialog, and hide removes the ball and arms a shake that brings it back.
 */
package com.obteria.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.obteria.sdk.UnionWan3456;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import testsupport.SdkTest;

/** The float ball: lifecycle, red dot, every menu entry, follow, hide and shake back. */
public class FloatViewTest extends SdkTest {

	private Activity game;

	/**
	 * Returns the first FloatView attached to the game's window, or null; null is how the test
	 * sees that the ball was removed.
	 */
	private FloatView ball() {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
		for (View v : wm.getViews()) {
			if (v instanceof FloatView) {
				return (FloatView) v;
			}
		}
		return null;
	}

	private Dialog openMenu() {
		find(ball(), "wan3456_float_view").performClick();
		Dialog menu = latestDialog();
		assertTrue(menu instanceof FloatDialog && menu.isShowing());
		return menu;
	}

	@Test
	public void floatBallMenuAndShake() {
		game = game();
		SensorManager sm = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the SDK starts, so the listener it registers receives
		// the event sent at the end.
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		initSdk(game, 2);
		// The value only has to be newer than anything the user has seen, which turns the dots on.
		server.policy.put("last_gift", 1765500000); // a gift newer than the user has seen -> red dots
		unionLogin(game, "float_user", "pass1234");
		// The ball is added after the asynchronous login, so the test waits for it.
		idleUntil(() -> ball() != null);
		assertEquals(View.VISIBLE, ball().getVisibility());
		assertEquals(View.VISIBLE, find(ball(), "wan3456_float_view_icon_notify").getVisibility());
		UnionWan3456.getInstance(game).onPause();
		assertEquals(View.GONE, ball().getVisibility());
		UnionWan3456.getInstance(game).onResume();
		assertEquals(View.VISIBLE, ball().getVisibility());

		assertEquals(View.VISIBLE, find(openMenu(), "menulayout_gift_point").getVisibility());
		String[] entries = {"menulayout_account", "menulayout_gift", "menulayout_area", "menulayout_newgame",
				"menulayout_message", "menulayout_service"};
		// Pages line up with entries by index: account 0, gift 3, area 4, new game 6, message 10,
		// service 11.
		int[] pages = {0, 3, 4, 6, 10, 11};
		for (int i = 0; i < entries.length; i++) {
			Dialog menu = openMenu();
			find(menu, entries[i]).performClick();
			assertFalse(menu.isShowing());
			// Each click closes the menu and starts one activity, whose "page" extra must match;
			// -1 means the extra is missing.
			assertEquals(pages[i], shadowOf(game).getNextStartedActivity().getIntExtra("page", -1));
		}
		// After the menu visits, the stored isred_peck flag reads 0.
		assertEquals(0, game.getSharedPreferences("yssdk_info", 0).getInt("isred_peck", -1));

		find(openMenu(), "menulayout_follow").performClick();
		Dialog follow = latestDialog();
		assertTrue(follow instanceof WXSubscribeDialog);
		find(follow, "wan3456_subscribe_btn").performClick();
		Intent web = shadowOf(game).getNextStartedActivity();
		// The subscribe button opens the WeChat URL saved in preferences and closes the dialog.
		assertEquals(game.getSharedPreferences("yssdk_info", 0).getString("wechat_url", ""), web.getDataString());
		assertFalse(follow.isShowing());

		find(openMenu(), "menulayout_gone").performClick();
		// The toast uses a custom view, so its text is read from wan3456_toast_mes.
		TextView toast = find(ShadowToast.getLatestToast().getView(), "wan3456_toast_mes");
		assertEquals("摇一摇手机，开启悬浮窗！", toast.getText().toString());
		assertNull(ball());
		assertTrue(UnionWan3456.isShake);
		// One reading of 25 on the z axis counts as a shake here; after it isShake clears and the
		// ball is back.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accel).setValues(new float[] {0f, 0f, 25f}).setTimestamp(1).build());
		idle();
		assertFalse(UnionWan3456.isShake);
		assertEquals(View.VISIBLE, ball().getVisibility());
	}
}
