/*
 * Drives an account registration screen that begins by asking the server for a generated username
 * and password. initView wires the widgets and calls fastRegister at once; the reply reaches
 * fastRegistCallback through FastRegistCallback. On success the decrypted credentials fill both
 * fields, and the one-click button is hidden while the register button is shown. Pressing register
 * copies the fields into user_name and user_pwd, validates them and checks the weekly limit before
 * RegistCallback submits them. registCallback then saves a screenshot of the login dialog named
 * after the user.
 */
package com.obteria.sdk.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.impl.FastRegistCallback;
import com.obteria.sdk.impl.RegistCallback;
import com.obteria.sdk.present.RegistListener;
import com.obteria.sdk.tools.AESHelper;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.LoginCheckVild;
import com.obteria.sdk.tools.ScreenUtils;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.tools.Tool;
import com.obteria.sdk.tools.UnionDesTool;
import com.obteria.sdk.view.LoginDialog;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义注册界面
 * 
 */
public class RegisterView implements View.OnClickListener, RegistListener, TextWatcher, TextView.OnEditorActionListener {
	private Context mContext;
	private EditText edit_re_name, edit_re_pwd;
	private Button regist_btn, regist_fast_btn;
	private TextView goback;
	/**
	 * Server-generated name and decrypted password from the last successful one-click reply.
	 */
	private String fe_pass, fe_name;
	private ImageButton read_btn, name_clear, pass_clear;
	private boolean has_read = true;
	private TextView to_service_txt;
	/**
	 * Snapshot of the inputs taken on the confirm click; registCallback names the saved screenshot
	 * after user_name.
	 */
	private String user_name, user_pwd;
	private LoginDialog mLoginDialog;
	private String week;
	private int registTime;
	/**
	 * Assigned by fastRegister; fastRegistCallback cancels it without a null check, so that reply
	 * must follow a fastRegister call.
	 */
	private Dialog dialog;
	private SharedPreferences sharedPreferences;

	public RegisterView(Context context, LoginDialog loginDialog) {
		mContext = context;
		mLoginDialog = loginDialog;
		sharedPreferences = context.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
	}

	public View initView() {
		View view = LayoutInflater.from(mContext).inflate(Helper.getLayoutId(mContext, "wan3456_view_regist"), null, false);
		ImageView imageView_logo = (ImageView) view.findViewById(Helper.getResId(mContext, "wan3456_regist_logoview"));
		TextView textView_logo = (TextView) view.findViewById(Helper.getResId(mContext, "wan3456_regist_logotext"));
		to_service_txt = (TextView) view.findViewById(Helper.getResId(mContext, "wan3456_regist_agreement_btn"));
		if (UnionWan3456.isHide) {
			imageView_logo.setVisibility(View.GONE);
			to_service_txt.setText("游戏服务协议");
			textView_logo.setVisibility(View.VISIBLE);
		} else {
			imageView_logo.setVisibility(View.VISIBLE);
			textView_logo.setVisibility(View.GONE);
		}
		edit_re_name = (EditText) view.findViewById(Helper.getResId(mContext, "wan3456_regist_account"));
		edit_re_name.setOnEditorActionListener(this);
		edit_re_pwd = (EditText) view.findViewById(Helper.getResId(mContext, "wan3456_regist_pass"));// 密码框
		regist_btn = (Button) view.findViewById(Helper.getResId(mContext, "wan3456_regist_confirm"));
		read_btn = (ImageButton) view.findViewById(Helper.getResId(mContext, "wan3456_regist_agreement_check"));// 已阅读协议
		regist_fast_btn = (Button) view.findViewById(Helper.getResId(mContext, "wan3456_regist_fast"));// 点击快速注册
		name_clear = (ImageButton) view.findViewById(Helper.getResId(mContext, "wan3456_regist_account_clear"));
		pass_clear = (ImageButton) view.findViewById(Helper.getResId(mContext, "wan3456_regist_pass_clear"));
		

		// 返回登陆
		goback = (TextView) view.findViewById(Helper.getResId(mContext, "wan3456_goback_login"));
		// 监听
		read_btn.setOnClickListener(this);
		name_clear.setOnClickListener(this);
		pass_clear.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		to_service_txt.setOnClickListener(this);
		regist_fast_btn.setOnClickListener(this);
		to_service_txt.setClickable(true);// 设置允许点击
		goback.setOnClickListener(this);
		edit_re_name.addTextChangedListener(this);
		edit_re_pwd.addTextChangedListener(this);
		// Requests generated credentials as soon as the view is built, which also assigns dialog
		// before any reply can arrive.
		fastRegister();// 自动获取信息
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(mContext, "wan3456_regist_agreement_check")) {
			doAgreet(v);
			// 清空输入框
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_regist_account_clear")) {
			edit_re_name.setText("");
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_regist_pass_clear")) {
			edit_re_pwd.setText("");
			// 注册
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_regist_confirm")) {
			// The values validated in register are those in the fields at the moment of the click.
			user_name = edit_re_name.getText().toString();
			user_pwd = edit_re_pwd.getText().toString();
			register();
			// 查看游戏服务协议
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_regist_agreement_btn")) {
			Helper.createServiceDialog(mContext, sharedPreferences);
			// 一键注册
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_regist_fast")) {
			fastRegister();
			// 返回登录按钮
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_goback_login")) {
			// Clearing both fields before leaving keeps generated credentials out of the inputs.
			edit_re_name.setText("");
			edit_re_pwd.setText("");
			mLoginDialog.initLoginView();
		}

	}

	// 阅读协议
	@SuppressLint("NewApi")
	private void doAgreet(View v) {
		// Flips has_read and swaps the checkbox drawable; View.setBackground needs API level 16,
		// hence the NewApi suppression.
		if (!has_read) {
			has_read = true;
			read_btn.setBackground(mContext.getResources().getDrawable(Helper.getResDraw(mContext, "wan3456_re_checked")));
		} else {
			has_read = false;
			read_btn.setBackground(mContext.getResources().getDrawable(Helper.getResDraw(mContext, "wan3456_re_check")));
		}
	}

	/**
	 * 正常注册
	 */
	protected void register() {
		// Only the first failing check is reported; the toast texts give 3-18 letters, digits or
		// underscores for names and 6-20 letters or digits for passwords.
		if (!LoginCheckVild.checkValid(user_name, 12)) {
			ToastTool.showToast(mContext, "用户名格式错误,正确格式:3-18位字母数字或下划线！", 2000);
		} else if (!LoginCheckVild.checkValid(user_pwd, 13)) {
			ToastTool.showToast(mContext, "密码格式错误,正确格式：6-20位字母数字！", 2000);
		} else if (!has_read) {
			ToastTool.showToast(mContext, "是否同意游戏协议？", 2000);
		} else {
			Calendar ca = Calendar.getInstance();
			ca.setTime(new Date());
			// The week key selects a stored count, and both it and Tool.getRegisterNum for that
			// week must be below 10, so a stored count of 10 blocks the request.
			week = Tool.getRegisterWeek(ca);
			registTime = sharedPreferences.getInt(week, 0);
			if (registTime < 10 && Tool.getRegisterNum(mContext, week) < 10) {
				RegistCallback registCallback = new RegistCallback(this, mLoginDialog);
				// Submits user_name and user_pwd through RegistCallback with this view as its
				// listener.
				registCallback.fastRegister(mContext, user_name, user_pwd);
			} else {
				ToastTool.showToast(mContext, "注册达到上限", 2500);
			}

		}
	}

	/**
	 * 一键注册
	 */
	private void fastRegister() {
		try {
			dialog = Helper.loadingDialog(mContext, "正在获取数据...");
			MyJSONObject js = new MyJSONObject();
			// Only the channel id is sent; the signature covers that JSON text and goes in the
			// query string.
			js.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(mContext, "channelAdId")));
			String sign = UnionDesTool.getSign(mContext, js.toString(), sharedPreferences);
			HttpUtils_2.getInstance().doPost(-1, "https://api.gamesdk.example/v3/user/quickreg?sign=" + sign, js, new FastRegistCallback(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// One watcher serves both fields, so each change re-checks both lengths; INVISIBLE hides a
		// clear button while keeping its space in the layout.
		if (edit_re_name.getText().length() > 0) {
			name_clear.setVisibility(View.VISIBLE);
		}
		if (edit_re_name.getText().length() == 0) {
			name_clear.setVisibility(View.INVISIBLE);
		}

		if (edit_re_pwd.getText().length() > 0) {
			pass_clear.setVisibility(View.VISIBLE);
		}
		if (edit_re_pwd.getText().length() == 0) {
			pass_clear.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void fastRegistCallback(String reponse) {
		// Dismissing the dialog first means every outcome below, including a null reply, leaves no
		// loading dialog on screen.
		dialog.cancel();
		if (reponse != null) {
			LogUtils.i(35, "一键注册back>>>>>>>>>>" + reponse);
			JSONObject jobj;
			try {
				jobj = new JSONObject(reponse);
				int errno = jobj.getInt("errno");
				String msg = jobj.getString("msg");
				if (errno == 1) {
					JSONObject jo = jobj.getJSONObject("data");
					fe_name = jo.getString("username");
					String mi_pwd = jo.getString("password");
					// The password arrives encrypted and is decrypted with AESHelper before
					// display; an exception other than JSONException, such as one from decryption,
					// lands in the second catch and shows error 2.
					fe_pass = AESHelper.decrypt(mi_pwd, mContext, sharedPreferences);
					edit_re_name.setText(fe_name);
					edit_re_pwd.setText(fe_pass);
					// With credentials filled in, the one-click button is hidden and the register
					// button shown, so submitting goes through register.
					regist_fast_btn.setVisibility(View.GONE);// 隐藏一键注册
					regist_btn.setVisibility(View.VISIBLE);// 显示注册按钮
				} else {
					ToastTool.showToast(mContext, msg, 2000);
				}
			} catch (JSONException e) {
				ToastTool.showToast(mContext, "服务器数据错误1！", 2000);
				e.printStackTrace();
			} catch (Exception e) {
				ToastTool.showToast(mContext, "服务器数据错误2！", 2000);
				e.printStackTrace();
			}
		} else {
			ToastTool.showToast(mContext, "网络异常,请稍后再试！", 2000);

		}
	}

	@Override
	public void registCallback(String reponse) {
		// For a user named abc the screenshot is saved as abc.png; the name comes from the confirm
		// click, not from fe_name.
		Bitmap bitmap = ScreenUtils.screenShot(mLoginDialog);
		Tool.savePic(mContext, bitmap, user_name + ".png");
		ToastTool.showToast(mContext, "注册账号已保存在相册", 2000);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true for an Enter key event marks it handled; other actions keep their default
		// handling.
		return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
	}

	@Override
	public void registFail() {
		// Cancels the loading dialog only if one is showing, then reports a network error.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		ToastTool.showToast(mContext, "网络连接异常", 2000);
	}
}
