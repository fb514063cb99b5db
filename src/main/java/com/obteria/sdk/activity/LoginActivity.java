/*
 * Runs the real-name login and certification flow as a full activity. onCreate rebuilds the login
 * reply JSON and the account and password from the intent, falling back to stored values, then
 * shows one of two fragments. Those fragments call savaData and checkToBind, which send the user
 * to phone binding or report login success to UnionWan3456.userListener and finish, delaying the
 * finish while a notice is up.
 */
package com.obteria.sdk.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.InterTool;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.view.CertificationFragment;
import com.obteria.sdk.view.LoginCertificationFragment;
import com.obteria.sdk.view.LoginDialog;
import com.obteria.sdk.view.NoticeDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录框的Activity形式。启动参数：data 登录返回的data（JSON），user_name、user_pwd 登录的帐号密码，
 * page 0 实名登录，1 实名认证
 */
public class LoginActivity extends FragmentActivity {

	public JSONObject dataObject;
	public String user_name, user_pwd;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "wan3456_activity_login"));
		sharedPreferences = getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
		try {
			String data = getIntent().getStringExtra("data");
			// A missing or unparsable data extra leaves an empty object, so the getString calls in
			// checkToBind then throw JSONException to their caller.
			dataObject = data == null ? new JSONObject() : new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			dataObject = new JSONObject();
		}
		user_name = getIntent().getStringExtra("user_name");
		user_pwd = getIntent().getStringExtra("user_pwd");
		// Each credential falls back to its stored value on its own, so an intent can supply just
		// one of them.
		if (user_name == null) {
			user_name = sharedPreferences.getString("name", "");
		}
		if (user_pwd == null) {
			user_pwd = sharedPreferences.getString("password", "");
		}
		setCurFragment(getIntent().getIntExtra("page", 0));
	}

	/**
	 * 0 实名登录，1 实名认证；可在工作线程调用
	 */
	public void setCurFragment(final int page) {
		// Posting to the UI thread lets network callbacks call this; the isFinishing check skips a
		// fragment transaction on a closing activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				Fragment fragment = page == 1 ? new CertificationFragment()
						: new LoginCertificationFragment();
				getSupportFragmentManager().beginTransaction()
						.replace(Helper.getResId(LoginActivity.this, "wan3456_login_content"), fragment)
						.commit();
			}
		});
	}

	//保存，同 LoginDialog.savaData
	public void savaData() throws JSONException {
		LoginDialog.savaData(sharedPreferences, dataObject, user_name, user_pwd);
	}

	/**
	 * 付费且未绑定手机的用户先去绑定手机，否则登录成功；结束本界面（有公告时公告关闭后结束）
	 */
	public void checkToBind(int type) throws JSONException {
		String sign = dataObject.getString("sign");
		// Binding is required only when is_pay_user is 1 and the reply's phone is empty; a reply
		// without a phone key throws instead.
		if (sharedPreferences.getInt("is_pay_user", 0) == 1 && dataObject.getString("phone").equals("")) {
			BindPhoneActivity.startActivity(this, BindPhoneActivity.LOGIN_CALLBACK_TYPE, null);
			finish();
		} else {
			if (UnionWan3456.userListener != null) {
				int identifyStatus = sharedPreferences.getInt("identify_status", 0);
				LogUtils.d("实名认证状态值------->" + identifyStatus);
				UnionWan3456.userListener.onLoginSuccess(dataObject.getInt("userid"), dataObject.getInt("tstamp"), sign, identifyStatus);
				//浮点窗
				InterTool.getInstance(this).getFloatParams(UnionWan3456.getInstance(this).context);
				// With the notice flag set the method returns without finishing, and the notice's
				// cancel callback finishes later. Without a userListener no notice is shown.
				if (dataObject.optInt("show_msg_modal", 0) == 1) {
					showNoticeDialog();
					return;
				}
			}
			finish();
		}
	}

	/**
	 * 公告显示时隐藏本界面，公告关闭后结束
	 */
	private void showNoticeDialog() {
		// Hiding the login fragment keeps it from showing behind the notice while this activity
		// stays alive.
		findViewById(Helper.getResId(this, "wan3456_login_content")).setVisibility(View.GONE);
		NoticeDialog noticeDialog = new NoticeDialog(this);
		noticeDialog.setDialogCancelCallback(new BindPhoneActivity.DialogCancelCallback() {
			@Override
			public void dialogCancel() {
				finish();
			}
		});
	}
}
