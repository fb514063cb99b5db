/*
 * Shows a dialog-sized screen where the user enters a phone number, requests an SMS code and
 * submits both to bind the phone to the account whose token is stored in the "yssdk_info"
 * preferences. The static startActivity records a type and an optional listener before launching,
 * and those statics decide what leaving the screen does. In the login flow the stored login data
 * is reported as a login success and a notice dialog may be shown first; otherwise the activity
 * just finishes. Code requests report countdown progress through the handler, and a successful
 * bind arrives in bindPhoneSuccess through BindPhoneListener.
 */
package com.obteria.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.inter.BindPhoneCallBackListener;
import com.obteria.sdk.present.BindPhoneListener;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.InterTool;
import com.obteria.sdk.tools.LoginCheckVild;
import com.obteria.sdk.tools.ScreenUtils;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.view.BindPhoneInterface;
import com.obteria.sdk.view.NoticeDialog;

import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class BindPhoneActivity extends Activity implements View.OnClickListener, BindPhoneListener {

	/**
	 * Static, so it outlives the activity instance; each startActivity call replaces it, and it is
	 * read only in bindPhoneSuccess when the type is BINDPHONE_CALLBACK_TYPE.
	 */
	private static BindPhoneCallBackListener sBindPhoneListener;

	private BindPhoneInterface mBindPhoneInterface;
	private LinearLayout lin;
	

	private Button getCode;
	private EditText edit_phone, edit_code;
	private SharedPreferences sharedPreferences;
	
	/**
	 * 跳转到当前页的type,用于控制按钮功能
	 */
	private static int current_type;
	/**
	 * 登录流程中跳转的type
	 */
	public static int LOGIN_CALLBACK_TYPE = 1;
	/**
	 * 需要回调绑定手机结果的type
	 */
	public static int BINDPHONE_CALLBACK_TYPE = 2;
	
	/**
	 * onCreate reads no intent extras, so the type and listener stored here are what the later
	 * click and callback handlers act on; a second launch overwrites both, even for an instance
	 * that is still open.
	 */
	public static void startActivity(Context context, int type,BindPhoneCallBackListener bindPhoneListener) {
		current_type = type;
		sBindPhoneListener = bindPhoneListener;
		Intent intent = new Intent();
		intent.setClass(context, BindPhoneActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "wan3456_bindphone_dialog"));
		lin = (LinearLayout) findViewById(Helper.getResId(this, "wan3456_bindphone_layout"));

		int width;
		int height;
		// Landscape uses 55% of the screen width and portrait uses seven eighths in integer math,
		// so a width of 1920 gives 1056 and a width of 1080 gives 945; the height always wraps
		// content.
		if (ScreenUtils.isLandscape()) {
			width = (int) (ScreenUtils.getScreenWidth() * 0.55);
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			width = ScreenUtils.getScreenWidth() * 7 / 8;
			height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		
		ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		lin.setLayoutParams(layoutParams);
		
		initUI();
		
		mBindPhoneInterface = new BindPhoneInterface(this);
		
		// Holds the token used in both requests and the login values replayed by onBackClick; its
		// first read happens in the click handlers, after onCreate has returned.
		sharedPreferences = getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
		
	}
	
	
	private void initUI() {
		Button back = (Button) findViewById(Helper.getResId(this, "wan3456_bindphone_back"));
		Button submit = (Button) findViewById(Helper.getResId(this, "wan3456_bindphone_submit"));
		getCode = (Button) findViewById(Helper.getResId(this, "wan3456_bindphone_getcode"));
		edit_code = (EditText) findViewById(Helper.getResId(this, "wan3456_bindphone_code"));
		edit_phone = (EditText) findViewById(Helper.getResId(this, "wan3456_bindphone_phone"));
		
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		getCode.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// The three checks are separate ifs, but the ids differ, so at most one branch runs per
		// click.
		if (v.getId() == Helper.getResId(this, "wan3456_bindphone_back")) {
			onBackClick();
		}
		
		if (v.getId() == Helper.getResId(this, "wan3456_bindphone_submit")) {
			onSubmitClick();
		}
		
		if (v.getId() == Helper.getResId(this, "wan3456_bindphone_getcode")) {
			onGetCodeClick();
		}
	}
	
	/**
	 * Back runs the same exit as the back button: onBackClick finishes the activity, or keeps it for
	 * the notice in the login flow.
	 */
	@Override
	public void onBackPressed() {
		// 点击返回键直接返回登录成功
		// 返回登录成功,并显示公告
		onBackClick();
	}
	/**
	 * 返回点击
	 */
	private void onBackClick() {
		// In the login flow, leaving this screen completes the login: the saved uid, timestamp,
		// sign and identify status go to the user listener, with 0, 0, an empty string or 1 when a
		// key is missing.
		if(current_type == LOGIN_CALLBACK_TYPE){
			UnionWan3456.userListener.onLoginSuccess(sharedPreferences.getInt("uid", 0), sharedPreferences.getInt("login_tstamp", 0), sharedPreferences.getString("login_sign",
					""),sharedPreferences.getInt("identify_status",1));
			

			// 获得悬浮窗配置信息
			InterTool.getInstance(this).getFloatParams(this);
			
			// 根据show_msg_modal确定是否展示公告
			int show_msg_modal = sharedPreferences.getInt("show_msg_modal",0);
			// While the notice is shown, the activity stays alive with only its layout hidden; it
			// finishes when the notice dialog's cancel callback runs.
			if (show_msg_modal == 1) {
				//显示公告中心
				showNoticeDialog();
				//隐藏绑定手机界面
				lin.setVisibility(View.GONE);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
	
	/**
	 * 提交点击
	 */
	private void onSubmitClick() {
		String phone = edit_phone.getText().toString();
		String editCode = edit_code.getText().toString();
		// The phone format is checked before the code format, so only one toast appears, naming
		// the first invalid field.
		if (!LoginCheckVild.isMobileNO(phone)) {
			ToastTool.showToast(BindPhoneActivity.this, "电话号码格式错误!", 2000);
			return;
		} else if (!LoginCheckVild.isCheckNO(editCode)) {
			ToastTool.showToast(BindPhoneActivity.this, "验证码格式错误!", 2000);
			return;
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_code.getWindowToken(), 0);
			try {
				MyJSONObject js = new MyJSONObject();
				js.put("token", sharedPreferences.getString("token", ""));
				js.put("phone", phone);
				// Sends the same token, phone and type as the code request in onGetCodeClick, plus
				// the SMS code; the result comes back to this activity as the BindPhoneListener.
				js.put("type", 1);
				js.put("sms_code", editCode);
				new BindPhoneInterface(this).postPhone(js,phone,this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取验证码点击
	 */
	private void onGetCodeClick() {
		if (!LoginCheckVild.isMobileNO(edit_phone.getText().toString())) {
			ToastTool.showToast(BindPhoneActivity.this, "电话号码格式错误!", 2000);
		} else {
			try {
				MyJSONObject js = new MyJSONObject();
				js.put("token", sharedPreferences.getString("token", ""));
				js.put("phone", edit_phone.getText().toString());
				js.put("type", 1);
				mBindPhoneInterface.getCode(js, handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Drives the resend button from messages sent through getCode. A what of 1 locks the phone
	 * field and the button and shows the count from arg1, a what of 2 unlocks them and restores
	 * the label, and other values are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 获取验证码
				edit_phone.setEnabled(false);
				getCode.setEnabled(false);
				String mes = "可重取(" + String.valueOf(msg.arg1) + ")";
				getCode.setText(mes);
				break;
			case 2:
				edit_phone.setEnabled(true);
				getCode.setEnabled(true);
				getCode.setText("获取验证码");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void getCodeCallback(String response) {
		
	}

	@Override
	public void bindPhoneSuccess(String response) {
		// The response must be a decimal integer string here, or parseInt throws
		// NumberFormatException before the exit below runs.
		if(current_type == BINDPHONE_CALLBACK_TYPE){
			if(sBindPhoneListener != null){
				sBindPhoneListener.onBindPhoneSuccess(Integer.parseInt(response));
			}
		
		}
		// Runs the same exit as the back button, so in the login flow a successful bind also
		// reports login success.
		onBackClick();
		
	}
	/** 
	* 显示公告中心
	*/
	public void showNoticeDialog() {
		NoticeDialog noticeDialog = new NoticeDialog(this);
		noticeDialog.setDialogCancelCallback(new DialogCancelInterface());
	}
	/**
	 * Given to the notice dialog so that closing it finishes this activity, which was kept alive
	 * behind the notice.
	 */
	class DialogCancelInterface implements DialogCancelCallback{

		@Override
		public void dialogCancel() {
			finish();
		}
		
	}
	
	public interface DialogCancelCallback {
		public void dialogCancel();
	}
}
