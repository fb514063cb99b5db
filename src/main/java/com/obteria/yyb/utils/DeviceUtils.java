package com.obteria.yyb.utils;

import android.content.Context;
import android.os.Build;

import com.obteria.sdk.tools.ApkInfo;
import com.obteria.sdk.tools.Utils;

/**
 * Device facts for the requests of the YSDK channel, read through the Application that Utils holds.
 */
public class DeviceUtils {

	/** 本机随机标识，与联运登录共用 random_id */
	public static String getAndroidID() {
		// This is the same "yssdk_info" file the union login uses, so both read one random_id.
		return ApkInfo.getRandomId(Utils.getApp(),
				Utils.getApp().getSharedPreferences("yssdk_info", Context.MODE_PRIVATE));
	}

	public static String getImei() {
		return ApkInfo.getImei(Utils.getApp());
	}

	public static String getMacAddress() {
		return ApkInfo.getMac(Utils.getApp());
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getGameVersion() {
		return ApkInfo.getGameVersion(Utils.getApp());
	}

	/**
	 * This is the Android release string such as "9", not the API level.
	 */
	public static String getSDKVersion() {
		return Build.VERSION.RELEASE;
	}
}
