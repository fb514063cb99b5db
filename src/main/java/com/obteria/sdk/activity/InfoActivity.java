/*
 * Hosts the SDK user center: a title bar with a more button and a close button over a content area
 * whose fragment is chosen by page number. show starts it with a page extra, and onCreate passes
 * that to setCurFragment, which either builds a WebFragment on a url read from the yssdk_info
 * preferences or falls back to the account fragment. The more button opens InfoMenuDialog, which
 * is handed this activity so it can switch pages. onDestroy clears that menu.
 */
package com.obteria.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.view.BindPhoneFragment;
import com.obteria.sdk.view.InfoMenuDialog;
import com.obteria.sdk.view.UserCenterFragment;
import com.obteria.sdk.view.WebFragment;

/**
 * 用户中心：0 账号信息，3 礼包中心，4 专区，6 新游推荐，10 消息中心，11 客服中心
 */
public class InfoActivity extends FragmentActivity implements View.OnClickListener {

	private TextView titleTV;
	private SharedPreferences sharedPreferences;

	public static void show(Context context, int page) {
		Intent intent = new Intent(context, InfoActivity.class);
		intent.putExtra("page", page);
		// Starting an activity from a non-activity context such as the application needs
		// FLAG_ACTIVITY_NEW_TASK; an activity context keeps the screen in its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "wan3456_activity_info"));
		sharedPreferences = getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
		titleTV = (TextView) findViewById(Helper.getResId(this, "wan3456_info_title"));
		findViewById(Helper.getResId(this, "wan3456_info_morebtn")).setOnClickListener(this);
		findViewById(Helper.getResId(this, "wan3456_info_closebtn")).setOnClickListener(this);
		// A missing page extra gives 0, which lands on the account page.
		setCurFragment(getIntent().getIntExtra("page", 0));
	}

	/**
	 * 切换页面
	 */
	public void setCurFragment(int page) {
		switch (page) {
		case 3:
			showWeb("礼包中心", "giftUrl");
			break;
		case 4:
			showWeb("专区", "activityUrl");
			break;
		case 6:
			showWeb("新游推荐", "tjUrl");
			break;
		case 10:
			showWeb("消息中心", "message_center_url");
			break;
		case 11:
			showWeb("客服中心", "service_center_url");
			break;
		// Any page not listed, including 0, shows the account page, so an unknown number never
		// leaves the content area empty.
		default:
			replace(new UserCenterFragment(), "账号信息");
			break;
		}
	}

	/**
	 * 账号信息页进入绑定手机
	 */
	public void showBindPhone() {
		replace(new BindPhoneFragment(), "绑定手机");
	}

	/**
	 * 从绑定手机返回账号信息页
	 */
	public void backFragment() {
		setCurFragment(0);
	}

	private void showWeb(String title, String urlKey) {
		Bundle args = new Bundle();
		// The url is a stored preference under urlKey; a key that was never saved hands the
		// fragment an empty url.
		args.putString("url", sharedPreferences.getString(urlKey, ""));
		WebFragment fragment = new WebFragment();
		fragment.setArguments(args);
		replace(fragment, title);
	}

	private void replace(Fragment fragment, String title) {
		// The title is set before the transaction; commit only queues the swap, so the new
		// fragment appears after the current UI message finishes.
		titleTV.setText(title);
		getSupportFragmentManager().beginTransaction()
				.replace(Helper.getResId(this, "wan3456_info_content"), fragment)
				.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(this, "wan3456_info_morebtn")) {
			InfoMenuDialog menu = InfoMenuDialog.instance(this);
			menu.setInfoActivity(this);
			menu.showDialog();
		} else if (v.getId() == Helper.getResId(this, "wan3456_info_closebtn")) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 菜单持有本Activity，关闭时释放，下次打开重新创建
		InfoMenuDialog.clearInfoMenu();
	}
}
