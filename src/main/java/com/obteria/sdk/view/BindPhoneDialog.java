/*
 * Collects a mobile number and an SMS code in a dialog and sends them to the server through
 * BindPhoneInterface. Requesting a code passes a Handler that locks and relabels the code button.
 * Submitting posts the stored token, phone and code, with the dialog itself as the
 * BindPhoneListener. The static current_type, set by setType, decides what closing does: either
 * report login success from stored data, or tell the caller's listener about the bind.
 */
package com.obteria.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.inter.BindPhoneCallBackListener;
import com.obteria.sdk.present.BindPhoneListener;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.InterTool;
import com.obteria.sdk.tools.LoginCheckVild;
import com.obteria.sdk.tools.ScreenUtils;
import com.obteria.sdk.tools.ToastTool;

import org.json.JSONException;

/**
 * 手机绑定Dialog
 */
public class BindPhoneDialog extends BaseDialog implements View.OnClickListener,
		BindPhoneListener {

	private EditText edit_phone, edit_code;
	// 操作结果的回调接口
	private BindPhoneCallBackListener sBindPhoneListener;

	/**
	 * Static, so the mode is shared by every instance and carries over between dialogs. Its
	 * default of 0 matches neither constant, so without setType the back and success paths do
	 * nothing extra.
	 */
	private static int current_type;
	public static int LOGIN_CALLBACK_TYPE = 1;
	public static int BINDPHONE_CALLBACK_TYPE = 2;

	// dialog
	private Dialog dialog;
	private Button getCode;
	// 公共xml保存的登陆数据
	private SharedPreferences sharedPreferences;
	// context
	private Context mContext;

	public BindPhoneDialog(Context context,
			BindPhoneCallBackListener bindPhoneCallbackListener) {
		super(context);
		mContext = context;
		sBindPhoneListener = bindPhoneCallbackListener;
		// 绑定手机必须绑定？
		setCancelable(false);
		// 绑定手机必须绑定？
		setCanceledOnTouchOutside(false);

		initUI(context);

		// Replaces the width BaseDialog already set. Landscape uses 0.55 of the screen width.
		// Portrait uses 7/8 of the width and 6/8 of the width as height; for example, 1080 gives
		// 945 by 810.
		if (ScreenUtils.isLandscape()) {
			getWindow().setLayout(
					(int) (0.55 * ScreenUtils.getScreenWidth()),
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			getWindow().setLayout((ScreenUtils.getScreenWidth()) * 7 / 8,
					(ScreenUtils.getScreenWidth()) * 6 / 8);
		}

		// Every value this dialog sends or reports, from token to show_msg_modal, is read from
		// this yssdk_info store.
		sharedPreferences = mContext.getSharedPreferences("yssdk_info",
				Context.MODE_PRIVATE);
	}

	public void initUI(Context context) {
		setContentView(Helper.getLayoutId(context, "wan3456_bindphone_dialog"));
		Button back = (Button) findViewById(Helper.getResId(context,
				"wan3456_bindphone_back"));

		Button submit = (Button) findViewById(Helper.getResId(context,
				"wan3456_bindphone_submit"));
		getCode = (Button) findViewById(Helper.getResId(context,
				"wan3456_bindphone_getcode"));

		edit_code = (EditText) findViewById(Helper.getResId(context,
				"wan3456_bindphone_code"));
		edit_phone = (EditText) findViewById(Helper.getResId(context,
				"wan3456_bindphone_phone"));
		// 添加点击监听
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		getCode.setOnClickListener(this);
	}

	public void setType(int type) {
		current_type = type;
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by name through Helper.getResId, so these names must match the ones
		// used in initUI.
		if (v.getId() == Helper.getResId(mContext, "wan3456_bindphone_back")) {// 返回按钮
			onBackClick();
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_bindphone_submit")) {// 绑定手机
			onSubmitClick();
		} else if (v.getId() == Helper.getResId(mContext,
				"wan3456_bindphone_getcode")) {// 获取验证码
			onGetCodeClick();
		}
	}

	/**
	 * 返回点击相应操作
	 */
	private void onBackClick() {
		// Cancels first. In login mode it then passes the saved uid (default 0), timestamp, sign
		// and identify_status (default 1) to the login listener, fetches float params, and opens
		// the notice dialog when show_msg_modal is 1.
		this.cancel();
		// 登陆返回
		if (current_type == LOGIN_CALLBACK_TYPE) {
			UnionWan3456.userListener.onLoginSuccess(
					sharedPreferences.getInt("uid", 0),
					sharedPreferences.getInt("login_tstamp", 0), sharedPreferences
							.getString("login_sign", ""), sharedPreferences.getInt(
							"identify_status", 1));

			InterTool.getInstance(mContext).getFloatParams(mContext);
			int show_msg_modal = sharedPreferences.getInt("show_msg_modal", 0);
			if (show_msg_modal == 1) {
				showNoticeDialog();
			}
		}
	}

	/**
	 * 提交按钮相应操作
	 */
	private void onSubmitClick() {
		String phone = edit_phone.getText().toString();
		String editCode = edit_code.getText().toString();

		// Both fields are validated before anything is sent, and the keyboard is hidden only when
		// a request actually goes out.
		if (!LoginCheckVild.isMobileNO(phone)) {
			ToastTool.showToast(mContext, "请填写完整的手机号码", 2000);
		} else if (!LoginCheckVild.isCheckNO(editCode)) {
			ToastTool.showToast(mContext, "验证码格式错误!", 2000);
		} else {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_code.getWindowToken(), 0);

			try {
				MyJSONObject js = new MyJSONObject();
				js.put("token", sharedPreferences.getString("token", ""));
				js.put("phone", phone);
				js.put("type", 1);
				js.put("sms_code", editCode);
				new BindPhoneInterface(mContext).postPhone(js, phone, this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void onGetCodeClick() {
		if (!LoginCheckVild.isMobileNO(edit_phone.getText().toString())) {
			ToastTool.showToast(mContext, "请填写完整的手机号码", 2000);
		} else {
			try {
				MyJSONObject js = new MyJSONObject();
				js.put("token", sharedPreferences.getString("token", ""));
				js.put("phone", edit_phone.getText().toString());
				js.put("type", 1);
				new BindPhoneInterface(mContext).getCode(js, handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// While a code request is pending, the phone field and button are locked and arg1
			// appears in the label; for example, arg1 45 gives 可重取(45). Message 2 unlocks them.
			case 1:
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

	/**
	 * 显示木板dialog
	 */
	public void showNoticeDialog() {
		new NoticeDialog(mContext);
	}

	@Override
	public void getCodeCallback(String response) {
	}

	@Override
	public void bindPhoneSuccess(String response) {
		// The response must parse as an integer, or parseInt throws. The listener is told only in
		// bind mode; onBackClick then closes the dialog and, in login mode, completes the login.
		if (current_type == BINDPHONE_CALLBACK_TYPE) {
			if (sBindPhoneListener != null) {
				sBindPhoneListener.onBindPhoneSuccess(Integer.parseInt(response));
			}
		}
		onBackClick();
	}
}
