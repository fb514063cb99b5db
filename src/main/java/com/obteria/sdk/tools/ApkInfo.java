/*
 * Reads device and package identifiers and returns an empty string instead of failing when a value
 * is unavailable; only the random id is stored, under random_id.
 */
package com.obteria.sdk.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class ApkInfo {

	/** 本机随机标识，第一次生成后存为 random_id */
	public static String getRandomId(Context context, SharedPreferences sharedPreferences) {
		String id = sharedPreferences.getString("random_id", null);
		// A missing or empty stored id is replaced by a new UUID and committed at once, so later
		// calls return the same value.
		if (id == null || id.length() == 0) {
			id = UUID.randomUUID().toString();
			sharedPreferences.edit().putString("random_id", id).commit();
		}
		return id;
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getMac(Context context) {
		try {
			// The Wi-Fi service is taken from the application context.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getGameVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}
}
