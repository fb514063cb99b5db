// Plain stand-in for the Ulopay H5 billing SDK's page opener, not a rebuild: opens the prepay page.
package com.ulopay.android.h5_library.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

public class WebViewManager {
	private final Activity activity;
	private final boolean showTips;

	/** showTips: tell the user when the page cannot be opened. */
	public WebViewManager(Activity activity, boolean showTips) {
		this.activity = activity;
		this.showTips = showTips;
	}

	public void showWeiXinView(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return;
			} catch (ActivityNotFoundException e) {
				// falls through to the tip
			}
		}
		if (showTips) Toast.makeText(activity, "无法打开支付页面", Toast.LENGTH_SHORT).show();
	}
}
