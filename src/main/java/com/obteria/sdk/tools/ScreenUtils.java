/*
 * Reads screen orientation and size from the app's resources, falling back to the system resources
 * while Utils holds no Application, and also converts dp to pixels and captures a dialog's window
 * as a bitmap.
 */
package com.obteria.sdk.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenUtils {

	private static Resources res() {
		return Utils.getApp() != null ? Utils.getApp().getResources() : Resources.getSystem();
	}

	public static boolean isLandscape() {
		return res().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isPortrait() {
		return res().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static int getScreenWidth() {
		return res().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return res().getDisplayMetrics().heightPixels;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
		// which gives 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 对话框当前画面，未布局时为 null */
	public static Bitmap screenShot(Dialog dialog) {
		View decor = dialog.getWindow().getDecorView();
		// A window not yet laid out has zero size and createBitmap would throw, so null is
		// returned instead; Tool.savePic ignores a null bitmap.
		if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}
}
