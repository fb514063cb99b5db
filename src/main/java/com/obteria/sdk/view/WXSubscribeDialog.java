/*
 * Dialog that builds its layout in the constructor; the subscribe button opens the wechat_url
 * preference with ACTION_VIEW, and either button then closes the dialog.
 */
package com.obteria.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obteria.sdk.tools.Helper;

/**
 * 关注公众号弹框，构造即显示
 */
public class WXSubscribeDialog extends BaseDialog implements View.OnClickListener {

	public WXSubscribeDialog(Context context) {
		super(context);
		initUI(context);
	}

	@Override
	public void initUI(Context context) {
		super.initUI(context);
		setContentView(Helper.getLayoutId(context, "wan3456_view_subscribe"));
		findViewById(Helper.getResId(context, "wan3456_subscribe_btn")).setOnClickListener(this);
		findViewById(Helper.getResId(context, "wan3456_subscribe_closebtn")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(mContext, "wan3456_subscribe_btn")) {
			String url = mContext.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE)
					.getString("wechat_url", "");
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		// Reached for every click, so the dialog closes after the link is opened as well as on the
		// close button.
		dismiss();
	}
}
