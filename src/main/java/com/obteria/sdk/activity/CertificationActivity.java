/*
 * Collects a real name and an ID card number, signs them and posts them to a real-name
 * verification endpoint, then reports the returned identify status to the SDK user listener.
 * onCreate sets the orientation and dialog width from the stored "sreen" value. onClick validates
 * the input and starts the request behind a loading dialog. The HttpSingleListener callbacks close
 * that dialog and either finish the activity or show a failure toast.
 */
package com.obteria.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.tools.UnionDesTool;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationActivity extends Activity implements View.OnClickListener, HttpUtils_2.HttpSingleListener {

	private SharedPreferences sharedPreferences;
	private EditText nameEt, numEt;
	private Button sumbitBtn, ignoreBtn;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(Helper.getLayoutId(this, "wan3456_view_certification"));

		sharedPreferences = this.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
		// 根据SDK屏幕方向设置APP屏幕方向
		if (sharedPreferences.getInt("sreen", 4) == 5) {
			// Only a stored "sreen" of 5 gives portrait; any other value, including the default 4
			// used when the key is absent, gives landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		LinearLayout lin = (LinearLayout) findViewById(Helper.getResId(this, "wan3456_login_manual_line"));
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width = 0;
		// Uses the same "sreen" test: 85% of the display width in portrait and 48% otherwise, so a
		// display width of 2000 gives 1700 or 960.
		if (sharedPreferences.getInt("sreen", 4) == 5) {
			width = (int) (display.getWidth() * 0.85);
		} else {
			width = (int) (display.getWidth() * 0.48);
		}
		ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
		layoutParams.width = width;
		lin.setLayoutParams(layoutParams);
		initView();
	}

	private void initView() {
		TextView tipTV = (TextView) findViewById(Helper.getResId(this, "wan3456_certification_tip"));
		String tips = sharedPreferences.getString("identify_msg", "根据国家规定，建议你进行实名认证");
		// An empty stored message falls back to the same default text that is used when the key is
		// missing.
		if (TextUtils.isEmpty(tips)) {
			tips = "根据国家规定，建议你进行实名认证";
		}

		tipTV.setText(tips);

		nameEt = (EditText) findViewById(Helper.getResId(this, "wan3456_login_name"));
		numEt = (EditText) findViewById(Helper.getResId(this, "wan3456_login_num"));

		sumbitBtn = (Button) findViewById(Helper.getResId(this, "wan3456_certificat_sumbit"));
		ignoreBtn = (Button) findViewById(Helper.getResId(this, "wan3456_certificat_ignore"));
		// The ignore button is relabeled and only closes the screen, with no result sent to the
		// listener.
		ignoreBtn.setText("返回");

		sumbitBtn.setOnClickListener(this);
		ignoreBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(this, "wan3456_certificat_sumbit")) {

			String name = nameEt.getText().toString();
			String number = numEt.getText().toString();
			// Only emptiness is checked here, name first, so at most one toast is shown per click.
			if (TextUtils.isEmpty(name)) {
				ToastTool.showToast(CertificationActivity.this, "姓名不能为空", 0);
				return;
			} else if (TextUtils.isEmpty(number)) {
				ToastTool.showToast(CertificationActivity.this, "身份证号码不能为空", 0);
				return;
			} else {

				try {
					dialog = Helper.loadingDialog(CertificationActivity.this, "实名认证...");
					MyJSONObject js = new MyJSONObject();

					js.put("token", sharedPreferences.getString("token", ""));
					js.put("true_name", name);
					js.put("id_card", number);
					js.put("type", "login");

					// The signature is computed over the JSON string after all four fields are
					// set, and it travels as a query parameter beside the JSON body.
					String sign = UnionDesTool.getSign(CertificationActivity.this, js.toString(), sharedPreferences);
					HttpUtils_2.getInstance().doPost(-1, "https://api.sdk-service.example/v3/user/setidcard?sign=" + sign, js, this);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (v.getId() == Helper.getResId(this, "wan3456_certificat_ignore")) {
			finish();
		}
	}

	@Override
	public void onFailed(int type) {
		LogUtils.d("实名认证type---->" + type);
		// The dialog is cancelled only if one was created; the failure type is only logged, and
		// the toast appears whatever its value.
		if (dialog != null) {
			dialog.cancel();
		}
		ToastTool.showToast(CertificationActivity.this, "实名认证失败", 0);
	}

	@Override
	public void onSuccess(String response) {
		LogUtils.d("实名认证response---->" + response);
		dialog.cancel();
		try {
			JSONObject jsonObject = new JSONObject(response);
			// optInt returns 0 when errno is missing, so a response counts as a success only when
			// errno equals 1.
			int errno = jsonObject.optInt("errno");

			if (errno == 1) {
				JSONObject dataObject = jsonObject.optJSONObject("data");
				// identify_status defaults to 0 when absent; the activity finishes only on
				// success, so after a failure toast the user stays on the form and can retry.
				UnionWan3456.userListener.onCertification(dataObject.optInt("identify_status", 0));
				finish();
			} else {
				ToastTool.showToast(CertificationActivity.this, "实名认证失败", 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastTool.showToast(CertificationActivity.this, "实名认证失败", 0);
		}
	}
}
