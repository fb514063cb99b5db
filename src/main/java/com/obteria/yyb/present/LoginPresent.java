/*
 * Logs a user in against the game server through two entry points: ysLogin sends the YSDK login
 * record (open id, platform, access token), ysChangeLogin sends a typed username and password
 * instead, and both add device fields, sign the body with DesTool and post to the same endpoint.
 * Each shows a loading dialog and stores it with the context, and onSuccess and onFailed use those
 * stored values. A reply with errno 3101 re-registers the YSDK user listener and constructs a
 * LoginDialog, errno 1 fills a YSUser, saves shadow credentials and sets the shared token, and any
 * other code reports LOGIN_FAIL.
 */
package com.obteria.yyb.present;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.obteria.sdk.tools.AESHelper;
import com.obteria.yyb.LoginDialog;
import com.obteria.yyb.Wan3456;
import com.obteria.yyb.bean.YSUser;
import com.obteria.yyb.listener.UserCallBackListener;
import com.obteria.yyb.tools.DesTool;
import com.obteria.yyb.tools.StatusCode;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.tools.Tool;
import com.obteria.sdk.tools.Helper;
import com.obteria.yyb.utils.DeviceUtils;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresent implements HttpUtils_2.HttpSingleListener {

	private UserCallBackListener mUserCallBackListener;
	private Context mContext;
	/**
	 * Replaced by each login call, so it tracks only the most recent request; both listener
	 * methods dismiss it.
	 */
	private Dialog dialog;

	public LoginPresent(UserCallBackListener mUserCallBackListener) {
		this.mUserCallBackListener = mUserCallBackListener;
	}

	public void ysLogin(Context context){
		this.mContext=context;
		dialog = Helper.loadingDialog(context, "正在加载...");
		try {
			UserLoginRet ret = new UserLoginRet();
			// Fills ret with the current YSDK login record; its open id, platform and token are
			// sent below.
			YSDKApi.getLoginRecord(ret);
			MyJSONObject js=new MyJSONObject();
			js.put("channel_ad_id",Tool.getConfigId(context,"channelAdId"));
			js.put("random_id",DeviceUtils.getAndroidID());
			js.put("imei",DeviceUtils.getImei());
			js.put("mac",DeviceUtils.getMacAddress());
			js.put("sdk_version", StatusCode.SDK_VERSION);
			js.put("open_id",ret.open_id);
			// Platform 1 maps to "qq"; every other value maps to "wechat".
			js.put("account_type",ret.platform==1?"qq":"wechat");
			js.put("ysdk_access_token",ret.getAccessToken());
			js.put("debug",false);
			String sign=DesTool.getSign(context,js.toString());
			HttpUtils_2.getInstance().doPost("https://apix.gamesdk.example/v3/user/ysdklogin?sign="+sign,js,this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same endpoint as ysLogin but identifies the account by the given username and
	 * password, with no YSDK open id or token.
	 */
	public void ysChangeLogin(Context context,String userName,String userPassword){
		this.mContext=context;
		dialog = Helper.loadingDialog(context, "正在加载...");
		try {
			UserLoginRet ret = new UserLoginRet();
			YSDKApi.getLoginRecord(ret);
			MyJSONObject js=new MyJSONObject();
			js.put("channel_ad_id",Tool.getConfigId(context,"channelAdId"));
			js.put("random_id",DeviceUtils.getAndroidID());
			js.put("imei",DeviceUtils.getImei());
			js.put("mac",DeviceUtils.getMacAddress());
			js.put("sdk_version", StatusCode.SDK_VERSION);
			js.put("username",userName);
			js.put("password",userPassword);
			js.put("debug",false);
			String sign=DesTool.getSign(context,js.toString());
			HttpUtils_2.getInstance().doPost("https://apix.gamesdk.example/v3/user/ysdklogin?sign="+sign,js,this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(int type) {
		// A transport failure becomes LOGIN_FAIL with a fixed message and no server text.
		dialog.dismiss();
		YSUser ysUser = new YSUser();
		ysUser.setMsg("登录失败");
		mUserCallBackListener.onLoginCallBack(YSUser.LOGIN_FAIL,ysUser);
	}

	@Override
	public void onSuccess(String response) {
		LogUtils.d("1.1.6","邑世登录回调");
		dialog.dismiss();
		YSUser ysUser = new YSUser();
		try {
			JSONObject json = new JSONObject(response);
			// This branch makes no onLoginCallBack call itself; the result is left to the YSDK
			// user listener and LoginDialog set up here.
			if(json.optInt("errno")==3101){
				YSDKApi.setUserListener(Wan3456.getInstance().getYYBUserListener(mContext));
				new LoginDialog(
						mContext,
						Helper.getResStyle(mContext,
								"yssdk_yeepay_dialog_style"));
			}else{
				if(json.optInt("errno")!=1){
					ysUser.setMsg(json.optString("msg"));
					mUserCallBackListener.onLoginCallBack(YSUser.LOGIN_FAIL,ysUser);
				}else{
					SharedPreferences sharedPreferences = mContext.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// optJSONObject gives null when data is missing; the next line then throws,
					// and the general catch below reports LOGIN_FAIL.
					JSONObject jsonData = json.optJSONObject("data");
					ysUser.setMsg(json.optString("msg"));
					ysUser.setUid(jsonData.optString("userid"));
					ysUser.setTstamp(jsonData.optInt("tstamp"));
					ysUser.setSign(jsonData.optString("sign"));
					// shadowName is stored whenever the key exists, even empty, while the password
					// is stored only when non-empty.
					if(jsonData.has("shadowName")){
						String shadowName = jsonData.optString("shadowName");
						editor.putString("name", shadowName);
						editor.commit();
					}
					if(jsonData.has("shadowPswd")&&!TextUtils.isEmpty(jsonData.optString("shadowPswd"))){
						String shadowPswd = jsonData.optString("shadowPswd");
						// What is stored is AESHelper's decryption of the server value, keyed with
						// this context and these preferences.
						editor.putString("password", AESHelper.decrypt(shadowPswd, mContext,sharedPreferences));
						editor.commit();
					}
					// The token lives on the Wan3456 singleton; PayPresent sends it with every pay
					// request.
					Wan3456.getInstance().token=jsonData.optString("token");
					mUserCallBackListener.onLoginCallBack(YSUser.LOGIN_SUCCESS,ysUser);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ysUser.setMsg("登录异常");
			mUserCallBackListener.onLoginCallBack(YSUser.LOGIN_FAIL,ysUser);
		}catch (Exception e){
			e.printStackTrace();
			ysUser.setMsg("登录异常");
			mUserCallBackListener.onLoginCallBack(YSUser.LOGIN_FAIL,ysUser);
		}
	}
}
