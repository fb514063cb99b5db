/*
 * Runs the SDK login flow in one non-cancelable dialog whose content is swapped between login,
 * auto-login, register, message, account-recovery and certification views, each built with this
 * dialog so it can call back. On construction it reads the "yssdk_info" preferences and picks
 * manual or auto login. After a login, the caller stores the server's JSON with setData and
 * persists it through savaData. It then calls checkToBind, which closes the dialog and either
 * starts phone binding for a paying user without a phone or reports success to the game's
 * listener.
 */
package com.obteria.sdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.activity.BindPhoneActivity;
import com.obteria.sdk.login.AutoLoginView;
import com.obteria.sdk.login.CertificationView;
import com.obteria.sdk.login.FindAccountView;
import com.obteria.sdk.login.LoginCertificationView;
import com.obteria.sdk.login.LoginView;
import com.obteria.sdk.login.PhoneRegisterSmsView;
import com.obteria.sdk.login.PhoneRegisterView;
import com.obteria.sdk.login.RegisterView;
import com.obteria.sdk.login.SendMessageView;
import com.obteria.sdk.tools.InterTool;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.ScreenUtils;
import com.obteria.sdk.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends BaseDialog {
	private Context mContext;
	public List<HashMap<String, String>> list;
	public String user_name, user_pwd;
	private boolean isIgnore;
	private SharedPreferences sharedPreferences;
	public JSONObject dataObject;

	/**
	 * Cancel and outside-touch are both off, so the dialog only closes through its own views or
	 * checkToBind. In landscape the window width is 55% of the screen (594 px on a 1080-wide
	 * screen) with wrapped height.
	 */
	public LoginDialog(Context context) {
		super(context);
		mContext = context;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		int wi;
		int he;
		if (ScreenUtils.isLandscape()) {
			wi = (int) (ScreenUtils.getScreenWidth() * 0.55d);
			he = ViewGroup.LayoutParams.WRAP_CONTENT;
			getWindow().setLayout(wi, he);
		}
		// The preferences must be opened before initUI, which reads the saved name, password and
		// auto-login flag.
		sharedPreferences=context.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
		initUI(context);
	}

	@Override
	public void initUI(Context context) {
		super.initUI(context);
		user_name = sharedPreferences.getString("name","");
		user_pwd = sharedPreferences.getString("password", "");
		boolean isAutoLogin=sharedPreferences.getBoolean("isAutoLogin", false);
		// On the first open the flag is false, so manual login shows and the flag is then set.
		// Later opens use auto login only when both a name and a password are saved.
		if (!isAutoLogin) {
			initLoginView();
			//设置自动登录的
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isAutoLogin", true);
			editor.commit();
		} else {
			//自动登录判断标准是否有账号
			if (TextUtils.isEmpty(user_name) || TextUtils.isEmpty(user_pwd)) {
				initLoginView();
			} else {
				initAutoLoginView();
			}
		}
	}
	
	public void initLoginView() {
		try {
			// The window is resized here on every call, so portrait also gets 55% width once the
			// login view shows.
			int wi = (int) (ScreenUtils.getScreenWidth() * 0.55d);
			int he = ViewGroup.LayoutParams.WRAP_CONTENT;
			getWindow().setLayout(wi, he);
			LoginView loginView = new LoginView(mContext, this);
			setContentView(loginView.initView());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Auto login uses a wider window, 65% of screen width (702 px on a 1080-wide screen).
	 */
	public void initAutoLoginView() {
		int wi = (int) (ScreenUtils.getScreenWidth() * 0.65d);
		int he = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setLayout(wi, he);
		AutoLoginView autoLoginView = new AutoLoginView(mContext, this);
		setContentView(autoLoginView.initView());
	}

	public void initRegistView() {
		// register_type defaults to 1. Values other than 1, 2 or 3 leave the current content
		// unchanged.
		int type = sharedPreferences.getInt("register_type",1);
		if (type == 1) {
			RegisterView registerView = new RegisterView(mContext, this);
			setContentView(registerView.initView());
		}else if (type == 2) {
			//注册(手机注册)
			PhoneRegisterView registerPhoneView = new PhoneRegisterView(mContext, this);
			setContentView(registerPhoneView.initView());
		}else if (type == 3) {
			//注册(手机注册)
			PhoneRegisterSmsView registerPhoneSmsView = new PhoneRegisterSmsView(mContext, this);
			setContentView(registerPhoneSmsView.initView());
		}
	}

	public void initSendMessageView(JSONObject data) {
		SendMessageView sendMessageView = new SendMessageView(mContext, this);
		setContentView(sendMessageView.initView(data));
	}

	public void initFindAccountView() {
		FindAccountView findAccountView = new FindAccountView(mContext, this);
		setContentView(findAccountView.initView());
	}
	
	public void initCerView() {
		int wi = (int) (ScreenUtils.getScreenWidth() * 0.55d);
		int he = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setLayout(wi, he);
		CertificationView certification = new CertificationView(mContext,this);
		setContentView(certification.initView());
		if (!isShowing()) {
			show();
		}
	}
	
	public void initLoginCerView(){
		LoginCertificationView loginCer = new LoginCertificationView(mContext,this);
		setContentView(loginCer.initView());
		
	}

	//保存
	public void savaData() throws JSONException {
		// Passes this dialog's stored response and credentials to the static version. setData must
		// have been called first, because the static method reads fields from dataObject.
		savaData(sharedPreferences, dataObject, user_name, user_pwd);
	}

	// 保存登录数据，LoginActivity 也用
	public static void savaData(SharedPreferences sharedPreferences, JSONObject dataObject, String user_name, String user_pwd) throws JSONException {
		// Keeps a most-recent-first account list under "userlist" and copies the login response
		// fields into preferences in one commit.
		List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		String stringlist = sharedPreferences.getString("userlist", null);
		if (stringlist!=null) {
			list = Tool.String2AccountList(stringlist);
		}
		
		//更新用户名
		HashMap<String, String> map = new HashMap<String ,String>();
		map.put("username", user_name);
		map.put("userpass", user_pwd);
		if (list.size()>0) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> map1 = list.get(i);
				if (user_name.equals(map1.get("username"))) {
					list.remove(i);
				}
			}
		}
		if (list.size()>10) {
			for (int i = 10; i < list.size(); i++) {
				list.remove(i);
			}
		}
		// The account just used goes to index 0, so it is listed first.
		list.add(0, map);
		//保存下
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("name", user_name);
		editor.putString("password", user_pwd);
		// getInt and getString throw JSONException when a key is missing, which aborts before
		// commit so nothing is saved. The opt calls below fall back to defaults instead, with
		// identify_status falling back to 2.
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
		editor.putString("userlist", Tool.AccountList2String(list));
		// commit writes synchronously, so the stored values are in place before the static login
		// flags below are set and before checkToBind reads is_pay_user.
		editor.commit();
		UnionWan3456.isLogin = true;
		// 初始化强制非强制绑定变量
		UnionWan3456.cp_bind_phone_switch = dataObject.optInt("cp_bind_phone_switch");
		// 实名认证功能判断
		UnionWan3456.cp_identify_switch = dataObject.optInt("cp_identify_switch");
	}
	/**
	 * Closes the dialog first. The paying-user check reads is_pay_user from preferences, so
	 * savaData must run before this. A paying user whose response has an empty phone goes to
	 * BindPhoneDialog in its login-callback mode. Otherwise the listener, if set, gets the user
	 * id, timestamp, sign and stored identify_status, which is 0 if never saved.
	 */
	public void checkToBind(int type) throws JSONException{
		cancel();
		sharedPreferences = mContext.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
		String sign = dataObject.getString("sign");
		if (sharedPreferences.getInt("is_pay_user", 0) == 1 && dataObject.getString("phone").equals("")) {
			BindPhoneDialog bindPhone = new BindPhoneDialog(mContext,null);
			bindPhone.setType(BindPhoneDialog.LOGIN_CALLBACK_TYPE);
		} else {
			if (UnionWan3456.userListener != null) {
				int identifyStatus = sharedPreferences.getInt("identify_status", 0);
				LogUtils.d("实名认证状态值------->" + identifyStatus);
				UnionWan3456.userListener.onLoginSuccess(dataObject.getInt("userid"), dataObject.getInt("tstamp"), sign, identifyStatus);
				//浮点窗
				InterTool.getInstance(mContext).getFloatParams(mContext);			
				int show_msg_modal = dataObject.optInt("show_msg_modal", 0);
				if (show_msg_modal == 1) {
					showNoticeDialog();
				}				
				
				
			}
		}
	}
	
	
	public void showNoticeDialog(){
		// Builds the notice dialog with a cancel callback that does nothing.
		NoticeDialog noticeDialog = new NoticeDialog(mContext);
		noticeDialog.setDialogCancelCallback(new BindPhoneActivity.DialogCancelCallback() {
			
			@Override
			public void dialogCancel() {
			}
		});
	}
	

	public void setData(JSONObject data) {
		dataObject = data;
	}

	/**
	 * Stores a flag that getIgnore reads back; nothing else in this class uses it.
	 */
	public void setIgnore(boolean ignore){
		isIgnore=ignore;
	}
	public boolean getIgnore(){
		return isIgnore;
	}

}
