/*
 * Base for the SDK's popup dialogs: a title-less, transparent window that ignores outside touches
 * and sizes its width to the screen orientation.
 */
package com.obteria.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.obteria.sdk.tools.ScreenUtils;

public class BaseDialog extends Dialog {

	protected Context mContext;

	public BaseDialog(Context context) {
		super(context);
		mContext = context;
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Shown from the constructor, so subclasses are already visible when their own
		// constructors run. The width is set afterwards; for example, 1920 px in landscape gives
		// 1280.
		show();
		if (ScreenUtils.isLandscape()) {
			getWindow().setLayout(ScreenUtils.getScreenWidth()*4/6, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			getWindow().setLayout(ScreenUtils.getScreenWidth()*7/8, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		setCanceledOnTouchOutside(false);
	}

	public void initUI(Context context) {

	}

}
