/*
 * Runs the SDK start-up handshake: init gathers config and device fields into a JSON body, signs
 * its text with DesTool and posts it, with this object as the listener. onFailed and onSuccess
 * then set the static Wan3456.isInit flag and report INIT_FAIL or INIT_SUCCESS to the listener
 * given at construction. On success the server's settings are copied into the "yssdk_info"
 * preferences before Helper decides whether an update is due. The context kept by init is what
 * onSuccess later uses, so init must run before any reply arrives.
 */
package com.obteria.yyb.present;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.tools.Helper;
import com.obteria.yyb.Wan3456;
import com.obteria.yyb.listener.InitCallBackListener;
import com.obteria.yyb.tools.DesTool;
import com.obteria.yyb.tools.StatusCode;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.tools.Tool;
import com.obteria.yyb.utils.DeviceUtils;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InitPresent implements HttpUtils_2.HttpSingleListener {
	/**
	 * Null until init runs; onSuccess reads it for preferences and the update check.
	 */
	private Context mContext;
	private InitCallBackListener mInitCallBackListener;

	public InitPresent(InitCallBackListener mInitCallBackListener) {
		this.mInitCallBackListener = mInitCallBackListener;
	}

	public void init(Context context) {
		mContext = context;
		try {
			MyJSONObject jsonObject = new MyJSONObject();
			jsonObject.put("channel_ad_id", Tool.getConfigId(context,"channelAdId"));
			jsonObject.put("random_id", DeviceUtils.getAndroidID());
			jsonObject.put("imei", DeviceUtils.getImei());
			jsonObject.put("mac", DeviceUtils.getMacAddress());
			jsonObject.put("brand", DeviceUtils.getManufacturer());
			jsonObject.put("model", DeviceUtils.getModel());
			jsonObject.put("net_type", Tool.getCurrentNetworkType(context));
			jsonObject.put("game_version", DeviceUtils.getGameVersion());
			jsonObject.put("sdk_version", StatusCode.SDK_VERSION);
			jsonObject.put("os_version", DeviceUtils.getSDKVersion());
			// The signature covers the body's serialized text, so every field must be put before
			// this line.
			String sign = DesTool.getSign(context, jsonObject.toString());
			HttpUtils_2.getInstance().doPost("https://apix.gamesdk.example/v3/game/init?sign=" + sign, jsonObject, this);
		} catch (JSONException | PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogUtils.d("1.1.6", "获取参数异常------");
		}
	}


	@Override
	public void onFailed(int type) {
		// Cleared so later code sees the SDK as not initialised after a transport failure.
		Wan3456.isInit = false;
		mInitCallBackListener.callback(StatusCode.INIT_FAIL, "初始化失败");
	}

	@Override
	public void onSuccess(String response) {
		LogUtils.d("1.1.6", response);
		try {
			JSONObject json = new JSONObject(response);
			int errno = json.optInt("errno");
			// Only errno 1 counts as success; a missing errno reads as 0 through optInt and is
			// treated as failure.
			if (errno != 1) {
				Wan3456.isInit = false;
				mInitCallBackListener.callback(StatusCode.INIT_FAIL, "初始化失败");
			} else {
				Wan3456.isInit = true;
				SharedPreferences sharedPreferences = mContext.getSharedPreferences("yssdk_info", mContext.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				JSONObject jo = json.getJSONObject("data");
				// Read with optInt, so a missing key gives 0, while the getXxx calls below throw
				// JSONException on a missing key and send control to the catch before anything is
				// committed.
				Wan3456.yyb_status=jo.optInt("yyb_status");
				editor.putInt("update", jo.getInt("update"));
				// The server sends the version as a string; it is stored as an int under
				// "versionCode".
				editor.putInt("versionCode", Integer.parseInt(jo.getString("update_version")));
				editor.putString("updateUrl", jo.getString("update_url"));
				editor.putString("explain", jo.getString("update_notice"));
				editor.putString("tjUrl", jo.getString("recommend_game_url"));
				editor.putString("tel", jo.getString("tel"));
				editor.putString("qq", jo.getString("qq"));
				editor.putString("platform_qq", jo.getString("platform_service_qq"));
				editor.putString("giftUrl", jo.getString("gift_url"));
				editor.putString("activityUrl", jo.getString("activity_url"));
				editor.putString("bbsUrl", jo.getString("bbs_url"));
				editor.putString("service_center_url", jo.getString("service_center_url"));
				editor.putString("agreement_url", jo.getString("agreement_url"));
				editor.putString("message_center_url", jo.getString("message_center_url"));
				editor.putString("last_message_url", jo.getString("last_message_url"));
				// These two keys are optional: a missing parent_trace_url stores "" and a missing
				// register_type stores 0 instead of failing.
				editor.putString("parent_trace_url", jo.optString("parent_trace_url",""));
				editor.putInt("register_type",jo.optInt("register_type"));
				// commit writes synchronously, so the Helper calls below that read the same
				// preferences see the new values.
				editor.commit();
				// Any non-zero hide_ltd sets isHide; for example 2 gives true and 0 gives false.
				UnionWan3456.isHide = jo.getInt("hide_ltd") == 0 ? false : true;
				//检测是否需要更新
				if (Helper.checkUpdate(mContext, sharedPreferences)) {
					Helper.update(mContext, sharedPreferences.getInt("update", 0), sharedPreferences);
				} else {
					UnionWan3456.hasInit = true;
				}
				mInitCallBackListener.callback(StatusCode.INIT_SUCCESS, "初始化成功");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Reached when data or a required key is missing; isInit may already have been set
			// true above, so it is reset here.
			Wan3456.isInit = false;
			mInitCallBackListener.callback(StatusCode.INIT_FAIL, "初始化失败");
		}
	}


}
