/*
 * Shows a short toast through the Application that Utils holds, so callers need no Context of
 * their own.
 */
package com.obteria.yyb.utils;

import android.widget.Toast;

import com.obteria.sdk.tools.Utils;

public class ToastUtils {

	public static void showShort(String msg) {
		Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show();
	}
}
