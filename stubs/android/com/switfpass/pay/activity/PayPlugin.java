// Plain stand-in for the SwiftPass H5 billing SDK's entry point, not a rebuild: opens the H5 pay page for the token.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
	private static final String PAY_PAGE = "https://h5pay.example/swiftpass/pay";

	public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
		if (msg == null || TextUtils.isEmpty(msg.getTokenId())) {
			Toast.makeText(activity, "token_id为空", Toast.LENGTH_SHORT).show();
			return;
		}
		Uri page = Uri.parse(PAY_PAGE).buildUpon()
				.appendQueryParameter("token_id", msg.getTokenId())
				.appendQueryParameter("trade_type", msg.getTradeType() == null ? "" : msg.getTradeType())
				.appendQueryParameter("out_trade_no", msg.getOutTradeNo() == null ? "" : msg.getOutTradeNo())
				.build();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "无法打开支付页面", Toast.LENGTH_SHORT).show();
		}
	}
}
