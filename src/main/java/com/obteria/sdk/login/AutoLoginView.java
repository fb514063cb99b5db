/*
 * Shows a welcome line for the stored account, counts down, then logs in automatically with the
 * stored name and password. initView reads the saved credentials and starts a Timer whose ticks
 * become messages for a Handler. The Handler updates the countdown text and, at zero, stops the
 * timer and sends the login request with this object as listener. The response closes the owning
 * LoginDialog and, on success, routes to binding or to the certification view. Tapping the
 * switch-account text stops the countdown and opens the normal login view.
 */
package com.obteria.sdk.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.tools.AESHelper;
import com.obteria.sdk.tools.ApkInfo;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.tools.Tool;
import com.obteria.sdk.tools.UnionDesTool;
import com.obteria.sdk.view.LoginDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginView implements HttpUtils_2.HttpSingleListener,View.OnClickListener {
	
	private Context mContext;
	private Timer timer;
	private TimerTask task;
	private TextView changeLoginTV;
	private LoginDialog mLoginDialog;
	private SharedPreferences sharedPreferences;
	private String userName,password;
	
	public AutoLoginView(Context context,LoginDialog loginDialog) {
		mContext=context;
		mLoginDialog=loginDialog;
		sharedPreferences=mContext.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
	}
	
	public View initView() {
		userName=sharedPreferences.getString("name", "");
		password=sharedPreferences.getString("password", "");
		View view=LayoutInflater.from(mContext).inflate(Helper.getLayoutId(mContext, "wan3456_view_autologin"), null,false);
		TextView accountTV=(TextView)view.findViewById(Helper.getResId(mContext, "wan3456_autologin_account"));
		accountTV.setText("欢迎 "+userName);
		changeLoginTV=(TextView)view.findViewById(Helper.getResId(mContext, "wan3456_autologin_tologin"));
		changeLoginTV.setOnClickListener(this);
		startTask();
		return view;
	}
	
	private void startTask() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// Fires at once and then every 1000 ms on the Timer's own thread, so the task only posts a
		// message and leaves view changes to the handler.
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Ticks left before auto-login; TIME_COUNT is a compile-time constant, so this starts at 2
	 * although it is declared below.
	 */
	protected int count=TIME_COUNT;
	private static final int TIME_COUNT=2;
	
	// 每秒刷新倒计时，倒计时结束后自动登录
	private Handler handler = new Handler() {
		// Runs on the thread whose Looper was current when this object was built. With count at 2,
		// ticks at 0 s, 1 s and 2 s show (2), (1) and (0). At the third tick count is already 0,
		// so the timer stops, count resets to 2 and the login request is sent.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String mes="切换账号（"+count+"）";
				changeLoginTV.setText(mes);
				if (count > 0) {
					count--;
				} else {
					timer.cancel();
					task.cancel();
					count=TIME_COUNT;
					changeLoginTV.setText("正在登录...    ");
					doAutoLogin();
				}
				break;
			}
		}
	};
	
	
	/**
	 * Stored device values are used when present, with ApkInfo and config values as defaults; the
	 * password is AES-encrypted, and the sign is computed over the exact JSON text posted.
	 */
	private void doAutoLogin() {
		try {
			MyJSONObject js=new MyJSONObject();
			js.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(mContext, "channelAdId")));
			js.put("random_id", sharedPreferences.getString("random_id", ApkInfo.getRandomId(mContext, sharedPreferences)));
			js.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(mContext)));
			js.put("mac", sharedPreferences.getString("mac", ApkInfo.getMac(mContext)));
			js.put("username", sharedPreferences.getString("name",""));
			js.put("password", AESHelper.encrypt(sharedPreferences.getString("password",""), mContext,sharedPreferences));
			js.put("sdk_version", "4.1.1");
			js.put("game_version", ApkInfo.getGameVersion(mContext));
			String sign=UnionDesTool.getSign(mContext, js.toString(), sharedPreferences);
			HttpUtils_2.getInstance().doPost(-1, "https://api.gamesdk.example/v3/user/login?sign=" + sign, js, this);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	@Override
	public void onClick(View v) {
		// Cancelling both timer and task here keeps the countdown from calling doAutoLogin after
		// the player switches to manual login.
		if(v.getId()==Helper.getResId(mContext, "wan3456_autologin_tologin")){
			timer.cancel();
			task.cancel();
			mLoginDialog.initLoginView();
		}
	}

	@Override
	public void onFailed(int type) {
		mLoginDialog.cancel();
		ToastTool.showToast(mContext, "网络连接异常", 2000);
	}

	@Override
	public void onSuccess(String response) {
		mLoginDialog.cancel();
		if (TextUtils.isEmpty(response)) {
			ToastTool.showToast(mContext, "网络异常,请稍后再试！", 2500);
		} else {
			LogUtils.i(35, "登录------" + response);
			try {
				JSONObject jobj = new JSONObject(response);
				String msg = jobj.getString("msg");
				// errno 1 marks success, and any other value shows the server's msg. A missing
				// msg, errno or data key throws JSONException and ends in the server-error toast
				// below.
				if(jobj.getInt("errno")!=1){
					ToastTool.showToast(mContext, msg, 2500);
				}else{
					JSONObject dataObject = jobj.getJSONObject("data");
					// identify_ask defaults to 1 when absent: 1 saves and goes to binding with
					// identify_status, 2 opens certification with skipping allowed, and any other
					// value opens it with skipping disallowed.
					int fcmStatus=dataObject.optInt("identify_ask",1);
					mLoginDialog.setData(dataObject);
					mLoginDialog.user_name=sharedPreferences.getString("name", "");
					mLoginDialog.user_pwd=sharedPreferences.getString("password", "");
					if(fcmStatus==1){
						mLoginDialog.savaData();
						mLoginDialog.checkToBind(dataObject.getInt("identify_status"));
					}else if(fcmStatus==2){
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
