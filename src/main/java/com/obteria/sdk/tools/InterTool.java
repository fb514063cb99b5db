/*
 * Front end for the SDK's server calls and dialogs, all sharing one SharedPreferences file and one
 * context field. doInit, doGetAccountList and passSer build a JSON body from stored or device
 * values and sign its text with UnionDesTool. They append that sign to the URL and post the body
 * through HttpUtils_2. FloatParamsTask checks data state in the background and sets unread flags.
 * The exit and expired-token dialogs report to UnionWan3456's static listeners and close the
 * floating view. Several methods replace the shared context with the one they receive.
 */
package com.obteria.sdk.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.activity.InfoActivity;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.bean.SerInfo;
import com.obteria.sdk.impl.GetAccountCallback;
import com.obteria.sdk.impl.InitCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InterTool {

	public static InterTool instance = null;
	public Context context;
	public SharedPreferences sharedPreferences;
	public String pUrl;
	public String cUrl;
	public String eUrl;
	private FloatParamsTask fTask;
	public static List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> slist = new ArrayList<HashMap<String, String>>();
	public static String stringlist;

	InterTool(Context context) {
		this.context = context;
		// The preference file 'yssdk_info' holds the device values, token, role data and unread
		// flags that the methods below read and write.
		sharedPreferences = context.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
	}

	public static InterTool getInstance(Context context) {
		// Only the first caller's context opens the preferences; contexts passed in on later calls
		// are ignored here.
		if (instance == null) {
			instance = new InterTool(context);
		}
		return instance;
	}

	// 初始化
	public void doInit(Context context) {
		try {
			this.context = context;
			// Each value prefers a stored preference and falls back to a device or config lookup.
			// Java evaluates the fallback call even when the preference exists.
			MyJSONObject js = new MyJSONObject();
			js.put("channel_ad_id", sharedPreferences.getInt(
					"channel_ad_id",
					Tool.getConfigId(context, "channelAdId")));
			js.put("random_id", sharedPreferences.getString("random_id",
					ApkInfo.getRandomId(context, sharedPreferences)));
			js.put("imei",
					sharedPreferences.getString("imei",
							ApkInfo.getImei(context)));
			js.put("mac",
					sharedPreferences.getString("mac",
							ApkInfo.getMac(context)));
			js.put("brand", sharedPreferences.getString("brand", null));
			js.put("model", sharedPreferences.getString("model", null));
			js.put("net_type",
					sharedPreferences.getString("net_type", null));
			js.put("game_version",
					sharedPreferences.getString("game_version",
							ApkInfo.getGameVersion(context)));
			js.put("sdk_version", "4.1.1");
			js.put("os_version",
					sharedPreferences.getString("os_version", null));
			// The sign is computed over js.toString(), the same text HttpUtils_2 writes as the
			// body, and it is sent as a URL query parameter.
			String sign = UnionDesTool.getSign(context, js.toString(),
					sharedPreferences);
			HttpUtils_2.getInstance().doPost(
					context,
					"https://api.gamesdk.example/v3/game/init?sign=" + sign,
					js,
					new InitCallback(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 悬浮窗参数
	public void getFloatParams(Context context) {
		LogUtils.i(34, "获取悬浮窗信息" + ">>>>>>>");
		this.context = context;
		// A new task is created on every call, because an AsyncTask instance can run only once.
		fTask = new FloatParamsTask();
		fTask.execute("");
	}
	// 账号列表获取

	public void doGetAccountList(Context context) {
		try {
			// A cached 'userlist' skips the request. Either way the cached value, or null, is left
			// in the static stringlist.
			InterTool.stringlist = sharedPreferences.getString("userlist",null);
			if (InterTool.stringlist == null) {
				MyJSONObject js = new MyJSONObject();
				js.put("channel_ad_id", sharedPreferences.getInt(
						"channel_ad_id",
						Tool.getConfigId(context, "channelAdId")));
				js.put("random_id",
						sharedPreferences.getString("random_id",
								ApkInfo.getRandomId(context, sharedPreferences)));
				js.put("imei",
						sharedPreferences.getString("imei",
								ApkInfo.getImei(context)));
				js.put("mac",
						sharedPreferences.getString("mac",
								ApkInfo.getMac(context)));
				String sign = UnionDesTool.getSign(context, js.toString(),
						sharedPreferences);
				HttpUtils_2.getInstance().doPost(
						"https://api.gamesdk.example/v3/user/deviceuser?sign=" + sign,
						js,
						new GetAccountCallback(context));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// ===================传递游戏信息===============//
	public void passSer(SerInfo serInfo) {
		// Role data is saved before the request, so it is kept even when the report fails.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("roleId", serInfo.getRoleId());
		editor.putInt("serverId", serInfo.getServerId());
		editor.putString("serverName", serInfo.getServerName());
		editor.putString("gameRole", serInfo.getGameRole());
		editor.putInt("roleLevel", serInfo.getRoleLevel());
		editor.commit();
		try {
			final MyJSONObject js = new MyJSONObject();
			js.put(
					  "token",
					  sharedPreferences.getString("token", ""));
			js.put("role_id", serInfo.getRoleId());
			js.put("role_name", serInfo.getGameRole());
			js.put("role_level",serInfo.getRoleLevel());
			// The server id is sent as a string, although it is stored as an int.
			js.put("server_id", String.valueOf(serInfo.getServerId()));
			js.put("server_name", serInfo.getServerName());
			String sign = UnionDesTool.getSign(context, js.toString(),
					sharedPreferences);
			HttpUtils_2.getInstance().doPost(
					-1,
					"https://api.gamesdk.example/v3/user/playerinfo?sign=" + sign,
					js,
					new HttpUtils_2.HttpSingleListener() {
						@Override
						public void onSuccess(String response) {
							if (response != null) {
								LogUtils.i(35, "传递游戏信息back>>>>>>>>>>"
										+ response);
								// 解析返回信息
								try {
									JSONObject jobj = new JSONObject(response);
									// errno 1 reports 19. errno 2 reports 20 and asks the user to
									// log in again. Any other errno, a parse error, a null
									// response or a network failure reports 20.
									if (jobj.getInt("errno") == 1) {
										UnionWan3456.serListener.callback(19);
									} else if (jobj.getInt("errno") == 2) {
										UnionWan3456.serListener.callback(20);
										showTokenErro(context, sharedPreferences);// token失效，提示重新登录

									} else
										UnionWan3456.serListener.callback(20);
								} catch (JSONException e) {
									e.printStackTrace();
									UnionWan3456.serListener.callback(20);
								}
							} else {
								UnionWan3456.serListener.callback(20);
							}
						}

						public void onFailed(int failed) {
							UnionWan3456.serListener.callback(20);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ========退出弹窗========//

	public void showExitDialog(final Context context) {
		this.context = context;
		// show() comes first because AlertDialog installs its own content while showing. The size
		// and content view set afterwards then replace that content instead of being overwritten
		// by it.
		final Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.8f;
		window.setAttributes(lp);
		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		int w = d.getWidth();
		// Width is a share of the screen width. A 'sreen' value of 5 gives 5/6, and any other
		// value (default 4) gives 7/15; for example, 1080 px gives 900 or 504. Multiplying before
		// dividing keeps integer precision.
		if (sharedPreferences.getInt("sreen", 4) == 5)
			dialog.getWindow().setLayout(w * 5 / 6, WindowManager.LayoutParams.WRAP_CONTENT); // 设置宽度占5/6
		else
			dialog.getWindow().setLayout(w * 7 / 15, WindowManager.LayoutParams.WRAP_CONTENT); // 设置宽度占7/15
		dialog.setCanceledOnTouchOutside(false);// 点击空白处不能取消弹窗
		dialog.setContentView(Helper.getLayoutId(context, "wan3456_dialog_exit"));
		// exit_continue exit_exit
		Button exit = (Button) dialog.findViewById(Helper.getResId(context,
				"wan3456_exit_exit"));// 退出
		Button ct = (Button) dialog.findViewById(Helper.getResId(context,
				"wan3456_exit_continue"));// 继续
		RelativeLayout to_recomand = (RelativeLayout) dialog
				.findViewById(Helper.getResId(context, "wan3456_exit_recommand"));
		RelativeLayout to_gift = (RelativeLayout) dialog.findViewById(Helper.getResId(context, "wan3456_exit_gift"));
		to_gift.setClickable(true);
		to_recomand.setClickable(true);
		// A back press cancels the dialog and reports code 11, 'continue game', just like the
		// continue button.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				UnionWan3456.exitListener.callback(11,
						"continue game");
			}
		});
		// 点击跳转礼包界面
		to_gift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gift page needs a logged-in user; otherwise a toast is shown and the dialog
				// stays open.
				if (UnionWan3456.isLogin) {
					InfoActivity.show(context, 3);
					UnionWan3456.exitListener.callback(11,
							"continue game");
					dialog.dismiss();
				} else {
					ToastTool.showToast(context, "请先登录帐号！",
							2500);
				}
			}
		});
		// 点击推荐界面
		to_recomand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoActivity.show(context, 6);
				UnionWan3456.exitListener.callback(11,
						"continue game");
				dialog.dismiss();
			}
		});
		// 点击退出
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeFloatView(context);
				dialog.dismiss();
			}
		});
		// 点击继续
		ct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnionWan3456.exitListener.callback(11,
						"continue game");
				dialog.dismiss();
			}
		});
	}

	/**
	 * On exit, data is reset and the floating view is paused and closed before code 10, 'exit
	 * game', is reported.
	 */
	private void closeFloatView(Context context) {
		// 数据清理...
		Tool.resetData();
		// 隐藏悬浮窗
		UnionWan3456.getInstance(context).onPause();
		UnionWan3456.getInstance(context).closeFloatView();
		UnionWan3456.exitListener.callback(10, "exit game");
	}

	/**
	 * 错误提示框
	 */
	public void showTokenErro(final Context context,
			final SharedPreferences sharedPreferences) {

		AlertDialog.Builder b = new AlertDialog.Builder(context);
		// The dialog cannot be cancelled, so the user's only way out is the re-login button.
		b.setCancelable(false);
		b.setTitle("提示");
		b.setMessage("登录凭证已过期，请重新登录游戏！");

		b.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Data is cleared and the logout callback fires before the floating view is paused
				// and closed.
				Tool.resetData();
				dialog.dismiss();
				UnionWan3456.userListener.onLogout();
				UnionWan3456.getInstance(context).onPause();
				UnionWan3456.getInstance(context).closeFloatView();
			}
		});
		b.create().show();
	}

	// 请求悬浮窗信息
	@SuppressWarnings("unused")
	private class FloatParamsTask extends AsyncTask<String, Integer, String> {

		/**
		 * Holds the raw reply; it stays null if building the request throws a JSONException.
		 */
		String body;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				MyJSONObject js = new MyJSONObject();
				js.put("token", sharedPreferences.getString("token", ""));
				String sign = UnionDesTool.getSign(context, js.toString(),
						sharedPreferences);
				body = NetTool
						.postURL("https://api.gamesdk.example/v3/user/checkdatastate?sign="
								+ sign, js);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return body;
		}

		/**
		 * Runs on the main thread after doInBackground. Every branch below, including the
		 * null-body and parse-error cases, ends by showing the floating view.
		 */
		protected void onPostExecute(String result) {
			SharedPreferences.Editor editor = sharedPreferences.edit();

			if (body != null) {
				LogUtils.i(35, "FloatParamsTask back>>>>>" + body);
				try {
					JSONObject js = new JSONObject(result);
					// A red-dot flag is set for each section whose server time is newer than the
					// stored one. For example, a stored recommend time of '0' and a server value
					// of 5 sets 'isred' to 1. Messages use != rather than <, so any change at all
					// flags them.
					if (js.getInt("errno") == 1) {
						JSONObject jo = js.getJSONObject("data");
						// ==============判断是否有更新=============//
						// 推荐
						if (Integer.parseInt(sharedPreferences.getString(
								"recommend_update_time", "0")) < jo
								.getInt("recommand_time"))
							editor.putInt("isred", 1);
						// 活动
						if (Integer.parseInt(sharedPreferences.getString(
								"ac_update_time", "0")) < jo
								.getInt("last_news"))
							editor.putInt("isred_ac", 1);
						// 礼包
						if (Integer.parseInt(sharedPreferences.getString(
								"peck_update_time", "0")) < jo
								.getInt("last_gift"))
							editor.putInt("isred_peck", 1);
						// 聊天消息
						if (sharedPreferences.getInt(
								"message_update_time", 0) != jo
								.getInt("last_message"))
							editor.putInt("isred_mes", 1);
						// 客服信息
						if (sharedPreferences.getInt(
								"service_update_time", 0) < jo
								.getInt("last_service_message"))
							editor.putInt("isred_kf", 1);
						// The stored times are then replaced by the server's values, so the same
						// update is flagged only once; the flags themselves are not cleared here.
						editor.putInt("message_update_time",
								jo.getInt("last_message"));
						editor.putInt("service_update_time",
								jo.getInt("last_service_message"));
						editor.putString("recommend_update_time",
								String.valueOf(jo.getInt("recommand_time")));
						editor.putString("ac_update_time",
								String.valueOf(jo.getInt("last_news")));
						editor.putString("peck_update_time",
								String.valueOf(jo.getInt("last_gift")));
						editor.commit();

						UnionWan3456.getInstance(context).showFloatView();
					} else {
						LogUtils.i(34,
								"FloatParamsTask:" + js.getString("msg"));
						UnionWan3456.getInstance(context).showFloatView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UnionWan3456.getInstance(context).showFloatView();
				}
			} else {
				UnionWan3456.getInstance(context).showFloatView();
			}
		}
	}

}
