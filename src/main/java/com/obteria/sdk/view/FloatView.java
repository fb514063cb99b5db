/*
 * A floating button that adds itself to the window manager as soon as it is built, not when show
 * is called. show refreshes a red notify dot from five preference flags and makes the button
 * visible, while hide only sets it GONE and leaves it attached. removeFloatView detaches it, and
 * the added flag makes repeated calls do nothing. A click calls FloatDialog.getInstance with the
 * stored context and then showFloat on it.
 */
package com.obteria.sdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obteria.sdk.tools.Helper;

/**
 * 悬浮球：加在当前Activity窗口上，点击打开悬浮窗菜单
 */
public class FloatView extends FrameLayout implements View.OnClickListener {

	private static final String[] RED_KEYS = { "isred", "isred_ac", "isred_peck", "isred_mes", "isred_kf" };
	private Context mContext;
	private WindowManager windowManager;
	private SharedPreferences sharedPreferences;
	private ImageView notifyView;
	private boolean added;

	public FloatView(Context context) {
		super(context);
		mContext = context;
		sharedPreferences = context.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(Helper.getLayoutId(context, "wan3456_widget_float_view"), this, true);
		notifyView = (ImageView) findViewById(Helper.getResId(context, "wan3456_float_view_icon_notify"));
		findViewById(Helper.getResId(context, "wan3456_float_view")).setOnClickListener(this);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// An application window needs the window token of an Activity, which an Activity's
		// WindowManager supplies, so the context given should be an Activity.
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch modal: touches outside the button and key input go to the
		// window beneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowManager.addView(this, params);
		added = true;
	}

	public void show() {
		boolean red = false;
		// Any one key equal to 1 shows the dot; keys never written read as 0.
		for (String key : RED_KEYS) {
			if (sharedPreferences.getInt(key, 0) == 1) {
				red = true;
			}
		}
		notifyView.setVisibility(red ? View.VISIBLE : View.GONE);
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void removeFloatView() {
		if (added) {
			windowManager.removeView(this);
			added = false;
		}
	}

	@Override
	public void onClick(View v) {
		FloatDialog.getInstance(mContext).showFloat();
	}
}
