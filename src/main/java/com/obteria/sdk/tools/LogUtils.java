/*
 * Thin wrappers over android.util.Log that write every message under one fixed tag; the int
 * argument is ignored, and d(tag, msg) prefixes the tag to the text.
 */
package com.obteria.sdk.tools;

import android.util.Log;

public class LogUtils {
	private static final boolean isDebug = true;
	private static final String TAG = "wan3456_4.1.1";

	public static void e(int log, String msg) {
		Log.e(TAG, msg);
	}

	public static void i(int log, String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(TAG, tag + " " + msg);
	}

	public static void w(int log, String msg) {
		Log.w(TAG, msg);
	}
}
