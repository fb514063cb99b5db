/*
 * Builds the SMS registration view from the pre-registration data. It shows the message text and
 * the target number; on confirm it opens the messaging app with both filled in and starts SMS
 * registration through RegistCallback with the same data. Back returns the login dialog to its
 * registration view. Of the RegistListener methods, only registFail acts here, with a toast.
 */
package com.obteria.sdk.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obteria.sdk.impl.RegistCallback;
import com.obteria.sdk.present.RegistListener;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.view.LoginDialog;

import org.json.JSONObject;

/**
 * 短信注册：展示预注册返回的短信内容和号码，发送短信后完成注册
 */
public class SendMessageView implements View.OnClickListener, RegistListener {
	private Context mContext;
	private LoginDialog mLoginDialog;
	private JSONObject mData;

	public SendMessageView(Context context, LoginDialog loginDialog) {
		mContext = context;
		mLoginDialog = loginDialog;
	}

	// data: 预注册返回的 data（phone、sms_content、sms_number）加上用户输入的 password
	public View initView(JSONObject data) {
		// Kept for onClick, which reads the number and text again and passes the whole object,
		// password included, to smsRegister.
		mData = data;
		View view = LayoutInflater.from(mContext).inflate(Helper.getLayoutId(mContext, "wan3456_view_phoneregist_sendmes"), null, false);
		TextView contentTV = (TextView) view.findViewById(Helper.getResId(mContext, "wan3456_sendmsg_content"));
		TextView toPhoneTV = (TextView) view.findViewById(Helper.getResId(mContext, "wan3456_sendmsg_tophone"));
		contentTV.setText(data.optString("sms_content"));
		toPhoneTV.setText(data.optString("sms_number"));
		Button sureBtn = (Button) view.findViewById(Helper.getResId(mContext, "wan3456_sendmsg_sure"));
		Button backBtn = (Button) view.findViewById(Helper.getResId(mContext, "wan3456_sendmsg_back"));
		sureBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(mContext, "wan3456_sendmsg_sure")) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mData.optString("sms_number")));
			intent.putExtra("sms_body", mData.optString("sms_content"));
			mContext.startActivity(intent);
			// startActivity does not wait for the message to be sent, so the registration request
			// goes out as soon as the messaging app opens.
			new RegistCallback(this, mLoginDialog).smsRegister(mContext, mData);
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_sendmsg_back")) {
			mLoginDialog.initRegistView();
		}
	}

	// 注册结果由 RegistCallback 处理（保存数据并登录，失败时提示服务器信息）
	@Override
	public void registCallback(String back) {
	}

	@Override
	public void fastRegistCallback(String back) {
	}

	@Override
	public void registFail() {
		ToastTool.showToast(mContext, "网络连接异常", 2000);
	}
}
