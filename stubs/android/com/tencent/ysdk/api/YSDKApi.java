// Plain stand-in for the YSDK sign-in and billing SDK entry point, not a rebuild: only the members the app calls.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class YSDKApi {
	private static final int FLAG_SUCCESS = 0;
	private static final int FLAG_LOGIN_RECORD_INVALID = 3100;
	private static final int FLAG_PAY_USER_CANCEL = 4001;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/** One open_id per platform for the device's account, as the app sees it. */
	private static final Map<ePlatform, String> openIds = new HashMap<>();
	private static UserListener userListener;
	private static UserLoginRet record;
	private static int nextLoginFlag = FLAG_SUCCESS;
	private static boolean paid;

	private YSDKApi() {
	}

	public static void setUserListener(UserListener listener) {
		userListener = listener;
	}

	/** Signs in on the platform, records the login and tells the user listener. */
	public static void login(ePlatform platform) {
		// Signs in at once with random tokens and opens no QQ or WeChat app, unlike YSDK, which
		// signs in through that app.
		final UserLoginRet ret = new UserLoginRet();
		ret.platform = platform.val();
		int flag = nextLoginFlag;
		nextLoginFlag = FLAG_SUCCESS;
		if (flag == FLAG_SUCCESS && platform == ePlatform.None) flag = -1;
		ret.flag = flag;
		if (flag == FLAG_SUCCESS) {
			String openId = openIds.get(platform);
			if (openId == null) {
				openId = hex().toUpperCase();
				openIds.put(platform, openId);
			}
			String name = platform == ePlatform.QQ ? "qq" : "wx";
			ret.open_id = openId;
			ret.access_token = hex();
			ret.pay_token = platform == ePlatform.QQ ? hex() : "";
			ret.pf = "desktop_m_" + name + "-2001-android-2011-" + name;
			ret.pf_key = hex();
			ret.msg = "success";
			record = ret;
		} else {
			ret.msg = "login failed: " + flag;
		}
		final UserListener listener = userListener;
		if (listener != null) {
			MAIN.post(new Runnable() {
				@Override
				public void run() {
					listener.OnLoginNotify(ret);
				}
			});
		}
	}

	/** Fills ret from the login record; flag 3100 when there is none. */
	public static void getLoginRecord(UserLoginRet ret) {
		UserLoginRet r = record;
		if (r == null) {
			ret.flag = FLAG_LOGIN_RECORD_INVALID;
			ret.platform = ePlatform.None.val();
			ret.open_id = ret.pf = ret.pf_key = ret.access_token = ret.pay_token = "";
			ret.msg = "no login record";
			return;
		}
		ret.flag = FLAG_SUCCESS;
		ret.platform = r.platform;
		ret.open_id = r.open_id;
		ret.pf = r.pf;
		ret.pf_key = r.pf_key;
		ret.access_token = r.access_token;
		ret.pay_token = r.pay_token;
		ret.msg = r.msg;
	}

	public static void logout() {
		record = null;
	}

	/** Recharges saveValue game coins in zoneId; the answer comes to listener on the main thread. */
	public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
			String ysdkExtInfo, PayListener listener) {
		// Answers from the paid flag and shows no pay screen, unlike YSDK, which opens its own
		// payment page.
		final PayRet ret = new PayRet();
		ret.ysdkExtInfo = ysdkExtInfo;
		if (record == null) {
			ret.ret = 1;
			ret.flag = FLAG_LOGIN_RECORD_INVALID;
			ret.msg = "no login record";
		} else if (paid) {
			ret.ret = 0;
			ret.flag = FLAG_SUCCESS;
			ret.payState = 0;
			ret.msg = "paid " + saveValue + " in zone " + zoneId;
		} else {
			ret.ret = 1;
			ret.flag = FLAG_PAY_USER_CANCEL;
			ret.payState = 1;
			ret.msg = "not paid";
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.OnPayNotify(ret);
			}
		});
	}

	public static void onCreate(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void handleIntent(Intent intent) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Tests only: every recharge completes as paid until a call sets false or resetForTest runs. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/** Tests only: the next login answers this flag (e.g. 1001, cancelled) instead of signing in. */
	public static void setNextLoginFlagForTest(int flag) {
		nextLoginFlag = flag;
	}

	/** Tests only: no record, no listener, unpaid, next login succeeds. */
	public static void resetForTest() {
		record = null;
		userListener = null;
		paid = false;
		nextLoginFlag = FLAG_SUCCESS;
	}

	private static String hex() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
