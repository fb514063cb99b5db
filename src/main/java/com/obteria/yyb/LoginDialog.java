package com.obteria.yyb;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.obteria.sdk.tools.Helper;

/**
 * QQ / WeChat choice of the YSDK channel; shows itself when built. A pick closes it and starts the
 * YSDK login, whose result arrives at the UserListener set before.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

	/**
	 * Ids are resolved by name once and then compared in onClick.
	 */
	private int qqId, wxId;

	public LoginDialog(Context context, int theme) {
		super(context, theme);
		setContentView(Helper.getLayoutId(context, "yssdk_yyb_login_dialog"));
		qqId = Helper.getResId(context, "yssdk_tologin_qq");
		wxId = Helper.getResId(context, "yssdk_tologin_wx");
		findViewById(qqId).setOnClickListener(this);
		findViewById(wxId).setOnClickListener(this);
		// Shows from the constructor, so building the dialog is enough to display it.
		show();
	}

	@Override
	public void onClick(View v) {
		// Closed first: a cancelled YSDK login shows this dialog again from the listener.
		dismiss();
		// A click from any other view only closes the dialog.
		if (v.getId() == qqId) {
			YSDKApi.login(ePlatform.QQ);
		} else if (v.getId() == wxId) {
			YSDKApi.login(ePlatform.WX);
		}
	}
}
