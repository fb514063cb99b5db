/*
 * Wires one game screen to the Wan3456 singleton. onCreate resolves the layout and button ids by
 * name through Helper, hands the activity to the SDK, registers the login listener and only then
 * starts initialisation. Results from both callbacks go into the single result TextView, each
 * replacing the last. Lifecycle, new-intent and activity-result callbacks are forwarded after the
 * superclass call.
 */
package com.tencent.tmgp.qcyjzxs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obteria.sdk.tools.Helper;
import com.obteria.yyb.Wan3456;
import com.obteria.yyb.bean.PaymentInfo;
import com.obteria.yyb.bean.YSUser;
import com.obteria.yyb.listener.InitCallBackListener;
import com.obteria.yyb.listener.UserCallBackListener;

/**
 * Example game screen: does the game's part of the SDK and no more. Every lifecycle call goes to
 * Wan3456, the buttons log in, pay a sample order and log out, and callback results are shown below them.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private TextView result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resources are looked up by name at run time, so the layout and these ids must exist
		// under exactly these names in the package.
		setContentView(Helper.getLayoutId(this, "activity_main"));
		result = (TextView) findViewById(Helper.getResId(this, "text_result"));
		findViewById(Helper.getResId(this, "button_login")).setOnClickListener(this);
		findViewById(Helper.getResId(this, "button_openpay")).setOnClickListener(this);
		findViewById(Helper.getResId(this, "button_logout")).setOnClickListener(this);

		// The listener is set before initSdk, so a login result reported during or after init has
		// a receiver.
		Wan3456.getInstance().onCreate(this);
		Wan3456.getInstance().setUserCallBackListener(new UserCallBackListener() {
			@Override
			public void onLoginCallBack(int code, YSUser user) {
				// Only the success branch reads the uid; the failure text comes from getMsg on the
				// same user object.
				show(code == YSUser.LOGIN_SUCCESS ? "登录成功 uid=" + user.getUid() : "登录失败 " + user.getMsg());
			}
		});
		Wan3456.getInstance().initSdk(this, new InitCallBackListener() {
			@Override
			public void callback(int code, String msg) {
				show(msg);
			}
		});
	}

	private void show(String line) {
		result.setText(line);
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved again on every click and compared with the clicked view's id.
		if (v.getId() == Helper.getResId(this, "button_login")) {
			Wan3456.getInstance().login(this);
		} else if (v.getId() == Helper.getResId(this, "button_openpay")) {
			PaymentInfo info = new PaymentInfo();
			info.setServerId(1);
			info.setServerName("一区");
			info.setGameRole("role1");
			info.setRoleLevel(10);
			info.setItemName("元宝");
			info.setExtraInfo("sample-order");
			// Sample order: amount 6 at ratio 10 matches the count of 60 items (6 × 10 = 60).
			info.setAmount(6);
			info.setCount(60);
			info.setRatio(10);
			Wan3456.getInstance().pay(this, info);
		} else if (v.getId() == Helper.getResId(this, "button_logout")) {
			// The label is set as soon as logout returns, without waiting for any callback.
			Wan3456.getInstance().logout();
			show("已注销");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Wan3456.getInstance().onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Wan3456.getInstance().onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Wan3456.getInstance().onRestart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Wan3456.getInstance().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Wan3456.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Wan3456.getInstance().onDestory(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Wan3456.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Wan3456.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
}
