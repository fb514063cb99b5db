/*
 * Floating menu dialog whose eight entries each close the menu and then open an InfoActivity page,
 * create a subscribe dialog, or hide the floating view. The layout and every view id are looked up
 * by name through Helper when the dialog is constructed. Three red-dot badges take their
 * visibility from integer flags in the "yssdk_info" preferences. Opening the gift or area page
 * resets that page's flag to 0, but the badge views are set only when initUI runs.
 */
package com.obteria.sdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.activity.InfoActivity;
import com.obteria.sdk.tools.Helper;

/**
 * 悬浮窗菜单
 */
@SuppressWarnings("unused")
public class FloatDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * Context given at construction; onClick and the open methods use it to resolve ids by name
	 * and to launch pages.
	 */
	private Context mContext;
	/**
	 * Shared instance created lazily; once it is set, getInstance returns it and ignores the
	 * context argument of later calls.
	 */
	private static FloatDialog floatDialog;
	/**
	 * Red-dot badges for the gift, area and message entries; initUI sets each from its own
	 * preference flag.
	 */
	private ImageView gift_point, area_point, message_point;
	private SharedPreferences sharedPreferences;

	/**
	 * Builds the dialog with the given context on the first call only; every later call returns
	 * that same object.
	 */
	public static FloatDialog getInstance(Context context) {
		if (floatDialog == null) {
			floatDialog = new FloatDialog(context);
		}
		return floatDialog;
	}

	public FloatDialog(Context context) {
		super(context);
		mContext = context;
		// Sizes the window to the menu content rather than the screen; the enter and exit
		// animation style is looked up by name.
		getWindow().setLayout(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		getWindow().setWindowAnimations(
				Helper.getResStyle(context, "dialog_animation"));
		setCanceledOnTouchOutside(true);
		// Must be assigned before initUI runs, because initUI reads the badge flags from these
		// preferences.
		sharedPreferences = context.getSharedPreferences("yssdk_info",
				Context.MODE_PRIVATE);
		initUI(context);
	}

	@Override
	public void initUI(Context context) {
		super.initUI(context);

		View menuView = LayoutInflater.from(context).inflate(
				Helper.getLayoutId(context, "wan3456_menu_layout"), null);
		LinearLayout menulayout_follow = (LinearLayout) menuView
				.findViewById(Helper.getResId(context, "menulayout_follow"));
		menulayout_follow.setOnClickListener(this);

		LinearLayout menulayout_account = (LinearLayout) menuView
				.findViewById(Helper.getResId(context, "menulayout_account"));
		menulayout_account.setOnClickListener(this);

		LinearLayout menulayout_gone = (LinearLayout) menuView
				.findViewById(Helper.getResId(context, "menulayout_gone"));
		menulayout_gone.setOnClickListener(this);

		LinearLayout menulayout_area = (LinearLayout) menuView
				.findViewById(Helper.getResId(context, "menulayout_area"));
		menulayout_area.setOnClickListener(this);

		LinearLayout menulayout_newgame = (LinearLayout) menuView
				.findViewById(Helper.getResId(context, "menulayout_newgame"));
		menulayout_newgame.setOnClickListener(this);

		LinearLayout menulayout_service = (LinearLayout) menuView
				.findViewById(Helper.getResId(context, "menulayout_service"));
		menulayout_service.setOnClickListener(this);

		LinearLayout menulayout_message = (LinearLayout) menuView
				.findViewById(Helper.getResId(context, "menulayout_message"));
		menulayout_message.setOnClickListener(this);

		LinearLayout menulayout_gift = (LinearLayout) menuView
				.findViewById(Helper.getResId(context, "menulayout_gift"));
		menulayout_gift.setOnClickListener(this);

		gift_point = (ImageView) menuView.findViewById(Helper.getResId(context,
				"menulayout_gift_point"));
		area_point = (ImageView) menuView.findViewById(Helper.getResId(context,
				"menulayout_area_point"));
		message_point = (ImageView) menuView.findViewById(Helper.getResId(
				context, "menulayout_message_point"));
		// A badge shows only when its flag is exactly 1; a missing key defaults to 0 and hides it,
		// and the two checks below follow the same rule.
		if (sharedPreferences.getInt("isred_peck", 0) == 1) {
			gift_point.setVisibility(View.VISIBLE);
		} else {
			gift_point.setVisibility(View.GONE);
		}
		if (sharedPreferences.getInt("isred_ac", 0) == 1) {
			area_point.setVisibility(View.VISIBLE);
		} else {
			area_point.setVisibility(View.GONE);
		}
		if (sharedPreferences.getInt("isred_mes", 0) == 1) {
			message_point.setVisibility(View.VISIBLE);
		} else {
			message_point.setVisibility(View.GONE);
		}
		setContentView(menuView);
	}

	/**
	 * Calls show() only when the dialog is not already on screen, so repeated calls leave it open.
	 */
	public void showFloat() {
		if (!isShowing()) {
			show();
		}
	}

	/**
	 * 点击弹框内容
	 */
	@Override
	public void onClick(View v) {
		// Dismisses the menu before running any action. Ids are compared with runtime lookups by
		// name because the resources are resolved through Helper, not fixed constants.
		cancel();
		if (v.getId() == Helper.getResId(mContext, "menulayout_follow")) {
			openCustody();
		} else if (v.getId() == Helper.getResId(mContext, "menulayout_account")) {
			openAccount();
		} else if (v.getId() == Helper.getResId(mContext, "menulayout_gone")) {
			doCloseFloat();
		} else if (v.getId() == Helper.getResId(mContext, "menulayout_area")) {
			openArea();
		} else if (v.getId() == Helper.getResId(mContext, "menulayout_newgame")) {
			openNewGame();
		} else if (v.getId() == Helper.getResId(mContext, "menulayout_service")) {
			openServiceCenter();
		} else if (v.getId() == Helper.getResId(mContext, "menulayout_message")) {
			openMessageCenter();
		} else if (v.getId() == Helper.getResId(mContext, "menulayout_gift")) {
			openGiftCenter();
		}
	}

	/**
	 * 打开账号信息
	 */
	private void openAccount() {
		// Page index 0. InfoMenuDialog passes these same indices to setCurFragment: 0 account, 3
		// gift, 4 area, 6 new game, 11 service.
		InfoActivity.show(mContext, 0);
	}

	/**
	 * 打开客服中心
	 */
	private void openServiceCenter() {
		InfoActivity.show(mContext, 11);
	}

	/**
	 * 打开专区
	 */
	private void openArea() {
		// The area flag is cleared after the page is launched, so the badge stays hidden the next
		// time initUI reads it; commit writes the change synchronously.
		InfoActivity.show(mContext, 4);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("isred_ac", 0);
		editor.commit();
	}

	/**
	 * 打开礼包中心
	 */
	private void openGiftCenter() {
		// Same pattern as openArea, clearing the gift flag instead.
		InfoActivity.show(mContext, 3);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("isred_peck", 0);
		editor.commit();
	}

	/**
	 * 打开新游推荐
	 */
	private void openNewGame() {
		InfoActivity.show(mContext, 6);
	}

	/**
	 * 打开消息中心
	 */
	protected void openMessageCenter() {
		InfoActivity.show(mContext, 10);
	}

	/**
	 * 隐藏弹窗和悬浮窗
	 */
	protected void doCloseFloat() {
		// Sets UnionWan3456.isShake to true. The toast that follows tells the user to shake the
		// phone to reopen the floating window.
		UnionWan3456.isShake = true;
		View toastRoot = LayoutInflater.from(mContext).inflate(
				Helper.getLayoutId(mContext, "wan3456_toast_view"), null);
		Toast toast = new Toast(mContext);
		toast.setView(toastRoot);
		toast.setGravity(Gravity.CENTER, 0, 0);
		TextView tv = (TextView) toastRoot.findViewById(Helper.getResId(
				mContext, "wan3456_toast_mes"));
		tv.setText("摇一摇手机，开启悬浮窗！");
		toast.setDuration(3000);
		toast.show();
		// Hides this dialog first, then asks the UnionWan3456 instance to close the floating view.
		this.hide();
		UnionWan3456.getInstance(mContext).closeFloatView();
	}

	/**
	 * 打开订阅公众号弹框
	 */
	private void openCustody() {
		// Constructing the dialog is the whole action; no reference is kept and show is not called
		// from here.
		new WXSubscribeDialog(mContext);
	}
}
