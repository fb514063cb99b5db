/*
 * Full-width menu dialog, anchored to the bottom of the screen, that switches an InfoActivity
 * between five pages. One instance is shared through instance() until clearInfoMenu() drops it. A
 * tap closes the dialog and passes a page index to setCurFragment, so the activity must be
 * registered with setInfoActivity before any tap. setMenuEnabled disables the entry for the
 * current page.
 */
package com.obteria.sdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obteria.sdk.activity.InfoActivity;
import com.obteria.sdk.tools.Helper;

public class InfoMenuDialog extends BaseDialog implements View.OnClickListener {
	private static InfoMenuDialog mInstance;
	private InfoActivity mInfoActivity;
	private SharedPreferences sharedPreferences;
	private TextView serviceTV,giftTV,gameTV,accountTV,areaTV;

	/**
	 * The synchronized block checks mInstance again, so two threads that both see null on the
	 * first check create only one dialog.
	 */
	public static InfoMenuDialog instance(Context context) {
		if (mInstance == null) {
			synchronized (InfoMenuDialog.class) {
				if (mInstance == null) {
					mInstance = new InfoMenuDialog(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Private, so new instances come only from instance().
	 */
	private InfoMenuDialog(Context context) {
		super(context);

		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(
				Helper.getResStyle(context, "infomenu_dialog_animation"));
		setCanceledOnTouchOutside(true);
		sharedPreferences = context.getSharedPreferences("yssdk_info",
				Context.MODE_PRIVATE);
		initUI(context);
	}

	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}

	@Override
	public void initUI(Context context) {
		super.initUI(context);
		View menuView = LayoutInflater.from(context).inflate(
				Helper.getLayoutId(context, "wan3456_infomenu_dialog"), null);

		serviceTV = menuView.findViewById(Helper.getResId(context, "wan3456_info_service"));
		giftTV = menuView.findViewById(Helper.getResId(context, "wan3456_info_gift"));
		gameTV = menuView.findViewById(Helper.getResId(context, "wan3456_info_game"));
		accountTV = menuView.findViewById(Helper.getResId(context, "wan3456_info_account"));
		areaTV = menuView.findViewById(Helper.getResId(context, "wan3456_info_area"));

		serviceTV.setOnClickListener(this);
		giftTV.setOnClickListener(this);
		gameTV.setOnClickListener(this);
		accountTV.setOnClickListener(this);
		areaTV.setOnClickListener(this);

		setContentView(menuView);
	}

	/**
	 * Must be called before any menu tap, because onClick calls mInfoActivity without a null
	 * check.
	 */
	public void setInfoActivity(InfoActivity activity) {
		mInfoActivity = activity;
	}

	
	@Override
	public void onClick(View v) {
		this.cancel();

		// These indices match the ones FloatDialog passes to InfoActivity.show for the same pages.
		if (v.getId() == Helper.getResId(mContext, "wan3456_info_service")) {
			mInfoActivity.setCurFragment(11); // 客服中心
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_info_gift")) {
			mInfoActivity.setCurFragment(3); // 礼包中心
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_info_game")) {
			mInfoActivity.setCurFragment(6); // 新游推荐
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_info_account")) {
			mInfoActivity.setCurFragment(0); // 账号信息
		} else if (v.getId() == Helper.getResId(mContext, "wan3456_info_area")) {
			mInfoActivity.setCurFragment(4); // 专区
		}

	}

	/**
	 * Enables all five entries, then disables v. For example, passing giftTV leaves service, game,
	 * account and area enabled and gift disabled. A view outside the five is simply disabled.
	 */
	public void setMenuEnabled(View v){
		serviceTV.setEnabled(true);
		giftTV.setEnabled(true);
		gameTV.setEnabled(true);
		accountTV.setEnabled(true);
		areaTV.setEnabled(true);
		v.setEnabled(false);
	}

	/**
	 * Drops the shared instance so the next instance() call builds a new dialog with the context
	 * it is given; the old dialog is not dismissed here.
	 */
	public static void clearInfoMenu() {
		mInstance = null;
	}
}
