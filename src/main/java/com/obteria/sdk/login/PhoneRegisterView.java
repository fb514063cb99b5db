/*
 * Drives a phone-number registration screen whose buttons all route through onClick, which
 * dispatches by resource id. Requesting a code validates the number, then posts a signed JSON
 * request. RegistGetCode handles the reply and starts a 60-second countdown on success. Timer
 * ticks decrement the shared count and post a message to handler, which updates code_btn and
 * resets everything at zero. Submitting validates the inputs and the weekly limit, then hands the
 * data to RegistCallback, which reports failures back through registFail.
 */
package com.obteria.sdk.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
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
import com.obteria.sdk.impl.RegistCallback;
import com.obteria.sdk.present.RegistListener;
import com.obteria.sdk.tools.ApkInfo;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LoginCheckVild;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.tools.Tool;
import com.obteria.sdk.tools.UnionDesTool;
import com.obteria.sdk.view.LoginDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义手机注册界面
 * 
 */
public class PhoneRegisterView implements TextView.OnEditorActionListener, View.OnClickListener, TextWatcher, RegistListener {
	private Context mContext;
	private EditText edit_re_name, edit_re_pwd, edit_re_code;
	private Button regist_btn, goback, code_btn;
	private ImageButton read_btn, name_clear, pass_clear;
	/**
	 * Starts true, so the agreement counts as accepted until the user taps the checkbox; register
	 * refuses to proceed while it is false.
	 */
	private boolean has_read = true;
	private TextView to_service_txt;
	private String user_pwd;
	private LoginDialog mLoginDialog;
	private String week;
	private int registTime;
	private SharedPreferences sharedPreferences;
	private Dialog dialog;
	protected int count = 60;// 记录验证码多久再请求
	private String phone;
	private TimerTask task;
	public Timer timer;


	/**
	 * The "yssdk_info" preferences supply the stored device and channel values, the signing input
	 * and the per-week registration count.
	 */
	public PhoneRegisterView(Context context, LoginDialog loginDialog) {
		super();
		mContext = context;
		mLoginDialog = loginDialog;
		sharedPreferences = context.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
	}

	/**
	 * Must run before any click or text callback, since it assigns every widget field those
	 * callbacks use; with UnionWan3456.isHide set, a text logo replaces the image logo and the
	 * agreement link is relabelled.
	 */
	public View initView() {
		View view = LayoutInflater.from(mContext).inflate(Helper.getLayoutId(mContext, "wan3456_view_phoneregist"), null, false);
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
		edit_re_name = (EditText) view.findViewById(Helper.getResId(mContext, "wan3456_regist_phone"));
		edit_re_name.setOnEditorActionListener(this);
		edit_re_pwd = (EditText) view.findViewById(Helper.getResId(mContext, "wan3456_regist_pass"));// 密码框
		edit_re_code = (EditText) view.findViewById(Helper.getResId(mContext, "wan3456_regist_code"));// 验证码框
		regist_btn = (Button) view.findViewById(Helper.getResId(mContext, "wan3456_regist_confirm"));
		code_btn = (Button) view.findViewById(Helper.getResId(mContext, "wan3456_regist_getcode"));
		read_btn = (ImageButton) view.findViewById(Helper.getResId(mContext, "wan3456_regist_agreement_check"));// 已阅读协议
		// 返回登陆
		goback = (Button) view.findViewById(Helper.getResId(mContext, "wan3456_regist_back"));
		name_clear = (ImageButton) view.findViewById(Helper.getResId(mContext, "wan3456_regist_account_clear"));
		pass_clear = (ImageButton) view.findViewById(Helper.getResId(mContext, "wan3456_regist_pass_clear"));
		// 监听
		read_btn.setOnClickListener(this);
		name_clear.setOnClickListener(this);
		pass_clear.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		code_btn.setOnClickListener(this);
		to_service_txt.setOnClickListener(this);
		to_service_txt.setClickable(true);// 设置允许点击
		goback.setOnClickListener(this);
		edit_re_name.addTextChangedListener(this);
		edit_re_pwd.addTextChangedListener(this);
		return view;
	}

	/**
	 * Returning true for an Enter key event marks it handled, so Enter in the phone field does
	 * nothing further; other actions keep their default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
	}

	/**
	 * The clicked view's id is compared with ids looked up by name at runtime; the first match
	 * decides the action and unmatched views are ignored.
	 */
	@Override
	public void onClick(View v) {
		// 已阅读协议
		if (v.getId() == Helper.getResId(mContext, "wan3456_regist_agreement_check")) {
			doAgreet(v);
			// 清空输入框
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_regist_account_clear")) {
			edit_re_name.setText("");
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_regist_pass_clear")) {
			edit_re_pwd.setText("");
			// 注册
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_regist_confirm")) {
			register();
			// 获取验证码
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_regist_getcode")) {
			doGetCode();
			// 查看游戏服务协议
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_regist_agreement_btn")) {
			Helper.createServiceDialog(mContext, sharedPreferences);
			// 返回登录按钮
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_regist_back")) {
			mLoginDialog.initLoginView();
		}

	}

	// 阅读协议
	@SuppressLint("NewApi")
	private void doAgreet(View v) {
		// Flips has_read and swaps the checkbox drawable to match; Context.getDrawable needs API
		// level 21, hence the NewApi suppression.
		if (!has_read) {
			has_read = true;
			read_btn.setBackground(mContext.getDrawable(Helper.getResDraw(mContext, "wan3456_re_checked")));
		} else {
			has_read = false;
			read_btn.setBackground(mContext.getDrawable(Helper.getResDraw(mContext, "wan3456_re_check")));
		}
	}

	/**
	 * 获取手机验证码
	 */
	private void doGetCode() {
		// A number that fails the mobile-format check stops here, before any loading dialog or
		// network call.
		if (!LoginCheckVild.isMobileNO(edit_re_name.getText().toString())) {
			ToastTool.showToast(mContext, "手机号格式错误,正确格式:11位手机号！", 2000);
		} else {
			try {
				dialog = Helper.loadingDialog(mContext, "正在获取验证码...");
				MyJSONObject js = new MyJSONObject();
				// Java evaluates each default argument before the lookup, so the device and config
				// getters run even when a stored value exists.
				js.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(mContext, "channelAdId")));
				js.put("random_id", sharedPreferences.getString("random_id", ApkInfo.getRandomId(mContext, sharedPreferences)));
				js.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(mContext)));
				js.put("mac", sharedPreferences.getString("mac", ApkInfo.getMac(mContext)));
				js.put("type", 4);
				js.put("phone", edit_re_name.getText().toString());
				// The signature covers this exact JSON text and travels in the query string while
				// the same JSON is the body, so js must not change after this point.
				String sign = UnionDesTool.getSign(mContext, js.toString(), sharedPreferences);
				HttpUtils_2.getInstance().doPost(-1, "https://api.gamesdk.example/v3/user/smsregister?sign=" + sign, js, new RegistGetCode());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 手机号注册提交
	 */
	protected void register() {
		phone = edit_re_name.getText().toString();// 手机号
		String pwd = edit_re_pwd.getText().toString();// 密码
		user_pwd = pwd;
		String code = edit_re_code.getText().toString();// 验证码
		// Checks run in a fixed order and only the first failure is shown; a valid phone with a
		// 3-character password gets only the password toast, whose text gives 6-20 characters.
		if (!LoginCheckVild.isMobileNO(phone)) {
			ToastTool.showToast(mContext, "手机号格式错误,正确格式:11位数字", 2000);
		} else if (!LoginCheckVild.checkValid(pwd, 13)) {
			ToastTool.showToast(mContext, "密码格式错误,正确格式：6-20位字母数字！", 2000);
		} else if (!LoginCheckVild.isCheckNO(code)) {
			ToastTool.showToast(mContext, "验证码格式错误！", 2000);
		} else if (!has_read) {
			ToastTool.showToast(mContext, "是否同意游戏协议？", 2000);
		} else {
			Calendar ca = Calendar.getInstance();
			ca.setTime(new Date());
			// The week key selects a stored count, and that count and Tool.getRegisterNum for the
			// same week must both be below 10: stored 9 with 3 proceeds, stored 10 shows the limit
			// toast.
			week = Tool.getRegisterWeek(ca);
			registTime = sharedPreferences.getInt(week, 0);
			if (registTime < 10 && Tool.getRegisterNum(mContext, week) < 10) {
				// This view is passed to RegistCallback as its listener, so a failed request comes
				// back to registFail.
				RegistCallback registCallback = new RegistCallback(this, mLoginDialog);
				registCallback.phoneRegister(mContext, phone, pwd, code);
			} else {
				ToastTool.showToast(mContext, "注册达到上限", 2500);
			}

		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void fastRegistCallback(String reponse) {
	}

	@Override
	public void registCallback(String reponse) {
	}

	@Override
	public void registFail() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		ToastTool.showToast(mContext, "网络连接异常", 2000);
	}

	/**
	 * Every branch dismisses the loading dialog; only errno 1 starts the countdown, any other
	 * errno shows the server's msg, and unparsable JSON or a missing errno shows a server-data
	 * error.
	 */
	private class RegistGetCode implements HttpUtils_2.HttpSingleListener {

		@Override
		public void onFailed(int reqtag) {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		}

		@Override
		public void onSuccess(String reponse) {
			if (reponse != null) {
				JSONObject jo;
				try {
					jo = new JSONObject(reponse);
					if (jo.getInt("errno") == 1) {
						dialog.cancel();
						startTask();
						ToastTool.showToast(mContext, "验证码已经发送至手机", 2000);
					} else {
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

	}

	/**
	 * 开始定时事件
	 */
	private void startTask() {
		// Delay 0 and period 1000 ms make the first tick immediate, so count drops from 60 to 59
		// at once; the task runs on the Timer thread and touches widgets only through handler.
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				count--;
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 0, 1000);
	}

	/**
	 * 定时间处理
	 */
	private Handler handler = new Handler() {
		// Built with the no-argument constructor, so messages run on the looper of the thread that
		// created this view.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Each tick disables the button and shows the remaining seconds; on the 60th tick
				// count hits 0, timer and task are cancelled, count returns to 60 and the button
				// is re-enabled for the next startTask.
				code_btn.setEnabled(false);
				String mes = "可重取(" + String.valueOf(count) + ")";
				code_btn.setText(mes);
				if (count <= 0) {
					timer.cancel();
					task.cancel();
					count = 60;
					code_btn.setEnabled(true);
					code_btn.setText("获取验证码");
				}
				break;
			}
		}
	};
}
