/*
 * Shared UI and device helpers for the SDK screens. Resources are looked up by name at run time in
 * the host package, dialogs are built from those layouts, device and config values are written to
 * the caller's preferences, and update checks compare stored server values with the installed
 * version code. Several helpers change UnionWan3456's static flags: openShakeFloat clears isShake,
 * and update sets hasInit once the user may continue.
 */
package com.obteria.sdk.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obteria.sdk.UnionWan3456;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Helper {

	public static int getLayoutId(Context context, String name) {
		// getIdentifier returns 0 when no resource of that name and type exists, so a wrong name
		// is noticed only where the id is later used.
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getResDraw(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getResStyle(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	/** 已显示的加载框（转圈 + 文字），dismiss 后可再次 show */
	public static Dialog loadingDialog(Context context, String msg) {
		// Returned already showing; the caller dismisses it, as PayActivity does when its request
		// returns.
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(getLayoutId(context, "wan3456_progress_loading_view"));
		((TextView) dialog.findViewById(getResId(context, "wan3456_loading_mes"))).setText(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static Dialog loadingDialog2(String msg, Context context) {
		// The same dialog with the arguments in the other order.
		return loadingDialog(context, msg);
	}

	/** 写入设备与包配置信息 */
	public static void getPhoneDev(Context context, SharedPreferences sp, int screenOrientation) {
		SharedPreferences.Editor editor = sp.edit();
		// Only 5 is kept; every other value is stored as 4, which PayActivity reads as landscape.
		editor.putInt("sreen", screenOrientation == 5 ? 5 : 4); // 4 横屏 5 竖屏
		editor.putInt("channel_ad_id", Tool.getConfigId(context, "channelAdId"));
		editor.putString("app_key", Tool.getConfigKey(context, "appKey"));
		// getRandomId commits a newly made id itself before this editor writes the same value.
		editor.putString("random_id", ApkInfo.getRandomId(context, sp));
		editor.putString("imei", ApkInfo.getImei(context));
		editor.putString("mac", ApkInfo.getMac(context));
		editor.putString("brand", Build.MANUFACTURER);
		editor.putString("model", Build.MODEL);
		editor.putString("net_type", Tool.getCurrentNetworkType(context));
		editor.putString("game_version", ApkInfo.getGameVersion(context));
		editor.putString("os_version", Build.VERSION.RELEASE);
		// commit writes synchronously, so the values are stored when this method returns.
		editor.commit();
	}

	/** 摇一摇：震动并重新显示悬浮球 */
	public static void openShakeFloat(Context context, SharedPreferences sp, Vibrator vibrator) {
		if (vibrator != null) {
			vibrator.vibrate(300);
		}
		// The shake flag is cleared even without a login; the float view is shown only once a user
		// is logged in.
		UnionWan3456.isShake = false;
		if (UnionWan3456.isLogin) {
			UnionWan3456.getInstance(context).showFloatView();
		}
	}

	/** 帐号输入框下的已保存帐号列表，选中后填入帐号和密码 */
	public static PopupWindow getAccountPopupWindow(final Activity activity, SharedPreferences sp,
			final EditText edit_name, final EditText edit_pwd, final ImageButton more_btn,
			List<HashMap<String, String>> list) {
		// A null list becomes empty, so the popup shows no entries instead of failing.
		final List<HashMap<String, String>> accounts = list == null ? new ArrayList<HashMap<String, String>>() : list;
		List<String> names = new ArrayList<String>();
		for (HashMap<String, String> map : accounts) {
			names.add(map.get("username"));
		}
		View view = LayoutInflater.from(activity).inflate(getLayoutId(activity, "wan3456_pop_login_more"), null, false);
		ListView listView = (ListView) view.findViewById(getResId(activity, "wan3456_account_listview"));
		listView.setAdapter(new ArrayAdapter<String>(activity, getLayoutId(activity, "wan3456_login_pop_item"),
				getResId(activity, "wan3456_login_pop_name"), names));
		// Widened by 5.5dp on each side of the name field: if dp2px gives 11 px, a 300 px field
		// yields 322 px. WRAP_CONTENT is used only when that sum is 0.
		int width = edit_name.getWidth() + 2 * ScreenUtils.dp2px(activity, 5.5F);
		final PopupWindow popupWindow = new PopupWindow(view, width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// names was built from accounts in the same order, so the clicked position indexes
				// the matching map.
				HashMap<String, String> map = accounts.get(position);
				edit_name.setText(map.get("username"));
				edit_pwd.setText(map.get("userpass"));
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every dismissal, whether an outside touch or a picked account, resets the arrow
				// drawable.
				more_btn.setImageResource(getResDraw(activity, "wan3456_more_press"));
			}
		});
		return popupWindow;
	}

	/** 游戏服务协议 */
	public static void createServiceDialog(Context context, SharedPreferences sp) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(getLayoutId(context, "wan3456_agreement_view"));
		// 7/8 of the screen width and 3/4 of its height; for example, 1920x1080 gives 1680x810.
		dialog.getWindow().setLayout(ScreenUtils.getScreenWidth() * 7 / 8, ScreenUtils.getScreenHeight() * 3 / 4);
		WebView webView = (WebView) dialog.findViewById(getResId(context, "wan3456_agreement_webview"));
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(sp.getString("agreement_url", ""));
		dialog.findViewById(getResId(context, "wan3456_agreement_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** 打开与客服 QQ 的会话 */
	public static void startQQ(Activity activity, String qq, SharedPreferences sp) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
		// With no app that handles the chat link, the QQ number is shown in a toast so the user
		// can add it by hand.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			ToastTool.showToast(activity, "未安装QQ，请添加客服QQ:" + qq, 3000);
		} else {
			activity.startActivity(intent);
		}
	}

	/** 服务端要求更新且版本号高于本包时为 true */
	public static boolean checkUpdate(Context context, SharedPreferences sp) {
		int versionCode;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 0;
		}
		// Both a non-zero update flag and a higher server versionCode are needed: update 1 with
		// server 12 and installed 10 gives true. A package that cannot be found counts as version
		// 0.
		return sp.getInt("update", 0) != 0 && sp.getInt("versionCode", 0) > versionCode;
	}

	/** 更新提示：type 1 可稍后更新，其他为强制更新 */
	public static void update(final Context context, final int type, final SharedPreferences sp) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(getLayoutId(context, "wan3456_view_update"));
		// Neither back nor an outside touch closes it, so a forced update keeps the dialog up.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(getResId(context, "wan3456_update_mes"))).setText(sp.getString("explain", ""));
		Button later = (Button) dialog.findViewById(getResId(context, "wan3456_update_no"));
		later.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UnionWan3456.hasInit = true;
			}
		});
		dialog.findViewById(getResId(context, "wan3456_update_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tool.download(context, sp.getString("updateUrl", ""));
				// For a forced update the dialog stays open after the download starts and hasInit
				// is left unchanged, so only type 1 lets the user continue.
				if (type == 1) {
					dialog.dismiss();
					UnionWan3456.hasInit = true;
				}
			}
		});
		dialog.show();
	}
}
