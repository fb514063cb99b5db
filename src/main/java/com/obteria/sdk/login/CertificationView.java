/*
 * Collects a real name and ID number and submits them for real-name verification during login.
 * initView reads identify_ask from the LoginDialog's data to decide whether the second button lets
 * the player skip (value 2) or abandon login (any other value). The request carries the login
 * token and is signed over its JSON text. On success the login is saved, the returned
 * identify_status is stored and binding continues; the skip path continues with the status from
 * the login data.
 */
package com.obteria.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.tools.UnionDesTool;
import com.obteria.sdk.view.LoginDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationView implements View.OnClickListener, HttpUtils_2.HttpSingleListener {

	private Context mContext;
	private EditText nameEt, numEt;
	private Button sumbitBtn, ignoreBtn;
	private LoginDialog mLoginDialog;
	private SharedPreferences sharedPreferences;
	private Dialog dialog;
	/**
	 * Copied from the login data in initView; onClick relies on it, so initView must run first.
	 */
	private int identify_ask;
	private TextView tipTV;

	public CertificationView(Context context, LoginDialog loginDialog) {
		mContext = context;
		mLoginDialog = loginDialog;
		sharedPreferences = context.getSharedPreferences("yssdk_info",
				Context.MODE_PRIVATE);
	}

	public View initView() {
		View view = LayoutInflater.from(mContext).inflate(
				Helper.getLayoutId(mContext, "wan3456_view_certification"),
				null, false);
		ImageView imageView = (ImageView)view.findViewById(Helper.getResId(mContext, "wan3456_certification_logo"));
		TextView titleView = (TextView)view.findViewById(Helper.getResId(mContext, "wan3456_certification_title"));
		if (UnionWan3456.isHide) {
			imageView.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
		}
		nameEt = (EditText) view.findViewById(Helper.getResId(mContext,"wan3456_login_name"));
		numEt = (EditText) view.findViewById(Helper.getResId(mContext,"wan3456_login_num"));
		sumbitBtn = (Button) view.findViewById(Helper.getResId(mContext,"wan3456_certificat_sumbit"));
		ignoreBtn = (Button) view.findViewById(Helper.getResId(mContext,"wan3456_certificat_ignore"));
		sumbitBtn.setOnClickListener(this);
		ignoreBtn.setOnClickListener(this);
		identify_ask = mLoginDialog.dataObject.optInt("identify_ask",1);
		if (identify_ask == 2) {
			ignoreBtn.setText("忽略");
		}else {
			ignoreBtn.setText("返回");
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(mContext, "wan3456_certificat_sumbit")) {
			String name = nameEt.getText().toString();
			String number = numEt.getText().toString();
			// Empty fields are rejected with a toast and no request is sent.
			if (TextUtils.isEmpty(name)) {
				ToastTool.showToast(mContext, "姓名不能为空", 0);
			} else if (TextUtils.isEmpty(number)) {
				ToastTool.showToast(mContext, "身份证号码不能为空", 0);
			} else {
				try {
					// Kept in a field so onSuccess and onFailed can close it; both assume it was
					// assigned before the response arrives.
					dialog = Helper.loadingDialog(mContext, "实名认证...");
					MyJSONObject js = new MyJSONObject();
					js.put("token", mLoginDialog.dataObject.optString("token"));
					js.put("true_name", name);
					js.put("id_card", number);
					js.put("type", "login");
					String sign = UnionDesTool.getSign(mContext, js.toString(), sharedPreferences);
					HttpUtils_2.getInstance().doPost(-1,"https://api.gamesdk.example/v3/user/setidcard?sign=" + sign,js,this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(v.getId() == Helper.getResId(mContext, "wan3456_certificat_ignore")){
			try {
				// With identify_ask 2 the player may skip: the login is saved and binding uses the
				// identify_status from the login data. Otherwise the dialog closes and the host's
				// user listener is told that login failed.
				if(identify_ask==2){
					mLoginDialog.savaData();
					mLoginDialog.checkToBind(mLoginDialog.dataObject.getInt("identify_status"));
				}else{
					mLoginDialog.cancel();
					ToastTool.showToast(mContext, "必须实名认证才能进入游戏", 2000);
					UnionWan3456.userListener.onLoginFailed("没有实名认证");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Casts mContext to Activity so the toast and dialog close run on the UI thread; the context
	 * given to the constructor must therefore be an Activity here.
	 */
	@Override
	public void onFailed(int type) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastTool.showToast(mContext, "认证失败", 2000);
				dialog.cancel();
			}
		});

	}

	@Override
	public void onSuccess(String response) {
		try {
			LogUtils.d("实名认证成功:" + response);
			dialog.cancel();
			JSONObject jsonObject = new JSONObject(response);
			// optInt yields 0 when errno is missing, so such a response counts as a failure and
			// shows msg, which is empty if absent.
			int errno = jsonObject.optInt("errno");
			String msg = jsonObject.optString("msg");
			if (errno != 1) {
				ToastTool.showToast(mContext, msg, 2000);
			} else {
				mLoginDialog.savaData();
				JSONObject data = jsonObject.optJSONObject("data");
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// The returned identify_status is persisted, but binding is then entered with the
				// fixed value 1 rather than that status.
				editor.putInt("identify_status",
						data.optInt("identify_status"));
				editor.commit();
				mLoginDialog.checkToBind(1);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ToastTool.showToast(mContext, "认证失败", 2000);
		}
	}

}
