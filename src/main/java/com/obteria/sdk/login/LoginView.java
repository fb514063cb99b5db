/*
 * Builds and runs the account-and-password login screen inside a LoginDialog. initView inflates
 * the layout, routes every clickable view to this object's onClick and fills the fields from the
 * private "yssdk_info" preferences. doLogin checks the input, shows a loading dialog, signs a JSON
 * body and posts it with this object as the listener. ysChangeLogin posts a similar request using
 * credentials the caller supplies. Both HTTP callbacks cancel that loading dialog, so a request
 * must start before either one runs. On success, the response data and credentials go to the
 * LoginDialog, which picks the next screen.
 */
package com.obteria.sdk.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.tools.AESHelper;
import com.obteria.sdk.tools.ApkInfo;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.LoginCheckVild;
import com.obteria.sdk.tools.ScreenUtils;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.tools.Tool;
import com.obteria.sdk.tools.UnionDesTool;
import com.obteria.sdk.view.LoginDialog;
import com.obteria.yyb.tools.DesTool;
import com.obteria.yyb.tools.StatusCode;
import com.obteria.yyb.utils.DeviceUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginView implements View.OnClickListener, HttpUtils_2.HttpSingleListener, TextView.OnEditorActionListener {
	private Dialog dialog;
	private TextView to_find_txt, toregist_btn, certificat_txt;
	private ImageButton remember_btn, see_btn, more_btn;
	private EditText edit_name, edit_pwd;
	/**
	 * Saved accounts parsed from the "userlist" preference; this stays null when nothing is
	 * stored, and it feeds the account drop-down.
	 */
	private List<HashMap<String, String>> list;

	/**
	 * more tracks whether the drop-down arrow shows its pressed icon, and see tracks whether the
	 * password is shown in plain text.
	 */
	private boolean more = false, see;
	/**
	 * Starts true and flips on each tap of the remember box; onSuccess uses it to decide whether
	 * the LoginDialog receives the password.
	 */
	private boolean isRemember = true;
	private Button login_btn;
	private Context mContext;
	private LoginDialog mLoginDialog;// 打开登陆界面的外层dialog
	private SharedPreferences sharedPreferences;
	/**
	 * Captured when a request is sent, so onSuccess reports the submitted values and not whatever
	 * the fields hold later.
	 */
	private String user_name, user_pwd;

	public LoginView(Context context, LoginDialog loginDialog) {
		mContext = context;
		mLoginDialog = loginDialog;
		sharedPreferences = mContext.getSharedPreferences("yssdk_info",
				Context.MODE_PRIVATE);

	}

	@SuppressLint("NewApi")
	public View initView() throws Exception {
		View view = LayoutInflater.from(mContext).inflate(
				Helper.getLayoutId(mContext, "wan3456_view_login"), null, false);
		ImageView logo = (ImageView) view.findViewById(Helper.getResId(mContext, "wan3456_login_logoview"));
		TextView logo_text = (TextView) view.findViewById(Helper.getResId(mContext, "wan3456_login_logotext"));
		// Exactly one of the image logo and the text logo is visible, depending on the isHide
		// flag.
		if(UnionWan3456.isHide){
			logo.setVisibility(View.GONE);
			logo_text.setVisibility(View.VISIBLE);
		}else{
			logo.setVisibility(View.VISIBLE);
			logo_text.setVisibility(View.GONE);
		}
		edit_name = (EditText) view.findViewById(Helper.getResId(mContext, "wan3456_login_account"));
		edit_pwd = (EditText) view.findViewById(Helper.getResId(mContext, "wan3456_login_pass"));
		
		remember_btn = (ImageButton) view.findViewById(Helper.getResId(mContext, "wan3456_login_remember"));
		TextView remember_txt = (TextView) view.findViewById(Helper.getResId(mContext, "wan3456_login_remember_text"));
		remember_txt.setOnClickListener(this);
		
		login_btn = (Button) view.findViewById(Helper.getResId(mContext, "wan3456_login_login"));
		toregist_btn = (TextView) view.findViewById(Helper.getResId(mContext, "wan3456_login_regist"));
		to_find_txt = (TextView) view.findViewById(Helper.getResId(mContext, "wan3456_login_findpass"));
		certificat_txt = (TextView) view.findViewById(Helper.getResId(mContext, "wan3456_login_cer"));
		see_btn = (ImageButton) view.findViewById(Helper.getResId(mContext, "wan3456_login_pass_see"));
		more_btn = (ImageButton) view.findViewById(Helper.getResId(mContext, "wan3456_login_account_more"));

		to_find_txt.setClickable(true);

		to_find_txt.setOnClickListener(this);
		remember_btn.setOnClickListener(this);
		toregist_btn.setOnClickListener(this);
		see_btn.setOnClickListener(this);
		more_btn.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		certificat_txt.setOnClickListener(this);
		
		String lastListStr = sharedPreferences.getString("userlist", null);
		if (lastListStr != null) {
			list = Tool.String2AccountList(lastListStr);
		}
		// INVISIBLE keeps the button's layout space, so the field width does not change when there
		// are no saved accounts.
		if (list == null || list.size() == 0) {
			more_btn.setVisibility(View.INVISIBLE);
		}

		edit_name.setOnEditorActionListener(LoginView.this);
		
		String name = sharedPreferences.getString("name", "");
		String password = sharedPreferences.getString("password", "");
		// The fields are filled only when both values are saved; a saved name alone is ignored.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
			edit_name.setText(name);
			edit_pwd.setText(password);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name at runtime, so each branch looks them up again; the remember
		// box and its text label share one handler.
		if (v.getId() == Helper.getResId(mContext, "wan3456_login_remember") || v.getId() == Helper.getResId(mContext, "wan3456_login_remember_text")) {
			doRememberPwd();
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_login_login")) {
			doLogin();
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_login_regist")) {
			// The default is 1, so registration opens unless the preference is stored as 0.
			int register = sharedPreferences.getInt("register_type", 1);
			if (0 == register) {// 等于0时暂未开放注册
				ToastTool.showToast(mContext, "暂未开放注册", 2000);
				return;
			} else {
				mLoginDialog.initRegistView();
			}
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_login_pass_see")) {
			doPwdSee();
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_login_account_more")) {
			doAccountsShow();
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_login_findpass")) {
			mLoginDialog.initFindAccountView();
		}else if(v.getId() ==Helper.getResId(mContext, "wan3456_login_cer")) {
			mLoginDialog.initLoginCerView();
		}
	}

	private void doAccountsShow() {
		if (more) {
			more_btn.setImageResource(Helper.getResDraw(mContext, "wan3456_more_press"));
			more = false;
		} else {
			more_btn.setImageResource(Helper.getResDraw(mContext, "wan3456_more_pressed"));
			more = true;
		}
		// A new popup is built from the current list on every tap and shifted 5.5dp to the left,
		// converted to pixels.
		PopupWindow popupWindow = Helper.getAccountPopupWindow((Activity) mContext, sharedPreferences, edit_name, edit_pwd,
				more_btn, list);
		popupWindow.showAsDropDown(edit_name, -ScreenUtils.dp2px(mContext, 5.5F), 0);
	}

	private void doPwdSee() {
		// Switches between plain and masked text and keeps the eye icon in step with the state.
		if (!see) {
			see_btn.setImageResource(Helper.getResDraw(mContext, "wan3456_pwd_see"));
			edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			see = true;
		} else {
			see_btn.setImageResource(Helper.getResDraw(mContext, "wan3456_pwd_nosee"));
			edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			see = false;
		}
	}

	private void doLogin() {
		user_name = edit_name.getText().toString();
		user_pwd = edit_pwd.getText().toString();
		// The rule codes 12 and 13 select the checks for name and password; the toast texts
		// describe the formats those checks expect.
		if (!LoginCheckVild.checkValid(user_name, 12)) {
			ToastTool.showToast(mContext, "用户名格式错误,正确格式:3-18位字母数字或下划线！", 2000);
		} else if (!LoginCheckVild.checkValid(user_pwd, 13)) {
			ToastTool.showToast(mContext, "密码格式错误,正确格式：6-20位字母数字！", 2000);
		} else {
			try {
				dialog = Helper.loadingDialog(mContext, "正在登录...");
				MyJSONObject js = new MyJSONObject();
				// Each value is read from preferences first, but Java evaluates the fallback
				// argument on every call, even when a stored value is used.
				js.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id",Tool.getConfigId(mContext, "channelAdId")));
				js.put("random_id",sharedPreferences.getString("random_id", ApkInfo.getRandomId(mContext, sharedPreferences)));
				js.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(mContext)));
				js.put("mac", sharedPreferences.getString("mac", ApkInfo.getMac(mContext)));
				js.put("username", user_name);
				// The password is AES-encrypted before the body is signed.
				js.put("password",AESHelper.encrypt(user_pwd, mContext,sharedPreferences));
				js.put("sdk_version", "4.1.1");
				js.put("game_version", ApkInfo.getGameVersion(mContext));
				// The sign covers this exact JSON string, so nothing may be added to js after this
				// line.
				String sign = UnionDesTool.getSign(mContext, js.toString(), sharedPreferences);
				// The reply arrives in onSuccess or onFailed on this object.
				HttpUtils_2.getInstance().doPost(-1,"https://apix.game-sdk.example/v3/user/login?sign="+ sign, js, this);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces mContext with the given context, so later toasts use it. It sends the password as
	 * given, without encryption, takes device values from DeviceUtils, adds debug false and uses
	 * the doPost overload without a type argument.
	 */
	public void ysChangeLogin(Context context, String user_name,String user_pwd) {
		this.mContext=context;
		this.user_name = user_name;
		this.user_pwd = user_pwd;
		dialog = Helper.loadingDialog(mContext, "正在加载...");
		try {
			UserLoginRet ret = new UserLoginRet();
			YSDKApi.getLoginRecord(ret);
			MyJSONObject js = new MyJSONObject();
			js.put("channel_ad_id", Tool.getConfigId(mContext, "channelAdId"));
			js.put("random_id", DeviceUtils.getAndroidID());
			js.put("imei", DeviceUtils.getImei());
			js.put("mac", DeviceUtils.getMacAddress());
			js.put("sdk_version", StatusCode.SDK_VERSION);
			js.put("username", user_name);
			js.put("password",user_pwd);
			js.put("debug", false);
			String sign = DesTool.getSign(mContext, js.toString());
			HttpUtils_2.getInstance().doPost("https://apix.game-sdk.example/v3/user/login?sign="+ sign, js, LoginView.this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each tap flips the flag, swaps the icon ("re_check" when off) and commits "remember"
	 * synchronously.
	 */
	private void doRememberPwd() {
		if (isRemember) {
			remember_btn.setBackground(mContext.getResources().getDrawable(Helper.getResDraw(mContext, "wan3456_re_check")));
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("remember", false);
			editor.commit();
			isRemember = false;
		} else {
			remember_btn.setBackground(mContext.getResources().getDrawable(Helper.getResDraw(mContext, "wan3456_re_checked")));
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("remember", true);
			editor.commit();
			isRemember = true;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A null event comes from an IME action rather than a key press, so it is not consumed.
		if(event==null){
			return false;
		}
		// Enter key events on the name field are consumed; any other key falls through to default
		// handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
			return true;
		}
		return false;
	}

	@Override
	public void onFailed(int type) {
		// Assumes a request set dialog before this callback runs.
		dialog.cancel();
		ToastTool.showToast(mContext, "网络连接异常", 2000);
	}

	@Override
	public void onSuccess(String response) {
		dialog.cancel();
		JSONObject jobj;
		if (TextUtils.isEmpty(response)) {
			ToastTool.showToast(mContext, "网络异常,请稍后再试！", 2500);
		} else {
			LogUtils.i(35, "登录------" + response);
			try {
				// A missing "msg" or "errno" key throws JSONException and leads to the "server
				// data error" toast.
				jobj = new JSONObject(response);

				String msg = jobj.getString("msg");
				int errno = jobj.getInt("errno");
				// Only errno 1 counts as success; any other value shows the server's msg.
				if (errno != 1) {
					ToastTool.showToast(mContext, msg, 2500);
				} else {
					JSONObject dataObject = jobj.getJSONObject("data");
			    	// identify_ask defaults to 1 when absent. Value 1 saves the data and calls
			    	// checkToBind with identify_status, which is a required key. Value 2 opens the
			    	// certification view with ignore set to true. Any other value, such as 0,
			    	// opens it with ignore set to false.
			    	int fcm_status=dataObject.optInt("identify_ask",1);
			    	//保存登录数据后，按 identify_ask 决定下一步操作
					mLoginDialog.setData(dataObject);
					mLoginDialog.user_name = user_name;
					// With remember off, the LoginDialog receives an empty password, while the
					// name is always passed.
					mLoginDialog.user_pwd = isRemember ? user_pwd : "";
					if(fcm_status==1){
						mLoginDialog.savaData();
						mLoginDialog.checkToBind(dataObject.getInt("identify_status"));
					}else if(fcm_status==2){
						mLoginDialog.setIgnore(true);
						mLoginDialog.initCerView();
					}else{
						mLoginDialog.setIgnore(false);
						mLoginDialog.initCerView();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastTool.showToast(mContext, "服务器数据错误!", 2000);
			}
		}
	}
}
