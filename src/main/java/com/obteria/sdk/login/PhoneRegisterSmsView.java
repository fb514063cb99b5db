/*
 * Runs a phone-number registration screen inside a login dialog: it inflates the layout, wires
 * clicks, checks the input, then posts a signed pre-registration request. A successful
 * pre-registration reply gets the typed password added and is handed to the dialog's SMS-message
 * view. The registration callback records a per-week registration count, then either saves the
 * account or opens the identity-verification view, depending on a server flag. A separate request
 * asks for an SMS code and starts a 60-second countdown on the code button, driven by a Timer and
 * a Handler. The preferences file, the phone and password captured at submit, the week key and
 * count, and the current loading dialog are shared between the request methods and their
 * callbacks.
 */
package com.obteria.sdk.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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
import com.obteria.sdk.present.RegistListener;
import com.obteria.sdk.tools.ApkInfo;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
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
 * One object acts as the click, editor, text-watcher, registration-callback and HTTP listener for
 * the screen, so every callback reads and writes the same fields.
 */
public class PhoneRegisterSmsView implements TextView.OnEditorActionListener,View.OnClickListener,TextWatcher,RegistListener,HttpUtils_2.HttpSingleListener{
	private Context mContext;
	private LoginDialog mLoginDialog;
	private EditText edit_re_name;
	private EditText edit_re_pwd;
	private EditText edit_re_pwd_again;
	private EditText edit_re_code;
	private Button regist_btn;
	private Button code_btn;
	private ImageButton read_btn;
	private Button goback;
	private TextView to_service_txt;
	/**
	 * Starts true, so the agreement counts as accepted until the user taps the check button to
	 * clear it.
	 */
	private boolean has_read=true;
	private ImageButton name_clear;
	private ImageButton pass_clear;
	/**
	 * Captured in register so the later callbacks use the values that were submitted, not whatever
	 * the fields hold by then.
	 */
	private String phone;
	private String user_pwd;
	/**
	 * Replaced by each request method; the callbacks cancel whichever loading dialog was created
	 * last.
	 */
	private Dialog dialog;
	public Timer timer;
	
	private TimerTask task;
	/**
	 * Seconds left on the code countdown; the timer thread decrements it and the handler resets it
	 * to 60 when it reaches zero.
	 */
	protected int count=60;	
	private SharedPreferences sharedPreferences;
	/**
	 * Key and count read in register and kept until registCallback writes the incremented count
	 * back under the same key.
	 */
	private String week;
	private int registTime;
	/**
	 * The Handler is created with no looper argument, so it posts to the looper of the thread that
	 * builds this object; that lets timer ticks touch the button from that thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				code_btn.setEnabled(false);
				String mes="可重取("+String.valueOf(count)+")";
				code_btn.setText(mes);
				// The tick that makes count 0 still shows it briefly, then stops the timer and
				// restores the button. Example: the first tick runs at once and shows 59, and the
				// 60th tick shows 0, then resets.
				if (count<=0) {
					timer.cancel();
					task.cancel();					
					count=60;
					code_btn.setEnabled(true);
					code_btn.setText("获取验证码");
				}
			break;
			default:
				break;
		}
	}
	};
	public PhoneRegisterSmsView(Context context,LoginDialog loginDialog){
		this.mContext=context;
		this.mLoginDialog=loginDialog;
		// The same private preferences file supplies the device identifiers, the register type and
		// the per-week registration counts used below.
		sharedPreferences=mContext.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
	}
	public View initView(){
		View contentView=LayoutInflater.from(mContext).inflate(Helper.getLayoutId(mContext, "wan3456_view_phonesms_regist"), null, false);
		ImageView imageView_logo=(ImageView) contentView.findViewById(Helper.getResId(mContext, "wan3456_regist_logoview"));
		TextView textView_logo=(TextView)contentView.findViewById(Helper.getResId(mContext, "wan3456_regist_logotext"));
		to_service_txt=(TextView) contentView.findViewById(Helper.getResId(mContext, "wan3456_regist_agreement_btn"));
		// In hidden-branding mode the logo image is swapped for the text logo and the agreement
		// link gets a generic label.
		if(UnionWan3456.isHide){
			imageView_logo.setVisibility(View.GONE);
			to_service_txt.setText("游戏服务协议");
			textView_logo.setVisibility(View.VISIBLE);
		}else{
			imageView_logo.setVisibility(View.VISIBLE);
			textView_logo.setVisibility(View.GONE);
		}
		edit_re_name=(EditText) contentView.findViewById(Helper.getResId(mContext, "wan3456_regist_phone"));
		edit_re_name.setOnEditorActionListener(this);
		edit_re_pwd=(EditText)contentView.findViewById(Helper.getResId(mContext, "wan3456_regist_pass"));
		edit_re_pwd_again=(EditText)contentView.findViewById(Helper.getResId(mContext, "wan3456_regist_pass_again"));
		regist_btn=(Button)contentView.findViewById(Helper.getResId(mContext, "wan3456_regist_confirm"));
		read_btn=(ImageButton) contentView.findViewById(Helper.getResId(mContext, "wan3456_regist_agreement_check"));
		goback=(Button) contentView.findViewById(Helper.getResId(mContext, "wan3456_regist_back"));
		name_clear=(ImageButton) contentView.findViewById(Helper.getResId(mContext, "wan3456_regist_account_clear"));
		pass_clear=(ImageButton) contentView.findViewById(Helper.getResId(mContext, "wan3456_regist_pass_clear"));
		read_btn.setOnClickListener(this);
		name_clear.setOnClickListener(this);
		pass_clear.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		to_service_txt.setOnClickListener(this);
		to_service_txt.setClickable(true);
		goback.setOnClickListener(this);
		edit_re_name.addTextChangedListener(this);
		edit_re_pwd.addTextChangedListener(this);
		return contentView;
	}
	/**
	 * Only a real Enter key event is consumed; IME actions, which arrive with a null event, return
	 * false and keep their default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// consume the enter key
		return event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER;
	}
	@Override
	public void onClick(View v) {
		// Resource ids are looked up by name from the host app at each click, because the layout
		// is resolved through Helper rather than generated constants.
		if (v.getId()==Helper.getResId(mContext, "wan3456_regist_agreement_check")) {
			doAgreet(v);
		}else if (v.getId()==Helper.getResId(mContext, "wan3456_regist_account_clear")) {
			edit_re_name.setText("");
		}else if (v.getId()==Helper.getResId(mContext, "wan3456_regist_pass_clear")) {
			edit_re_pwd.setText("");
		}else if (v.getId()==Helper.getResId(mContext, "wan3456_regist_confirm")) {
			register();
		}else if (v.getId()==Helper.getResId(mContext, "wan3456_regist_agreement_btn")) {
			Helper.createServiceDialog(mContext,sharedPreferences);
		}else if (v.getId()==Helper.getResId(mContext, "wan3456_regist_back")) {
			mLoginDialog.initLoginView();
		}
	
	}
	/**
	 * Context.getDrawable needs API 21; the annotation only silences the lint warning for older
	 * targets.
	 */
	@SuppressLint("NewApi")
	private void doAgreet(View v) {
		if (has_read==false) {
			has_read=true;
			read_btn.setBackground(mContext.getDrawable(Helper.getResDraw(mContext, "wan3456_re_checked")));
		} else {
			has_read=false;
			read_btn.setBackground(mContext.getDrawable(Helper.getResDraw(mContext, "wan3456_re_check")));
		}
		
	}
	private void getSmsCode() {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,			
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	private void doGetCode() {
		// The countdown starts only after the server confirms the send, so a bad number or a
		// failed request leaves the button usable.
		if (!LoginCheckVild.isMobileNO(edit_re_name.getText().toString())) {
			ToastTool.showToast(mContext, "手机号格式错误,正确格式:11位手机号！", 2000);
		}else {
			try {
				dialog=Helper.loadingDialog(mContext, "正在获取验证码...");
				MyJSONObject js=new MyJSONObject();
				// Each identifier prefers the stored value; the fallback call is still evaluated
				// first, because Java evaluates arguments before getString or getInt runs.
				js.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(mContext, "channelAdId")));
				js.put("random_id", sharedPreferences.getString("random_id", ApkInfo.getRandomId(mContext, sharedPreferences)));
				js.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(mContext)));
				js.put("mac", sharedPreferences.getString("mac", ApkInfo.getMac(mContext)));
				js.put("type", 4);
				js.put("phone", edit_re_name.getText().toString());
				// The signature is computed over the exact JSON string that is posted, so the
				// payload must not change after this call.
				String sign = UnionDesTool.getSign(mContext, js.toString(), sharedPreferences);
				HttpUtils_2.getInstance().doPost(-1, "https://apix.gamesdk.example/v3/user/smsregister?sign="+sign, js, new RegistGetCode());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	protected void register() {
		phone=edit_re_name.getText().toString();
		user_pwd=edit_re_pwd.getText().toString();
		String user_pwd_again=edit_re_pwd_again.getText().toString();
		// Checks run in order (phone, password rule, match, agreement), and only the first failing
		// one is shown.
		if (!LoginCheckVild.isMobileNO(phone)) {
			ToastTool.showToast(mContext, "手机号格式错误,正确格式:11位数字", 2000);
		}else if (!LoginCheckVild.checkValid(user_pwd,13)) {
			ToastTool.showToast(mContext, "密码格式错误,正确格式：6-20位字母数字！", 2000);
		}else if (!user_pwd.equals(user_pwd_again)) {
			ToastTool.showToast(mContext, "两次密码不一致", 2000);
		}else if (!has_read) {
			ToastTool.showToast(mContext, "是否同意游戏协议？", 2000);
		}else {
			Calendar ca=Calendar.getInstance();
			ca.setTime(new Date());
			// registrations are counted per year and week
			week=Tool.getRegisterWeek(ca);
			registTime=sharedPreferences.getInt(week, 0);
			// Both the local per-week count and the count kept by Tool must be below 10. Example:
			// with 9 recorded this week the request is sent, and after it succeeds 10 is stored,
			// so the next attempt shows the limit toast.
			if (registTime<10&&Tool.getRegisterNum(mContext, week)<10) {
				try {
					dialog=Helper.loadingDialog(mContext, "正在注册...");
					MyJSONObject js=new MyJSONObject();
					js.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(mContext, "channelAdId")));
					js.put("random_id", sharedPreferences.getString("random_id", ApkInfo.getRandomId(mContext, sharedPreferences)));
					js.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(mContext)));
					js.put("mac", sharedPreferences.getString("mac", ApkInfo.getMac(mContext)));
					js.put("username", phone);
					js.put("sdk_version", "4.1.1");
					js.put("register_type", sharedPreferences.getInt("register_type", 3));
					String sign = UnionDesTool.getSign(mContext, js.toString(), sharedPreferences);
					// This object is the listener, so the reply arrives in onSuccess or onFailed
					// below, not in registCallback.
					HttpUtils_2.getInstance().doPost(-1, "https://apix.gamesdk.example/v3/user/preregister?sign="+sign, js, this);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				ToastTool.showToast(mContext, "注册达到上限", 2500);
			}
		}
		
	}
	@Override
	public void fastRegistCallback(String reponse) {	
	}
	@Override
	public void registCallback(String reponse) {
		// Dismisses the loading dialog before any outcome, including an empty reply.
		dialog.cancel();
		if(TextUtils.isEmpty(reponse)){
			ToastTool.showToast(mContext, "网络异常,请稍后再试！", 2500);	
		}else{
			LogUtils.i(35, "注册并登录------"+reponse);
			try {
				JSONObject jobj=new JSONObject(reponse);
				String msg=jobj.getString("msg");
				int errno=jobj.getInt("errno");
				// The weekly count is persisted only on success (errno 1), so failed attempts do
				// not use up the limit.
				if (errno==1) {
					SharedPreferences.Editor editor=sharedPreferences.edit();
					editor.putInt(week, ++registTime);					
					editor.commit();
					Tool.setRegisterNum(mContext, week);
					JSONObject dataObject=jobj.getJSONObject("data");
					// A missing identify_ask is treated as 1. With 1 the account is saved and the
					// binding check gets identify_status; with 2 or any other value the
					// verification view opens, with ignore set true only for 2.
					int fcmStatus = dataObject.optInt("identify_ask", 1);
					mLoginDialog.setData(dataObject);
					// Stored on the dialog so that whichever branch follows can save or reuse the
					// credentials.
					mLoginDialog.user_name=phone;
					mLoginDialog.user_pwd=user_pwd;
					if (fcmStatus==1) {
						mLoginDialog.savaData();
						mLoginDialog.checkToBind(dataObject.getInt("identify_status"));
					}else if (fcmStatus==2) {							
						mLoginDialog.setIgnore(true);
						mLoginDialog.initCerView();
					}else {
						mLoginDialog.setIgnore(false);
						mLoginDialog.initCerView();
					}
				}else{
					ToastTool.showToast(mContext, msg, 2500);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastTool.showToast(mContext, "服务器数据错误!", 2000);
			}
		}
	}
	@Override
	public void registFail() {
		if (dialog!=null&&dialog.isShowing()) {
			dialog.cancel();
		}
		ToastTool.showToast(mContext, "网络连接异常", 2000);		
	}
	/**
	 * Separate listener for the SMS-code request, so its replies do not reach the pre-registration
	 * handling in onSuccess.
	 */
	private class RegistGetCode implements HttpUtils_2.HttpSingleListener{
		@Override
		public void onFailed(int type) {
			if (dialog!=null&&dialog.isShowing()) {				
				dialog.cancel();
					
			}	
		}
		@Override
		public void onSuccess(String response) {
			// Every branch cancels the dialog itself, because only the errno 1 path also starts
			// the countdown.
			if (response!=null) {
				try {
					JSONObject jo=new JSONObject(response);
					if (jo.getInt("errno")==1) {	
						dialog.cancel();
						startTask();
						ToastTool.showToast(mContext, "验证码已经发送至手机", 2000);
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
				ToastTool.showToast(mContext, "网络连接出错!", 2000);
			}			
		}
	}
	/**
	 * Builds a fresh Timer and task on each call; ticks run on the timer thread every 1000 ms
	 * starting at once, and only post messages so the UI work happens in the handler.
	 */
	private void startTask(){
		timer=new Timer();
		task=new TimerTask(){
			@Override
			public void run() {
				count--;
				Message message=new Message();
				message.what=1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 0, 1000);		
	}
	@Override
	public void onFailed(int type) {
		dialog.cancel();
		LogUtils.i(35, "获取短信码失败"+type);
	}
	@Override
	public void onSuccess(String response) {
		// Reply to the pre-registration request sent in register.
		dialog.cancel();
		if(TextUtils.isEmpty(response)){
			ToastTool.showToast(mContext, "网络异常,请稍后再试！", 2500);	
		}else{
			LogUtils.i(35, "获取短信码------"+response);
			try {
				JSONObject json=new JSONObject(response);
				int errno=json.getInt("errno");
				if (errno==1) {
					JSONObject jsonObject=json.getJSONObject("data");
					// The password is added to the server's data so the SMS-message view can
					// finish the registration with it.
					jsonObject.put("password", user_pwd);
					mLoginDialog.initSendMessageView(jsonObject);
				}else {
					String msg=json.getString("msg");
					ToastTool.showToast(mContext, msg, 2500);	
				}				
								
			} catch (JSONException e) {
				dialog.cancel();
				ToastTool.showToast(mContext, "服务器数据错误!", 2000);
			}
		}
	}
}
