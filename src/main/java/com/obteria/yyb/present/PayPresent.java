/*
 * Drives an in-app recharge. getPayOrderId posts an order request built from the shared token, the
 * payment details and the YSDK login record. PayOrderIdListener then reports the order as already
 * paid, starts a YSDK recharge through yybPay, or, when the server sets its switch flag, calls
 * getPaylist, whose PayListListener opens YSPayActivity. A successful YSDK payment reaches
 * YYBPayListener, which posts a result query through queryBalance. The entry methods store
 * mContext and mPaymentInfo for the listeners and queryBalance, so queryBalance relies on a prior
 * getPayOrderId or getPaylist call.
 */
package com.obteria.yyb.present;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.obteria.yyb.Wan3456;
import com.obteria.yyb.YSPayActivity;
import com.obteria.yyb.bean.PaymentInfo;
import com.obteria.yyb.tools.DesTool;
import com.obteria.yyb.tools.StatusCode;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.tools.Helper;
import com.obteria.yyb.utils.DeviceUtils;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.yyb.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPresent {

	/**
	 * Set when an order request is sent and cleared by either PayOrderIdListener callback, so a
	 * second tap waits for the first reply.
	 */
	private boolean isPay = false;
	private Context mContext;

	private PaymentInfo mPaymentInfo;
	private Dialog mDialog;
	public int qeryBalanceTime=1;


	public void getPayOrderId(Context context, final PaymentInfo paymentInfo) {
		this.mPaymentInfo = paymentInfo;
		this.mContext = context;
		//已有充值请求在进行中
		if (isPay) {
			ToastUtils.showShort("正在充值，请稍后");
			return;
		}
		isPay = true;
		mDialog = Helper.loadingDialog(context, "正在加载");


		try {
			UserLoginRet ret = new UserLoginRet();
			LogUtils.d("UserLoginRet----------"+ret.toString());
			YSDKApi.getLoginRecord(ret);
			MyJSONObject js = new MyJSONObject();
			js.put("token", Wan3456.getInstance().token);
			js.put("role_name", paymentInfo.getGameRole());
			js.put("server_id", paymentInfo.getServerId());
			js.put("extra_info", paymentInfo.getExtraInfo());
			js.put("money", paymentInfo.getAmount());
			js.put("debug", false);
			js.put("account_type", ret.platform == 1 ? "qq" : "wechat");
			js.put("open_id", ret.open_id);
			// The QQ platform (1) sends its pay token as open_key; every other platform sends the
			// access token.
			js.put("open_key", ret.platform == 1 ? ret.getPayToken() : ret.getAccessToken());
			js.put("pf", ret.pf);
			js.put("pf_key", ret.pf_key);
			String sign = DesTool.getSign(context, js.toString());
			HttpUtils_2.getInstance().doPost("https://apix.gamesdk.example/v3/pay/ysdkpayinit?sign=" + sign, js,  new PayOrderIdListener());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public void queryBalance(final PayRet payRet) {
		try {
			UserLoginRet ret = new UserLoginRet();
			YSDKApi.getLoginRecord(ret);
			MyJSONObject js = new MyJSONObject();
			js.put("token", Wan3456.getInstance().token);
			// The order is identified by the ysdkExtInfo that YSDK returns with the payment
			// result.
			js.put("order_id", payRet.ysdkExtInfo);
			// The amount comes from the payment stored by the last getPayOrderId or getPaylist
			// call.
			js.put("money", mPaymentInfo.getAmount());

			js.put("debug", false);
			js.put("account_type", ret.platform == 1 ? "qq" : "wechat");
			js.put("open_id", ret.open_id);
			js.put("open_key", ret.platform == 1 ? ret.getPayToken() : ret.getAccessToken());
			js.put("pf", ret.pf);
			js.put("pf_key", ret.pf_key);
			String sign = DesTool.getSign(mContext, js.toString());
			HttpUtils_2.getInstance().doPost("https://apix.gamesdk.example/v3/pay/ysdkpayresult?sign=" + sign, js, new HttpUtils_2.HttpSingleListener() {
				@Override
				public void onFailed(int type) {
				}

				@Override
				public void onSuccess(String response) {
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Only ret 0 with payState 0 triggers the result query; other states are ignored, and a
	 * failure with flag 3100 only asks the user to log in again.
	 */
	class YYBPayListener implements PayListener {
		@Override
		public void OnPayNotify(PayRet payRet) {
			if (payRet.ret == 0) {
				switch (payRet.payState) {
					case 0:
						LogUtils.d("1.1.6","应用宝充值回调--->"+payRet.toString());
						queryBalance(payRet);
						return;
					default:
						return;
				}

			} else if (payRet.flag == 3100) {
				ToastUtils.showShort("请重新登录");
			}
		}

	}


	private void yybPay(PaymentInfo paymentInfo, String order_id) {
		// The amount is converted with intValue and multiplied by 10, so an amount of 6 is sent as
		// "60"; the server's order id is passed to the recharge.
		YSDKApi.recharge("1", String.valueOf(paymentInfo.getAmount().intValue() * 10), false, null, order_id, new YYBPayListener());
	}

	public void getPaylist(Context context, final PaymentInfo paymentInfo) {
		this.mContext = context;
		this.mPaymentInfo = paymentInfo;
		// Also called from PayOrderIdListener after its dialog is dismissed, so a new loading
		// dialog replaces the old one.
		mDialog = Helper.loadingDialog(context, "正在加载");
		MyJSONObject js = null;
		try {
			js = new MyJSONObject();
			js.put("token", Wan3456.getInstance().token);
			js.put("game_version", DeviceUtils.getGameVersion());
			js.put("sdk_version", StatusCode.SDK_VERSION);
			String sign = DesTool.getSign(context, js.toString());
			HttpUtils_2.getInstance().doPost("https://apix.gamesdk.example/v3/pay/ysdkpaylist?sign=" + sign, js, new PayListListener());
		} catch (JSONException | PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	class PayOrderIdListener implements HttpUtils_2.HttpSingleListener {

		@Override
		public void onFailed(int type) {
			ToastUtils.showShort("初始化订单失败");
			isPay = false;
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

		@Override
		public void onSuccess(String response) {
			LogUtils.d("1.1.6", "初始化订单:" + response);
			// The guard is cleared and the dialog closed before parsing, so any reply, even an
			// unusable one, allows a new order.
			isPay = false;
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (TextUtils.isEmpty(response)) {
				ToastUtils.showShort("初始化订单失败");
			} else {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("errno") != 1) {
						ToastUtils.showShort(json.optString("msg"));
					} else {
						JSONObject jsonData = json.optJSONObject("data");
						// If the server reports the order as already paid, only a toast is shown
						// and YSDK is not called.
						if (jsonData.optBoolean("is_pay_success")) {
							ToastUtils.showShort("充值完成");
						} else {
							// When switch is false or missing, the YSDK recharge runs with the
							// server's order id; when it is true, the payment list is fetched
							// instead.
							if (!jsonData.optBoolean("switch")) {
								yybPay(mPaymentInfo, jsonData.optString("order_id"));
							} else {
								getPaylist(mContext, mPaymentInfo);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}


	}


	class PayListListener implements HttpUtils_2.HttpSingleListener {

		@Override
		public void onFailed(int type) {
			// getPaylist always sets mDialog before posting, so it is not null when either
			// callback runs.
			mDialog.dismiss();
		}

		@Override
		public void onSuccess(String response) {
			LogUtils.d("1.1.6", response);
			mDialog.dismiss();
			if (TextUtils.isEmpty(response)) {
				ToastUtils.showShort("获取支付列表失败");
			} else {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("errno") != 1) {
						ToastUtils.showShort("获取支付列表失败");
					} else {
						JSONObject jsonData = json.optJSONObject("data");
						// The whole data object is handed to the activity as a JSON string
						// together with the stored payment.
						YSPayActivity.startPayActivity(mContext, jsonData.toString(), mPaymentInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
