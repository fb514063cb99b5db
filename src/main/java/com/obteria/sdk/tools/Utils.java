package com.obteria.sdk.tools;

import android.app.Application;

/**
 * Holds the Application for the helpers that have no Context argument.
 */
public class Utils {

	/**
	 * Null until init runs; ScreenUtils uses the system resources meanwhile.
	 */
	private static Application sApp;

	public static void init(Application app) {
		sApp = app;
	}

	public static Application getApp() {
		return sApp;
	}
}
