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
import com.obteria.sdk.tools.Tool;
import com.obteria.sdk.view.CertificationFragment;
import com.obteria.sdk.view.LoginCertificationFragment;
import com.obteria.sdk.view.NoticeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
			dataObject = data == null ? new JSONObject() : new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			dataObject = new JSONObject();
		}
		user_name = getIntent().getStringExtra("user_name");
		user_pwd = getIntent().getStringExtra("user_pwd");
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

	//保存
	public void savaData() throws JSONException {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String stringlist = sharedPreferences.getString("userlist", null);
		if (stringlist != null) {
			list = Tool.String2WeatherList(stringlist);
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", user_name);
		map.put("userpass", user_pwd);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (user_name.equals(list.get(i).get("username"))) {
				list.remove(i);
			}
		}
		while (list.size() > 10) {
			list.remove(list.size() - 1);
		}
		list.add(0, map);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("name", user_name);
		editor.putString("password", user_pwd);
		editor.putInt("uid", dataObject.getInt("userid"));
		editor.putString("phone", dataObject.getString("phone"));
		editor.putBoolean("hasCount", true);
		editor.putString("bind_qq", dataObject.getString("qq"));
		editor.putString("token", dataObject.getString("token"));
		editor.putInt("is_pay_user", dataObject.getInt("is_pay_user"));
		editor.putInt("login_tstamp", dataObject.getInt("tstamp"));
		editor.putString("login_sign", dataObject.getString("sign"));
		editor.putString("identify_msg", dataObject.getString("identify_msg"));
		editor.putInt("identify_status", dataObject.optInt("identify_status", 2));
		editor.putString("bind_phone_tip", dataObject.optString("bind_phone_tip"));
		editor.putInt("show_msg_modal", dataObject.optInt("show_msg_modal"));
		editor.putString("msg_url", dataObject.optString("msg_url"));   //公告地址
		editor.putInt("notice_id", dataObject.optInt("user_sdk_message_id"));  //公告id
		editor.putInt("notice_type", dataObject.optInt("notice_type"));   //公告类型
		editor.putString("wechat_url", dataObject.optString("wechat_guide_page_url"));
		//恢复默认重新提醒
		if (sharedPreferences.getInt("uid", 0) != dataObject.getInt("userid")) {
			editor.putInt("isred_mes", 0);
			editor.putInt("isred_kf", 0);
			editor.putInt("isred_ac", 0);
			editor.putInt("isred", 0);
			editor.putInt("isred_peck", 0);
			editor.putString("recommend_update_time", "0");
			editor.putString("ac_update_time", "0");
			editor.putString("peck_update_time", "0");
			editor.putInt("message_update_time", 0);
			editor.putInt("service_update_time", 0);
		}
		editor.putString("userlist", Tool.WeatherList2String(list));
		editor.commit();
		UnionWan3456.isLogin = true;
		UnionWan3456.cp_bind_phone_switch = dataObject.optInt("cp_bind_phone_switch");
		UnionWan3456.cp_identify_switch = dataObject.optInt("cp_identify_switch");
	}

	/**
	 * 付费且未绑定手机的用户先去绑定手机，否则登录成功；结束本界面（有公告时公告关闭后结束）
	 */
	public void checkToBind(int type) throws JSONException {
		String sign = dataObject.getString("sign");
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
