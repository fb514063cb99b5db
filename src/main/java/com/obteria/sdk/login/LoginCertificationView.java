/*
 * Shows a form that takes account, password, real name and ID number and sends them in one signed
 * login POST, with this class as the HTTP listener so replies reach onSuccess and onFailed. After
 * a successful reply it passes the returned data and the typed credentials to LoginDialog, then
 * branches on identify_ask. Value 1 saves and moves to the binding check; 2 or any other value
 * reopens the certification view with the ignore flag on or off. The cancel button goes back to
 * the login view.
 */
package com.obteria.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obteria.sdk.bean.MyJSONObject;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录中实名认证视图
 */
public class LoginCertificationView implements View.OnClickListener,HttpUtils_2.HttpSingleListener,TextView.OnEditorActionListener{
	/**
	 * Bound in initView, which must run before any click or editor event.
	 */
	private EditText accountEt,pswEt,nameEt,numEt;
	private Button sumbitBtn,ignoreBtn;
	private Context mContext;
	private LoginDialog mLoginDialog;
	/**
	 * Captured on submit and copied to LoginDialog after success, so edits made while the request
	 * is running are not used.
	 */
	private String user_name,user_pwd;
	private SharedPreferences sharedPreferences;
	/**
	 * Created on each submit; both listener methods cancel it.
	 */
	private Dialog dialog;
	public LoginCertificationView(Context context,LoginDialog loginDialog) {
		mContext=context;
		mLoginDialog=loginDialog;
		sharedPreferences = context.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
	}
	public View initView() {
		View view = LayoutInflater.from(mContext).inflate(Helper.getLayoutId(mContext, "wan3456_view_login_cer"), null, false);//这里是找到自己的布局文件
		accountEt = (EditText) view.findViewById(Helper.getResId(mContext, "wan3456_login_account"));
		pswEt=(EditText) view.findViewById(Helper.getResId(mContext, "wan3456_login_pass"));
		nameEt=(EditText) view.findViewById(Helper.getResId(mContext, "wan3456_login_name"));
		numEt=(EditText) view.findViewById(Helper.getResId(mContext, "wan3456_login_num"));
		accountEt.setOnEditorActionListener(this);
		pswEt.setOnEditorActionListener(this);
		nameEt.setOnEditorActionListener(this);
		numEt.setOnEditorActionListener(this);
		sumbitBtn=(Button) view.findViewById(Helper.getResId(mContext, "wan3456_login_finish"));
		ignoreBtn=(Button) view.findViewById(Helper.getResId(mContext, "wan3456_login_cancel"));
		sumbitBtn.setOnClickListener(this);
		ignoreBtn.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// Checks run in order and stop at the first failure; every failure shows the same prompt,
		// so the message does not say which field failed.
		if (v.getId()==Helper.getResId(mContext, "wan3456_login_finish")) {
			user_name=accountEt.getText().toString();
			user_pwd=pswEt.getText().toString();
			String nameText=nameEt.getText().toString();
			String numText=numEt.getText().toString();
			if (!LoginCheckVild.checkValid(user_name, 12)) {
				ToastTool.showToast(mContext, "请完善实名信息", 2000);
			}else if (!LoginCheckVild.checkValid(user_pwd, 13)) {
				ToastTool.showToast(mContext, "请完善实名信息！", 2000);
			}else if (TextUtils.isEmpty(nameText)) {
				ToastTool.showToast(mContext, "请完善实名信息", 2000);
			}else if (TextUtils.isEmpty(numText)) {
				ToastTool.showToast(mContext, "请完善实名信息", 2000);
			}else {
				try {
					dialog = Helper.loadingDialog(mContext, "正在登录...");
					MyJSONObject js = new MyJSONObject();
					js.put("channel_ad_id",sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(mContext, "channelAdId")));
					js.put("random_id", sharedPreferences.getString("random_id", ApkInfo.getRandomId(mContext, sharedPreferences)));
					js.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(mContext)));
					js.put("mac", sharedPreferences.getString("mac",ApkInfo.getMac(mContext)));
					js.put("username", user_name);
					// Fields must be put before the sign line below to be covered by the
					// signature.
					js.put("password", AESHelper.encrypt(user_pwd, mContext, sharedPreferences));
					js.put("sdk_version", "4.1.1");
					js.put("true_name", nameText);
					js.put("id_card", numText);
					js.put("type", "login");
					String sign = UnionDesTool.getSign(mContext, js.toString(), sharedPreferences);
					// This object is the listener, so the reply comes to onSuccess or onFailed
					// here.
					HttpUtils_2.getInstance().doPost(-1, "https://api.gamesdk.example/v3/user/setidcardandlogin?sign=" + sign, js, LoginCertificationView.this);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if (v.getId()==Helper.getResId(mContext, "wan3456_login_cancel")) {
			mLoginDialog.initLoginView();
		}
	}
	@Override
	public void onFailed(int type) {
		// The failure type is ignored; every failure closes the dialog and shows one message.
		dialog.cancel();
		ToastTool.showToast(mContext, "网络连接异常", 2000);
	}
	@Override
	public void onSuccess(String response) {
		// Cancelled first, so every later path, including parse errors, leaves no dialog open.
		dialog.cancel();
		if (TextUtils.isEmpty(response)) {
			ToastTool.showToast(mContext, "网络异常,请稍后再试！", 2500);
		}else {
			LogUtils.i(35, "登录------"+response);
			try {
				JSONObject jobj = new JSONObject(response);
				// "msg" is read before errno is checked, so a reply without it goes to the catch,
				// which only prints the stack trace.
				String msg = jobj.getString("msg");
				if (jobj.getInt("errno") != 1) {
					ToastTool.showToast(mContext, msg, 2500);
				}else {
					JSONObject dataObject = jobj.getJSONObject("data");
					// identify_ask 决定后续流程，缺省为 1
					int fcmStatus=dataObject.optInt("identify_ask", 1);
					// Data and credentials are handed to LoginDialog before the branch, so every
					// branch has them.
					mLoginDialog.setData(dataObject);
					mLoginDialog.user_name=user_name;
					mLoginDialog.user_pwd=user_pwd;
					// A reply without identify_ask takes this path through the default of 1, and
					// then needs identify_status or a JSONException follows.
					if (fcmStatus==1) {
						mLoginDialog.savaData();
						mLoginDialog.checkToBind(dataObject.getInt("identify_status"));
						ToastTool.showToast(mContext, "认证成功", 2000);
					}else if (fcmStatus==2) {
						// Value 2 turns the ignore flag on; any other value, such as 0 or 3, turns
						// it off in the branch below.
						mLoginDialog.setIgnore(true);
						mLoginDialog.initCerView();
					}else {
						mLoginDialog.setIgnore(false);
						mLoginDialog.initCerView();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware Enter key event is consumed so its default action does not run; a null event,
		// as sent by an IME action button, returns false and keeps default handling.
		if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			return true;
		}
		return false;
	}

}
