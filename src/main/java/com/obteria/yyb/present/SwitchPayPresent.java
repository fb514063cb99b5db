/*
 * Places an order. switchPay shows a loading dialog, builds the JSON body from the token and the
 * PaymentInfo, signs its string form and posts it. The reply comes back to onSuccess or onFailed
 * on this object. Both callbacks dismiss the dialog that switchPay stored in mDialog, so switchPay
 * must run first, and a second call before the reply replaces that dialog reference.
 */
package com.obteria.yyb.present;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.yyb.Wan3456;
import com.obteria.yyb.bean.PaymentInfo;
import com.obteria.yyb.listener.SwitchPayCallBackListener;
import com.obteria.yyb.tools.DesTool;
import com.obteria.yyb.tools.StatusCode;
import com.obteria.yyb.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places the order for the pay type picked in YSPayActivity; the reply names the H5 payment to
 * open: wftpay gives a SwiftPass token, the other types a prepay page.
 */
public class SwitchPayPresent implements HttpUtils_2.HttpSingleListener {

	private SwitchPayCallBackListener mListener;
	private Dialog mDialog;

	public SwitchPayPresent(SwitchPayCallBackListener listener) {
		this.mListener = listener;
	}

	public void switchPay(Context context, String payType, PaymentInfo paymentInfo) {
		mDialog = Helper.loadingDialog(context, "正在加载");
		try {
			MyJSONObject js = new MyJSONObject();
			js.put("token", Wan3456.getInstance().token);
			js.put("pay_type", payType);
			js.put("role_name", paymentInfo.getGameRole());
			js.put("server_id", paymentInfo.getServerId());
			js.put("extra_info", paymentInfo.getExtraInfo());
			js.put("money", paymentInfo.getAmount());
			js.put("sdk_version", StatusCode.SDK_VERSION);
			// The sign covers js.toString() at this point, so any field added after this line
			// would not be covered.
			String sign = DesTool.getSign(context, js.toString());
			HttpUtils_2.getInstance().doPost("https://apix.gamesdk.example/v3/pay/ysdkswitchpay?sign=" + sign, js, this);
		} catch (JSONException | PackageManager.NameNotFoundException e) {
			// On a build or signing failure the dialog is closed, but neither the listener nor the
			// user is told.
			e.printStackTrace();
			mDialog.dismiss();
		}
	}

	@Override
	public void onFailed(int type) {
		mDialog.dismiss();
		ToastUtils.showShort("下单失败");
	}

	@Override
	public void onSuccess(String response) {
		mDialog.dismiss();
		if (TextUtils.isEmpty(response)) {
			ToastUtils.showShort("下单失败");
			return;
		}
		try {
			JSONObject json = new JSONObject(response);
			// A missing errno reads as 0 and, like any value other than 1, shows the server's msg.
			if (json.optInt("errno") != 1) {
				ToastUtils.showShort(json.optString("msg"));
				return;
			}
			JSONObject data = json.getJSONObject("data");
			// Any pay_type other than "wftpay", including a missing one, goes to the prepay path;
			// a missing required key on either path throws JSONException and ends in the failure
			// toast.
			if ("wftpay".equals(data.optString("pay_type"))) {
				mListener.wftPay(data.getString("token_id"), data.getString("order_id"));
			} else {
				mListener.zwxPay(data.getString("prepay_id"), data.getString("prepay_url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showShort("下单失败");
		}
	}
}
