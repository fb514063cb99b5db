/*
 * Serves as the game's single entry point into the SDK. A lazily created singleton keeps the
 * context and the "yssdk_info" preferences, while static fields hold the flags and listener
 * callbacks that each public method checks before it opens login, payment, binding or exit UI.
 * Payment runs as a chain of signed HTTP posts: an identity check, then a spending-limit check,
 * then the pay list. Either of the first two steps can stop and show a dialog (a verification form
 * or limit tips) whose buttons may resume the chain. onResume and onPause pair up to show or hide
 * the float view and to register or unregister the accelerometer listener behind the shake
 * feature.
 */
package com.obteria.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.sdk.activity.BindPhoneActivity;
import com.obteria.sdk.activity.CertificationActivity;
import com.obteria.sdk.activity.PayActivity;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.bean.SerInfo;
import com.obteria.sdk.bean.UnionPaymentInfo;
import com.obteria.sdk.impl.PayListCallback;
import com.obteria.sdk.inter.BindPhoneCallBackListener;
import com.obteria.sdk.inter.ChooseSerCallBackListener;
import com.obteria.sdk.inter.ExitCallBackListener;
import com.obteria.yyb.listener.InitCallBackListener;
import com.obteria.sdk.inter.UnionPayCallBackListener;
import com.obteria.sdk.inter.UnionUserCallBackListener;
import com.obteria.sdk.present.PayListener;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.HttpUtils_2.HttpSingleListener;
import com.obteria.sdk.tools.InterTool;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.tools.Tool;
import com.obteria.sdk.tools.UnionDesTool;
import com.obteria.sdk.tools.Utils;
import com.obteria.sdk.view.FloatView;
import com.obteria.sdk.view.LoginDialog;
import com.obteria.sdk.view.NoticeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionWan3456 {

	/**
	 * Set only by getInstance and never cleared here, so it outlives the context that created it;
	 * later calls still reassign its context field.
	 */
	public static UnionWan3456 instance; //UnionWan3456的单例引用
	/**
	 * UnionWan3456类的成员对象申明
	 */
	private FloatView mFloatView; // 悬浮球
	/**
	 * Loading dialog shared by requestFcmIdentyfy, requestFcmMoney and getPayList; each step
	 * reuses it, showing it if hidden, and dismisses it when the chain stops or a pop-up replaces
	 * it. The dialogs built in payTipsDialog and payCerticationDialog are locals that shadow this
	 * field.
	 */
	private Dialog dialog; // 加载进度条
	private SensorManager sensorManager; //传感器管理对象
	private Vibrator vibrator; // 震动器
	public SharedPreferences sharedPreferences;
	public Context context;
	/**
	 * Filled from the "data" object of the identify response and read again when the limit-tips
	 * dialog offers verification.
	 */
	protected JSONObject certicationData; //返回身份信息
	/**
	 * 参数变量标识
	 */
	public static boolean isShake;// 摇一摇功能
	public static boolean hasInit;// sdk是否已初始化
	/**
	 * Read here by login, logout and pay but never assigned in this class.
	 */
	public static boolean isLogin;// 游戏用户是否已登录（逻辑判断）
	public static boolean isLoginLock = false; // 登陆是否锁定
	public static boolean isPayLock = false; // 支付是否锁定
	public static int cp_bind_phone_switch = 0;//游戏绑定手机接口开关
	public static int cp_identify_switch = 0;//游戏实名认证开关
	/**
	 * When true, the tips and verification dialogs hide their logo image and show a text title
	 * instead.
	 */
	public static boolean isHide;// sdk资源是否全部gone掉
	/**
	 * 加速度传感器监听
	 */
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		// Accelerometer values are in m/s² per axis; at rest one axis reads about 9.8, so gravity
		// alone stays under the threshold of 17. For example x = -18.2 passes because its absolute
		// value is used.
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			int medumValue = 17;
			if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
					|| Math.abs(z) > medumValue) {
				// Each qualifying event calls Helper.openShakeFloat while isShake is set; with
				// isShake false, shakes are ignored though the listener stays registered.
				if (isShake) {
							Helper.openShakeFloat(context,sharedPreferences,vibrator);
				}
			}
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};
    
     
    /**
     * 接口回调监听器定义
     */
	public static BindPhoneCallBackListener bindPhoneListener;
	public static UnionPayCallBackListener payListener;
	public static UnionUserCallBackListener userListener;
	public static ChooseSerCallBackListener serListener;
	public static ExitCallBackListener exitListener;

	/**
	 * Only getInstance in this class creates the object; pay reopens the same private preferences
	 * file with its own context argument.
	 */
	UnionWan3456(Context context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
	}

	/**
	 * 返回SDK对象的单例
	 * 
	 * @param context
	 * @return
	 */
	public static UnionWan3456 getInstance(Context context) {
		// Once the instance exists, the context passed here is ignored; callers that need a fresh
		// context rely on the methods that reassign this.context.
		if (null == instance)
			instance = new UnionWan3456(context);
		return instance;
	}

	/**
	 * 初始化sdk获取渠道信息
	 * 
	 * @param activity
	 * @param screenOrientation
	 */
	public void initSdk(Activity activity, int screenOrientation,InitCallBackListener initListener) 
	{
		LogUtils.i(34, "初始化>>>>>>");
		// initSdk clears hasInit and never sets it back to true; until InitCallback or Helper.update
		// sets it, login and logout refuse to work, passSerInfo only keeps its listener and exitSDK
		// skips the exit dialog.
		hasInit = false;
		Utils.init(activity.getApplication());
		Tool.resetData();
		// These services come from the singleton's stored context, not from the activity argument;
		// before initSdk runs, sensorManager is null, so onResume and onPause skip the sensor.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);// 手机震动
		Helper.getPhoneDev(context, sharedPreferences, screenOrientation);
		LogUtils.i(34,"channel_ad_id=" + sharedPreferences.getInt("channel_ad_id", -1));
		LogUtils.i(35,"app_key=" + sharedPreferences.getString("app_key", ""));
	}

	/**
	 * 设置用户信息监听器，获取用户登录信息
	 * 
	 * @param context
	 * @param listener
	 */
	public void setUserListener(Context context,UnionUserCallBackListener listener) {
		LogUtils.i(34, "设置用户监听器>>>>>>");
		// Later dialogs, the float view and the notice dialog are built from this context, so it
		// is the last one passed to any method that reassigns it.
		this.context = context;
		userListener = listener;
	}

	/**
	 * sdk初始化完成之后，调用SDK登录方法
	 * 
	 * @param context
	 */
	public void login(Context context) {
		LogUtils.i(34, "调起登录>>>>>>");
		this.context = context;
		// The checks run in a fixed order: init, then listener, then login state; a missing init and
		// an existing login are reported through the listener, and a missing listener is just logged.
		if (!hasInit) {
			LogUtils.w(34, "请先初始化sdk>>>>>>");
			if (null != userListener) {
				userListener.onLoginFailed("请先初始化sdk");
			}
		} else if (null == userListener) {
			LogUtils.w(34, "请先设置用户监听器>>>>>>");
		} else if (isLogin) {
			LogUtils.w(34, "请先退出已登录的帐号>>>>>>");
			userListener.onLoginFailed("请先退出已登录的帐号");
		} else {
			// The LoginDialog constructor shows the dialog itself.
			new LoginDialog(context);
		}
	}
	/**
	 * sdk帐号退出
	 */
	public void logout(Context context) {
		LogUtils.i(34, "调起登出>>>>>>");
		this.context = context;
		// All three conditions must hold; otherwise only a warning is logged and the listener
		// hears nothing.
		if (hasInit && userListener != null && isLogin) {
			// Cached data is cleared before onLogout, so the game's callback already sees the
			// reset state; the float view is removed next and auto-login is turned off last.
			Tool.resetData();
			userListener.onLogout();
			closeFloatView();
			// 退出帐号，则关闭自动登录
			Editor editor = sharedPreferences.edit();
			editor.putBoolean("isAutoLogin", false);
			// commit writes synchronously, so the auto-login flag is stored before logout returns.
			editor.commit();
		} else {
			LogUtils.w(34, "请先登录帐号>>>>>>");
		}
	}
	
	public void pay(Context context,UnionPaymentInfo paymentinfo,UnionPayCallBackListener paymentListener) 
	{
		// The not-logged-in path only shows a toast; the payment listener passed in is neither
		// stored nor called.
		if (!isLogin) 
		{
			Toast.makeText(context, "未登录，不能充值", Toast.LENGTH_SHORT).show();
		}
		else
		{
			LogUtils.i(34, "调起支付>>>>>>");
			LogUtils.i(34, "支付信息>>>>>>"+paymentinfo.toString());
			payListener = paymentListener;
			this.context = context;
	       	sharedPreferences = context.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
	        try {
	        	// A nonzero identify_status skips the identity request, so certicationData keeps
	        	// whatever an earlier request left in it.
	        	if (sharedPreferences.getInt("identify_status", 0) != 0) 
				{
				    requestFcmMoney(paymentinfo);	//identify_status非0时直接检查支付限额
				} 
				else 
				{
				    requestFcmIdentyfy(paymentinfo); //否则先请求实名认证接口，判断是否需要弹出认证框
				}
	        	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void passSerInfo(Context context,SerInfo serinfo,ChooseSerCallBackListener serListener) 
	{
		LogUtils.i(34, "上传游戏信息>>>>>>"+serinfo.toString());
		UnionWan3456.serListener = serListener;
		if (hasInit) 
		{
			InterTool.getInstance(context).passSer(serinfo);
		}
	}
	
	/**
	 * With the SDK initialized, the exit dialog shown by InterTool decides what follows; without
	 * it the float view is closed and the listener is called at once with code 10.
	 */
	public void exitSDK(Context context,ExitCallBackListener exitListener) 
	{
		LogUtils.i(34, "调用退出对话框>>>>>>");
		this.context = context;
		UnionWan3456.exitListener = exitListener;
		if (hasInit) 
		{
			InterTool.getInstance(context).showExitDialog(context);
		} 
		else 
		{
			closeFloatView();
			exitListener.callback(10, "exit game");
		}
	}
	
	/**
	 * Must be paired with onPause, which hides the float view and unregisters the same listener
	 * instance.
	 */
	public void onResume() 
	{
		LogUtils.i(34, "生命周期onResume>>>>>>>>>");
		if (mFloatView != null) 
		{
			mFloatView.show();
		}
		
		if (sensorManager != null) 
		{
		   sensorManager.registerListener(sensorEventListener,
			sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	public void onPause() 
	{
		LogUtils.i(34, "生命周期onPause>>>>>>>>>");
		if (mFloatView != null) 
		{
			mFloatView.hide();
		}
		
		if (null != sensorManager) 
		{
		   sensorManager.unregisterListener(sensorEventListener); // 取消监听器
		}
	}
	
	/**
	 * Clearing the reference in closeFloatView lets a later showFloatView build a new float view.
	 */
	public void onDestory() 
	{
		LogUtils.i(34, "生命周期onDestory>>>>>>>>>");
		Tool.resetData(); // 先清空sdk缓存的数据
		closeFloatView();
	}
	
	/**
	 * The float view is built lazily from the current this.context and reused until closeFloatView
	 * drops it.
	 */
	public void showFloatView() 
	{
		LogUtils.i(34, "显示悬浮窗>>>>>>>>>");
		if (mFloatView == null) 
		{
			mFloatView = new FloatView(context);
		}
		mFloatView.show();
	}

	public void closeFloatView() 
	{
		LogUtils.i(34, "销毁悬浮窗>>>>>>>>>");
		if (mFloatView != null) {
				mFloatView.removeFloatView();
				mFloatView = null;
		}
	}
	/**
	 * 绑定手机
	 * @param context
	 */
	public void bindPhone(Context context, BindPhoneCallBackListener BindPListener) {
		// With the switch at zero nothing happens and the listener passed in is never called.
		if (cp_bind_phone_switch != 0) {//游戏绑定手机接口开关，为（0：不调用  1：可调用）
			BindPhoneActivity.startActivity(context, BindPhoneActivity.BINDPHONE_CALLBACK_TYPE, BindPListener);
		}
	}
	/**
	 * 实名认证   游戏可自行调用
	 * @param context
	 */
	public void certification(Context context) {
		// Starts the verification screen with the caller's context only when the switch is
		// nonzero; otherwise the call does nothing.
		if (cp_identify_switch != 0) {//游戏实名认证接口开关，为（0：不调用  1：可调用）
			Intent intent = new Intent(context, CertificationActivity.class);
			context.startActivity(intent);
		}
	}
	/**
	 * 弹出公告栏
	 */
	public void showNoticeDialog() {
		NoticeDialog mNoticeDialog = new NoticeDialog(context);
	}
	/**
	 * 支付接口，判断用户是否已实名认证
	 * @param paymentinfo
	 */
	private void requestFcmIdentyfy(final UnionPaymentInfo paymentinfo) throws JSONException 
	{
		dialog = Helper.loadingDialog2("正在进入支付中心",context);
		final MyJSONObject js = new MyJSONObject();
		// The body holds only the token, and the sign computed from that JSON string is sent as a
		// query parameter.
		js.put("token", sharedPreferences.getString("token", ""));
		final String sign = UnionDesTool.getSign(context, js.toString(),sharedPreferences);
		HttpUtils_2.getInstance().doPost(-1,"https://gateway.example/v3/pay/fcm/identify?sign="+ sign, js, new HttpSingleListener() 
		{
			@Override
			public void onFailed(int type) 
			{
				// A network failure closes the loading dialog without a message, ending the
				// payment chain silently.
				dialog.dismiss();
			}
			@Override
			public void onSuccess(String str) 
			{
				if (TextUtils.isEmpty(str)) 
				{
					dialog.dismiss();
					ToastTool.showToast(context, "网络异常,请稍后再试！",2000);
				} 
				else 
				{
					LogUtils.i(35, "请求充值身份认证接口>>>>"+str);
					try 
					{
						JSONObject jsonObject = new JSONObject(str);
						// getInt and getJSONObject throw if "errno" or "data" is missing, which
						// lands in the catch below with the server-data toast.
						int errno = jsonObject.getInt("errno");
						certicationData = jsonObject.getJSONObject("data");
						int identify_ask = certicationData.optInt("identify_ask",1);
						// errno other than 1 goes straight to the pay list. With errno 1,
						// identify_ask defaults to 1 when absent and then leads to the limit
						// check. For example {"errno":1,"data":{"identify_ask":2}} closes the
						// loading dialog and opens the verification form with an "忽略" button.
						if (errno != 1) 
						{
							getPayList(paymentinfo);
						} 
						else 
						{
							if (identify_ask != 1) 
							{
								dialog.dismiss();
								payCerticationDialog(paymentinfo,certicationData);
							} 
							else 
							{
								requestFcmMoney(paymentinfo);
							}
						}
					} catch (JSONException e) 
					{
						e.printStackTrace();
						dialog.dismiss();
						ToastTool.showToast(context,"进入充值中心失败，服务器数据错误！",2000);
					}
				}
			}
		});
	}
	/**
	 * 获取支付列表并进入支付中心
	 */
	private void getPayList(final UnionPaymentInfo paymentinfo) {
		// Creates the loading dialog when this step is reached with the field still null, and
		// shows it again if a pop-up earlier dismissed it.
		if (dialog==null) {
			dialog = Helper.loadingDialog2("正在进入支付中心",context);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		try {
			MyJSONObject js = new MyJSONObject();
			js.put("token", sharedPreferences.getString("token", ""));
			js.put("sdk_version", "4.1.1");
			String sign = UnionDesTool.getSign(context, js.toString(),sharedPreferences);
			HttpUtils_2.getInstance().doPost(-1,"https://gateway.example/v3/pay/paylist?sign=" + sign,
					js, new PayListCallback(new PayListener() {
						@Override
						public void paySuccess(String json) {
						}
						@Override
						public void payListSuccess(String json) {
							dialog.dismiss();
							// The loading dialog is dismissed before the response is checked, so
							// every outcome below runs without it.
							if (TextUtils.isEmpty(json)) {
								ToastTool.showToast(context,"进入充值中心失败，检测网络是否已连接！",2000);
							} else {
								LogUtils.d("获取支付列表back>>>>" + json);
								try {
									JSONObject jobj = new JSONObject(json);
									int errno = jobj.getInt("errno");
									String msg = jobj.getString("msg");
									// errno 1 opens PayActivity with the payment info and the raw
									// "data" JSON; 2 shows the token-error dialog; any other value
									// toasts the server's msg.
									if (errno == 1) {
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putSerializable("payment_info",paymentinfo);//支付信息
										bundle.putString("data", jobj.getJSONObject("data").toString());//充值中心返回的数据
										intent.putExtras(bundle);
										intent.setClass(context,PayActivity.class);
										context.startActivity(intent);
									} else if (errno == 2) {
										// The cast requires the stored context to be an Activity
										// at this point.
										InterTool.getInstance(context).showTokenErro((Activity) context,sharedPreferences);
									} else {
										ToastTool.showToast(context, msg,2000);
									}
								} catch (JSONException e) {
									ToastTool.showToast(context,"进入充值中心失败，服务器数据错误！",2000);
								}
							}
						}
					}));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示超额信息
	 * @param context
	 * @param data
	 * @param paymentinfo
	 */
	public void payTipsDialog(final Context context, JSONObject data, final UnionPaymentInfo paymentinfo) {
		// The dialog is shown before its content view is set, and the optional width change is
		// applied to its window.
		final Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();
		int w = d.getWidth();
		// When the stored "sreen" value equals 5, the width becomes five sixths of the display; a
		// 1080-pixel-wide display gives 900.
		if (sharedPreferences.getInt("sreen", 4) == 5) {
			dialog.getWindow().setLayout(5 * w / 6,LayoutParams.WRAP_CONTENT);
		}
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(Helper.getLayoutId(context, "wan3456_view_paytips"));
		ImageView imageView = (ImageView) dialog.findViewById(Helper.getResId(context, "wan3456_paytip_logo"));
		TextView titleView = (TextView) dialog.findViewById(Helper.getResId(context, "wan3456_paytip_title"));
		if (isHide) {
			imageView.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
		}
		Button sure = (Button) dialog.findViewById(Helper.getResId(context, "wan3456_loading_osure"));
		sure.setText("继续充值");
		Button cancle = (Button) dialog.findViewById(Helper.getResId(context, "wan3456_loading_odimiss"));
		TextView text = (TextView) dialog.findViewById(Helper.getResId(context, "wan3456_loading_omes"));
		text.setText(data.optString("money_msg", "当前帐号充值达到最大限额"));
		// optInt without a default gives 0 when money_ask is absent, which takes the else branch
		// below.
		final int money_ask = data.optInt("money_ask");
		// With 2 the confirm button resumes the chain as "继续充值"; with any other value it is
		// relabelled "实名认证".
		if (money_ask == 2) {
			cancle.setText("返回");
		} else {
			cancle.setText("我知道了");
			sure.setText("实名认证");
		}
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only 2 and 3 act after dismissing; any other value just closes the dialog.
				switch (money_ask) {
				case 2:
					getPayList(paymentinfo);
					break;
				case 3:
					// This uses the field saved by requestFcmIdentyfy; when that request was skipped
					// (identify_status already set) an empty object makes verification mandatory.
					payCerticationDialog(paymentinfo,certicationData != null ? certicationData : new JSONObject());
					break;
				}
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * 实名认证dialog
	 * dataObject
	 */
	private void payCerticationDialog(final UnionPaymentInfo paymentinfo,final JSONObject dataObject) {
		
		// requestWindowFeature runs before setContentView, as Android requires for window
		// features.
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();
		int w = d.getWidth();
		// Same width rule as the tips dialog: a "sreen" value of 5 narrows the dialog to five
		// sixths of the display width.
		if (sharedPreferences.getInt("sreen", 4) == 5) {
			dialog.getWindow().setLayout(5 * w / 6,LayoutParams.WRAP_CONTENT);
		}
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(Helper.getLayoutId(context,"wan3456_view_certification"));
		final EditText realNameET = (EditText) dialog.findViewById(Helper.getResId(context, "wan3456_login_name"));
		final EditText realCardEt = (EditText) dialog.findViewById(Helper.getResId(context, "wan3456_login_num"));
		ImageView imageView = (ImageView) dialog.findViewById(Helper.getResId(context, "wan3456_certification_logo"));
		TextView titleView = (TextView) dialog.findViewById(Helper.getResId(context, "wan3456_certification_title"));
		if (isHide) {
			imageView.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
		}
		Button sure = (Button) dialog.findViewById(Helper.getResId(context, "wan3456_certificat_sumbit"));
		Button cancle = (Button) dialog.findViewById(Helper.getResId(context, "wan3456_certificat_ignore"));
		// optInt without a default yields 0 when absent, so the cancel button reads "返回" and only
		// closes the form.
		final int identify_ask = dataObject.optInt("identify_ask");
		if (identify_ask == 2) {
			cancle.setText("忽略");
		} else {
			cancle.setText("返回");
		}
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String realName = realNameET.getText().toString();
				String realCard = realCardEt.getText().toString();
				// Only emptiness is checked here; the form stays open until the server accepts the
				// name and ID number.
				if (TextUtils.isEmpty(realName)) {
					ToastTool.showToast(context, "姓名不能为空",2000);
				} else if (TextUtils.isEmpty(realCard)) {
					ToastTool.showToast(context, "身份证号码不能为空",2000);
				} else {
					requestCertication(dialog, paymentinfo,realName, realCard);
				}
			}
		});
		cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 2 lets the player skip verification and continue to the limit check; 3 or any
				// other value simply ends the payment attempt.
				switch (identify_ask) {
				case 2:
					try {
						requestFcmMoney(paymentinfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 3:
					dialog.dismiss();
					break;
				}
			}
		});
	}
	/**
	 * 充值实名认证
	 * @param certicationDialog
	 */
	private void requestCertication(final Dialog certicationDialog,final UnionPaymentInfo paymentinfo,String realName,String realCard) {
		try {
			// This uses its own loading dialog from Helper.loadingDialog, separate from the shared
			// field, so the form underneath stays open.
			final Dialog dialog = Helper.loadingDialog(context,"实名认证...");
			MyJSONObject js = new MyJSONObject();
			js.put("token", sharedPreferences.getString("token", ""));
			js.put("true_name", realName);
			js.put("id_card", realCard);
			// The "pay" type is sent along with the token, name and ID number.
			js.put("type", "pay");
			String sign = UnionDesTool.getSign(context, js.toString(),sharedPreferences);
			HttpUtils_2.getInstance().doPost(-1,"https://gateway.example/v3/user/setidcard?sign=" + sign, js,
					new HttpSingleListener() {
						@Override
						public void onFailed(int type) {
							// On network failure only this loading dialog closes; the verification
							// form remains for another try.
							dialog.dismiss();
						}
						@Override
						public void onSuccess(String str) {
							dialog.dismiss();
							try {
								// An empty response makes the JSONObject constructor throw, so it
								// ends in the "实名认证失败" toast.
								JSONObject jsonObject = new JSONObject(str);
								int errno = jsonObject.optInt("errno");
								String msg = jsonObject.optString("msg");
								// Any errno except 1 toasts the server message and keeps the form;
								// success closes the form and moves on to the limit check.
								if (errno != 1) {
									ToastTool.showToast(context, msg,2000);
								} else {
									certicationDialog.dismiss();
									requestFcmMoney(paymentinfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastTool.showToast(context, "实名认证失败",2000);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *支付接口，检查用户是否超额 
	 * @param paymentinfo
	 * @throws JSONException
	 */
	private void requestFcmMoney(final UnionPaymentInfo paymentinfo) throws JSONException 
	{
		// The null check covers chains that arrive here without having built the loading dialog in
		// requestFcmIdentyfy.
		if (dialog==null) 
		{
			dialog = Helper.loadingDialog2("正在进入支付中心",context);
		}
		if (!dialog.isShowing()) 
		{
			dialog.show();
		}
		MyJSONObject js = new MyJSONObject();
		js.put("token", sharedPreferences.getString("token", ""));
		// The amount is sent as its decimal string, so an amount of 6 posts "6".
		js.put("money", String.valueOf(paymentinfo.getAmount()));
		String sign = UnionDesTool.getSign(context, js.toString(),sharedPreferences);
		HttpUtils_2.getInstance().doPost(-1,"https://gateway.example/v3/pay/fcm/money?sign=" + sign,
				js, new HttpSingleListener() 
				{
					@Override
					public void onFailed(int type) 
					{
						dialog.dismiss();
					}
					@Override
					public void onSuccess(String str) {
						if (TextUtils.isEmpty(str)) 
						{
							dialog.dismiss();
							ToastTool.showToast(context, "网络异常,请稍后再试！",2000);
						} 
						else 
						{
							LogUtils.i(35, "金额限制接口>>>>"+str);
							try 
							{
								JSONObject jsonObject = new JSONObject(str);
								int errno = jsonObject.getInt("errno");
								JSONObject dataObject = jsonObject.getJSONObject("data");
								int money_ask = dataObject.optInt("money_ask", 1);
								// errno other than 1 goes straight to the pay list. With errno 1,
								// money_ask defaults to 1 and then also goes there. Any other
								// money_ask closes the loading dialog and shows the tips dialog,
								// where 2 can continue and 3 offers verification.
								if (errno != 1) 
								{
									getPayList(paymentinfo); //进入充值中心
								} 
								else 
								{
									if (money_ask != 1) 
									{
										dialog.dismiss();
										payTipsDialog(context,dataObject,paymentinfo);
									} 
									else 
									{
										getPayList(paymentinfo);
									}
								}
							} 
							catch (JSONException e) 
							{
								e.printStackTrace();
								dialog.dismiss();
								ToastTool.showToast(context,"进入充值中心失败，服务器数据错误！",2000);
							}
						}
					}
				});
	}
}
