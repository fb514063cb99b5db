/*
 * Static helpers for hashing, reading application meta-data, keeping saved accounts as JSON,
 * counting registrations per week in their own preferences file, saving images to the gallery, URL
 * encoding, system downloads and naming the current network. The register count is keyed by the
 * string from getRegisterWeek, which is passed to both setRegisterNum and getRegisterNum.
 * String2AccountList and AccountList2String convert the same JSON array shape in both directions.
 */
package com.obteria.sdk.tools;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.obteria.sdk.UnionWan3456;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tool {

	// 每周注册次数单独存放，退出登录清数据时不受影响
	private static final String REGISTER_PREFS = "yssdk_register";

	/** 小写十六进制的 MD5 (UTF-8) */
	public static String Md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff prints a negative byte such as -1 as "ff" rather than
				// sign-extended, so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to occur.
			throw new IllegalStateException(e);
		}
	}

	private static Object getConfig(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Bundle.get returns the raw typed value, so numbers declared in the manifest arrive
			// as Integer or Float rather than String.
			return info.metaData == null ? null : info.metaData.get(name);
		} catch (Exception e) {
			LogUtils.e(34, "读取配置失败:" + name);
			return null;
		}
	}

	/** 包配置(application meta-data)中的字符串值，读不到时为 "" */
	public static String getConfigKey(Context context, String name) {
		Object value = getConfig(context, name);
		// String.valueOf turns non-string values into text; for example, an Integer 5 becomes "5".
		return value == null ? "" : String.valueOf(value);
	}

	/** 包配置中的整数值，读不到时为 0 */
	public static int getConfigId(Context context, String name) {
		Object value = getConfig(context, name);
		if (value instanceof Integer) {
			return (Integer) value;
		}
		try {
			// Other values are trimmed and parsed, so " 42" gives 42; a Float such as 1.5 fails to
			// parse and yields 0.
			return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 清空内存中的登录状态 */
	public static void resetData() {
		// Only these three static fields are cleared; nothing in SharedPreferences is touched.
		UnionWan3456.isLogin = false;
		UnionWan3456.cp_bind_phone_switch = 0;
		UnionWan3456.cp_identify_switch = 0;
	}

	/** 已保存帐号: [{"username":..,"userpass":..}] */
	public static List<HashMap<String, String>> String2AccountList(String text) throws JSONException {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		JSONArray array = new JSONArray(text);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			// username is required and a missing one throws JSONException, while a missing
			// userpass becomes an empty string.
			map.put("username", item.getString("username"));
			map.put("userpass", item.optString("userpass"));
			list.add(map);
		}
		return list;
	}

	public static String AccountList2String(List<HashMap<String, String>> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (HashMap<String, String> map : list) {
			JSONObject item = new JSONObject();
			// JSONObject.put with a null value removes the key, so a map without a username writes
			// an entry that String2AccountList later rejects.
			item.put("username", map.get("username"));
			item.put("userpass", map.get("userpass"));
			array.put(item);
		}
		return array.toString();
	}

	public static void setRegisterNum(Context context, String week) {
		SharedPreferences sp = context.getSharedPreferences(REGISTER_PREFS, Context.MODE_PRIVATE);
		// The count for this week key is read, incremented and written back with commit, which
		// stores it before returning; a week not seen before starts at 0.
		sp.edit().putInt(week, sp.getInt(week, 0) + 1).commit();
	}

	public static int getRegisterNum(Context context, String week) {
		return context.getSharedPreferences(REGISTER_PREFS, Context.MODE_PRIVATE).getInt(week, 0);
	}

	/** 注册计数的键 "年_周"，例如 "2024_7"；十二月里的第 1 周算下一年 */
	public static String getRegisterWeek(Calendar ca) {
		int year = ca.get(Calendar.YEAR);
		// A late-December day that the Calendar already counts as week 1 would otherwise share its
		// key with week 1 at the start of the same year; for year Y it gives "Y+1_1".
		if (ca.get(Calendar.WEEK_OF_YEAR) == 1 && ca.get(Calendar.MONTH) == Calendar.DECEMBER) year++;
		return year + "_" + ca.get(Calendar.WEEK_OF_YEAR);
	}

	/** 图片存入相册 */
	public static void savePic(Context context, Bitmap bitmap, String name) {
		if (bitmap == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		try {
			Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// insert may return null when no row could be created, and then nothing is written.
			OutputStream out = uri == null ? null : context.getContentResolver().openOutputStream(uri);
			if (out != null) {
				// PNG is lossless, so the quality of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
		} catch (Exception e) {
			LogUtils.e(34, "保存图片失败:" + e);
		}
	}

	public static String doEncode(String text) {
		try {
			// Form encoding, so "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/** 交给系统下载管理器下载 */
	public static void download(Context context, String url) {
		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			// The notification stays visible while downloading and after completion.
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.enqueue(request);
		} catch (Exception e) {
			// Any failure, such as a URL that DownloadManager.Request rejects, is only logged and
			// shown as a short toast.
			LogUtils.e(34, "下载失败:" + url);
			ToastTool.showToast(context, "下载地址无效", 2000);
		}
	}

	/** wifi / 2g / 3g / 4g / 5g / none */
	public static String getCurrentNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "none";
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "wifi";
			}
			// Subtypes not listed here, including unknown ones, report "3g".
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_NR:
				return "5g";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2g";
			default:
				return "3g";
			}
		} catch (SecurityException e) {
			// Lacking the network-state permission raises SecurityException, which is reported as
			// "none".
			return "none";
		}
	}
}
