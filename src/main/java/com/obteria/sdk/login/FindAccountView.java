/*
 * Runs a password-reset screen. It checks the phone number, requests an SMS code, then sends the
 * phone, the code and an AES-encrypted new password as signed JSON POSTs. The replies arrive in
 * getCodeCallback and findPswCallback through callback objects built with this view, and each
 * reply closes the loading dialog opened before its request. A successful code request starts a
 * one-second Timer whose task lowers count and posts to the handler, which shows the countdown and
 * locks the phone field until count reaches zero. A successful reset stores the account in the
 * "yssdk_info" preferences and returns to the login view through doBack.
 */
package com.obteria.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.impl.FindPswCallback;
import com.obteria.sdk.impl.GetCodeCallback;
import com.obteria.sdk.present.FindAccountListener;
import com.obteria.sdk.tools.AESHelper;
import com.obteria.sdk.tools.ApkInfo;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.LoginCheckVild;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.tools.Tool;
import com.obteria.sdk.tools.UnionDesTool;
import com.obteria.sdk.view.LoginDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindAccountView implements View.OnClickListener,FindAccountListener {

	/**
	 * These are bound only in initView, so initView must run before any click or server reply
	 * touches them.
	 */
	private EditText find_phone, find_code, find_pwd;
	private Button getCode_btn, find_back_btn, find_confirm_btn;
	private TextView to_service;
	/**
	 * Seconds left before a new code can be requested; the Timer thread lowers it, and the handler
	 * at zero or doBack sets it back to 60.
	 */
	protected int count=60;
	/**
	 * Timer and task are created again on each successful code request; doBack and the handler
	 * cancel them.
	 */
	private Timer timer;
	private TimerTask task;
	/**
	 * Loading dialog of the latest request; each reply path in both callbacks cancels it.
	 */
	private Dialog dialog;
	private Context mContext;
	private LoginDialog mLoginDialog;
	private SharedPreferences sharedPreferences;
	public FindAccountView(Context context,LoginDialog mLoginDialog) {
		mContext=context;
		this.mLoginDialog=mLoginDialog;
		// Same preferences file LoginCertificationView opens; it supplies the device fields of
		// each request and receives the saved account.
		sharedPreferences = context.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
	}
	/**
	 * Views are looked up by resource name through Helper at runtime, and UnionWan3456.isHide
	 * picks the text logo or the image logo.
	 */
	public View initView() {
		View v = LayoutInflater.from(mContext).inflate(
				Helper.getLayoutId(mContext, "wan3456_view_findpass"), null,false);
		ImageView imageView_logo = (ImageView) v
				.findViewById(Helper.getResId(mContext, "wan3456_findpass_logoview"));
		TextView textView_logo = (TextView) v.findViewById(Helper.getResId(
				mContext, "wan3456_findpass_logotext"));
		if (UnionWan3456.isHide) {
			imageView_logo.setVisibility(View.GONE);
			textView_logo.setVisibility(View.VISIBLE);
		} else {
			imageView_logo.setVisibility(View.VISIBLE);
			textView_logo.setVisibility(View.GONE);
		}
		find_phone = (EditText) v.findViewById(Helper.getResId(mContext,
				"wan3456_findpass_mobile"));
		find_code = (EditText) v.findViewById(Helper.getResId(mContext,
				"wan3456_findpass_code"));
		find_pwd = (EditText) v.findViewById(Helper.getResId(mContext,
				"wan3456_findpass_newpass"));
		getCode_btn = (Button) v.findViewById(Helper.getResId(mContext,
				"wan3456_findpass_getcode"));
		find_back_btn = (Button) v.findViewById(Helper.getResId(mContext,
				"wan3456_findpass_back"));
		find_confirm_btn = (Button) v.findViewById(Helper.getResId(mContext,
				"wan3456_findpass_confirm"));
		to_service = (TextView) v.findViewById(Helper.getResId(mContext, "wan3456_to_ser"));
		getCode_btn.setOnClickListener(this);
		find_confirm_btn.setOnClickListener(this);
		to_service.setClickable(true);
		to_service.setOnClickListener(this);
		find_back_btn.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on every click instead of compared with constants, so each
		// branch repeats the lookup.
		if (v.getId() == Helper.getResId(mContext, "wan3456_findpass_getcode")) {
			doGetCode();
		} else if (v.getId() == Helper.getResId(mContext,
				"wan3456_findpass_confirm")) {
			doComfirmCheck();
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_to_ser")) {
			// The context is cast to Activity here, so this view must be built with an Activity;
			// "0" is passed when no "platform_qq" value is stored.
			Helper.startQQ((Activity) mContext, sharedPreferences.getString("platform_qq", "0"), sharedPreferences);
		} else if (v.getId() == Helper
				.getResId(mContext, "wan3456_findpass_back")) {
			doBack();
		}

	}

	private void doGetCode() {
		// An invalid number only shows a toast, and no request or dialog is started.
		if (!LoginCheckVild.isMobileNO(find_phone.getText().toString()))
			ToastTool.showToast(mContext, "请填写完整的手机号码", 2000);// 提示手机号码
		else {
			try {
				dialog = Helper.loadingDialog(mContext, "正在获取验证码...");
				MyJSONObject js = new MyJSONObject();
				js.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(mContext, "channelAdId")));
				js.put("random_id", sharedPreferences.getString("random_id", ApkInfo.getRandomId(mContext, sharedPreferences)));
				js.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(mContext)));
				js.put("mac", sharedPreferences.getString("mac", ApkInfo.getMac(mContext)));
				js.put("type", 2);
				js.put("phone", find_phone.getText().toString());
				// The sign covers the JSON as serialized at this point, so any field must be put
				// before this line to be signed.
				String sign = UnionDesTool.getSign(mContext, js.toString(), sharedPreferences);
				// GetCodeCallback is built with this view, so the reply reaches getCodeCallback
				// below.
				HttpUtils_2.getInstance().doPost(-1, "https://api.gamesdk.example/v3/user/smsnologin?sign="+sign, js, new GetCodeCallback(FindAccountView.this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Clears the form and stops any countdown so that the screen starts fresh when shown again,
	 * then hands control to the login view.
	 */
	private void doBack(){
		find_phone.setEnabled(true);
		getCode_btn.setEnabled(true);
		getCode_btn.setText("获取验证码");
		find_pwd.setText("");
		find_phone.setText("");
		find_code.setText("");
		if(timer!=null)
			timer.cancel();
		if(task!=null)
			task.cancel();
		// Reset here too, because a cancelled countdown would otherwise resume from its old value
		// on the next request.
		count=60;
		mLoginDialog.initLoginView();
	}

	// 单击找回密码之后做的操作
	private void doComfirmCheck() {
		// The checks run in order, and the first failure shows its toast and stops; 13 is the same
		// password rule LoginCertificationView uses.
		if (!LoginCheckVild.isMobileNO(find_phone.getText().toString()))
			ToastTool.showToast(mContext, "请填写完整的手机号码", 2000);// 提示手机号码
		else if (!LoginCheckVild.isCheckNO(find_code.getText().toString()))
			ToastTool.showToast(mContext, "验证码格式错误！", 2000);
		else if (!LoginCheckVild.checkValid(find_pwd.getText().toString(), 13))
			ToastTool.showToast(mContext, "密码格式错误！", 2000);
		else {
			try {
				dialog = Helper.loadingDialog(mContext, "正在验证...");
				MyJSONObject js = new MyJSONObject();
				js.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(mContext, "channelAdId")));
				js.put("random_id", sharedPreferences.getString("random_id", ApkInfo.getRandomId(mContext, sharedPreferences)));
				js.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(mContext)));
				js.put("mac",sharedPreferences.getString("mac",ApkInfo.getMac(mContext)));
				js.put("phone", find_phone.getText().toString());
				js.put("sms_code", find_code.getText().toString());
				// Only the encrypted password is sent; the field keeps the plain text, which
				// loadSuccess reads after success.
				js.put("new_password", AESHelper.encrypt(find_pwd.getText().toString(), mContext, sharedPreferences));
				String sign = UnionDesTool.getSign(mContext, js.toString(), sharedPreferences);
				HttpUtils_2.getInstance().doPost(-1, "https://api.gamesdk.example/v3/user/resetpassnologin?sign="+sign, js, new FindPswCallback(FindAccountView.this));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// 消息处理机制
	private Handler handler = new Handler() {
		// The Handler was created with no Looper argument, so these updates run on the thread that
		// built this view and not on the Timer thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				getCode_btn.setEnabled(false);
				find_phone.setEnabled(false);
				// For example, the first tick lowers 60 to 59 and shows "(59)".
				String mes = "可重取(" + String.valueOf(count) + ")";
				getCode_btn.setText(mes);
				// Tick 60 brings count to 0, about 59 seconds after scheduling, since the first
				// run has no delay; the "(0)" text is replaced at once and the fields are
				// unlocked.
				if (count <= 0) {
					timer.cancel();
					task.cancel();
					count = 60;
					getCode_btn.setEnabled(true);
					getCode_btn.setText("获取验证码");
					find_phone.setEnabled(true);
				}
				break;
			default:
				break;
			}
		}
	};

	// 创建验证码倒计时Task
	private void startTask() {
		// Only builds the task; the caller must create the timer and schedule it. Each run lowers
		// count on the Timer thread and posts what=1.
		task = new TimerTask() {
			@Override
			public void run() {
				count--;
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
	}

	// 账号列表
	public List<HashMap<String, String>> getFindLst(JSONArray jsonArray)
			throws JSONException {
		// Each string in the array becomes a one-entry map keyed "username"; an empty array gives
		// an empty list.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", jsonArray.getString(i));
			list.add(map);
		}
		return list;
	}

	/**
	 * If "username" is missing, getString throws before anything is saved, and findPswCallback's
	 * catch closes the dialog.
	 */
	public void loadSuccess(JSONObject js) throws JSONException {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("name", js.getString("username"));
		editor.putString("password", find_pwd.getText().toString());
		editor.putBoolean("hasCount", true);
		editor.putBoolean("remember", true);
		// commit writes synchronously before the toast and doBack run.
		editor.commit();
		dialog.cancel();
		ToastTool.showToast(mContext, "重置密码成功，请重新登录", 2000);
		doBack();
	}

	@Override
	public void getCodeCallback(String response) {
		// A null response is treated as a network error; errno 1 is the only success value.
		if (response != null) {
			try {
				JSONObject jo = new JSONObject(response);
				if (jo.getInt("errno") == 1) {
					dialog.cancel();
					timer = new Timer();
					startTask();
					// No first delay and a 1000 ms period, so the countdown text appears at once.
					timer.schedule(task, 0, 1000);
					ToastTool.showToast(mContext, "验证码已经发送至手机", 2000);
				}else{
					dialog.cancel();
					ToastTool.showToast(mContext, jo.getString("msg"), 2000);
				}
			} catch (JSONException e) {
				dialog.cancel();
				ToastTool.showToast(mContext, "服务器数据错误!", 2000);
			}
		} else {
			dialog.cancel();
			ToastTool.showToast(mContext, "网络连接出错!", 2000);
		}
	}
	@Override
	public void findPswCallback(String response) {
		if (response != null) {
			LogUtils.i(35, "确定找回密码back>>>>>>>>"+response);
			try {
				JSONObject jo = new JSONObject(response);
				if (jo.getInt("errno")==1) {
					// Success hands the "data" object on; the dialog is cancelled inside
					// loadSuccess.
					loadSuccess(jo.getJSONObject("data"));
				}else {
					dialog.cancel();
					ToastTool.showToast(mContext, jo.getString("msg"), 2000);
				}
			} catch (JSONException e) {
				dialog.cancel();
				ToastTool.showToast(mContext, "服务器数据错误!", 2000);
			}
		}else {
			dialog.cancel();
			ToastTool.showToast(mContext, "网络连接出错！", 2000);
		}
	}

}
