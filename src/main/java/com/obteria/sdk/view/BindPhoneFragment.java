/*
 * Shows the phone-binding form as a fragment inside InfoActivity, with the same validation and
 * requests as the dialog version. Requesting a code hands BindPhoneInterface a Handler that locks
 * and relabels the code button. Submitting posts the stored token, phone and code, with the
 * fragment as the listener. Both the back button and a successful bind return to the previous
 * screen through InfoActivity.backFragment, and onDestroy clears the Handler's queue.
 */
package com.obteria.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.obteria.sdk.activity.InfoActivity;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.present.BindPhoneListener;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.LoginCheckVild;
import com.obteria.sdk.tools.ToastTool;

import org.json.JSONException;

/**
 * 绑定手机的fragment界面
 */
@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class BindPhoneFragment extends Fragment implements View.OnClickListener,
		BindPhoneListener {

	private EditText edit_code, edit_phone;
	// 公共xml保存的登陆数据
	public SharedPreferences sharedPreferences;

	private Button submit, back, getCode;

	// Dropping every queued message keeps countdown updates from reaching the views of a destroyed
	// fragment.
	public void onDestroy() {
		super.onDestroy();
		// 释放所有，防止泄露
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(),
				"wan3456_fragment_bind_phone"), null, false);
		// Read on each view creation from the yssdk_info store. The token sent with every request
		// comes from here and defaults to an empty string.
		sharedPreferences = getActivity().getSharedPreferences("yssdk_info",
				Context.MODE_PRIVATE);

		back = (Button) v.findViewById(Helper.getResId(getActivity(),
				"wan3456_bindphone_back"));
		submit = (Button) v.findViewById(Helper.getResId(getActivity(),
				"wan3456_bindphone_submit"));
		getCode = (Button) v.findViewById(Helper.getResId(getActivity(),
				"wan3456_bindphone_getcode"));

		edit_code = (EditText) v.findViewById(Helper.getResId(getActivity(),
				"wan3456_bindphone_code"));
		edit_phone = (EditText) v.findViewById(Helper.getResId(getActivity(),
				"wan3456_bindphone_phone"));

		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		getCode.setOnClickListener(this);
		return v;
	}

	/**
	 * 返回按钮相应点击事件
	 */
	private void onBackClick() {
		// The host must be an InfoActivity, or this cast throws ClassCastException.
		InfoActivity infoActivity = (InfoActivity) getActivity();
		infoActivity.backFragment();
	}

	/**
	 * 提交按钮相应事件
	 */
	private void onSubmitClick() {
		// The phone is checked before the code, so each tap reports only the first field that
		// fails.
		String phone = edit_phone.getText().toString();
		// 判断手机
		if (!LoginCheckVild.isMobileNO(phone)) {
			ToastTool.showToast(getActivity(), "请填写完整的手机号码", 2000);
		} else if (!LoginCheckVild.isCheckNO(edit_code.getText().toString())) {
			ToastTool.showToast(getActivity(), "验证码格式错误!", 2000);
		} else {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_code.getWindowToken(), 0);
			try {
				MyJSONObject js = new MyJSONObject();
				js.put("token", sharedPreferences.getString("token", ""));
				js.put("phone", phone);
				js.put("type", 1);
				js.put("sms_code", edit_code.getText().toString());
				new BindPhoneInterface(getActivity()).postPhone(js, phone,
						this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 点击验证码的相应
	 */
	private void onGetCodeClick() {
		if (!LoginCheckVild.isMobileNO(edit_phone.getText().toString())) {
			ToastTool.showToast(getActivity(), "请填写完整的手机号码", 2000);
		} else {
			try {
				MyJSONObject js = new MyJSONObject();
				js.put("token", sharedPreferences.getString("token", ""));
				js.put("phone", edit_phone.getText().toString());
				js.put("type", 1);
				new BindPhoneInterface(getActivity()).getCode(js, handler);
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
			// Message 1 disables the phone field and button and shows arg1; for example, 30
			// becomes 可重取(30). Message 2 restores the field, the button and the label.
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

	// Returns to the previous fragment through the host InfoActivity, the same step the back
	// button takes.
	public void loadSuccess(int identify_status) {
		InfoActivity infoActivity = (InfoActivity) getActivity();
		infoActivity.backFragment();
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by name at each click, using the same names as in onCreateView.
		if (v.getId() == Helper.getResId(getActivity(), "wan3456_bindphone_back")) {
			onBackClick();
		} else if (v.getId() == Helper.getResId(getActivity(), "wan3456_bindphone_submit")) {
			onSubmitClick();
		} else if (v.getId() == Helper.getResId(getActivity(),
				"wan3456_bindphone_getcode")) {
			onGetCodeClick();

		}
	}

	@Override
	public void getCodeCallback(String response) {
	}

	@Override
	public void bindPhoneSuccess(String response) {
		// The response must be a decimal integer, or parseInt throws NumberFormatException before
		// any navigation happens.
		loadSuccess(Integer.parseInt(response));
	}
}
