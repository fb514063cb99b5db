/*
 * Shows a post-login announcement page in a WebView inside a dialog, with a quit button and a
 * "don't remind me" toggle. The page address is "msg_url" from the "yssdk_info" preferences, with
 * a signed query built by getSignUrl. notice_type picks between a detail layout and a game layout
 * with rounded corners and a download handler. Quitting with the toggle on first posts a
 * no-more-messages request for the stored notice_id. The dialog is then cancelled, which runs the
 * registered cancel callback.
 */
package com.obteria.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obteria.sdk.activity.BindPhoneActivity;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.ScreenUtils;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.tools.Tool;
import com.obteria.sdk.tools.UnionDesTool;

import org.json.JSONException;

@SuppressLint("NewApi")
public class NoticeDialog extends BaseDialog implements View.OnClickListener,
		DialogInterface.OnCancelListener,CompoundButton.OnCheckedChangeListener {

	private Context mContext;
	private ImageButton checkBox;
	private boolean isRemember = false;
	private SharedPreferences sharedPreferences;
	private BindPhoneActivity.DialogCancelCallback mDialogCancelCallback;

	/**
	 * The orientation-based size is applied first, then initUI sets the window size again from
	 * notice_type, so the final size is the one from initUI.
	 */
	public NoticeDialog(Context context) {
		super(context);
		mContext = context;
		if (ScreenUtils.isLandscape()) {
			getWindow().setLayout(ScreenUtils.getScreenWidth() * 5 / 6,
					ScreenUtils.getScreenHeight() * 5 / 7);
		} else {
			getWindow().setLayout(ScreenUtils.getScreenWidth() * 7 / 8,
					ScreenUtils.getScreenHeight() * 1 / 2);
		}
		sharedPreferences=context.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
		initUI(context);

	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void initUI(Context context) {
    // notice_type defaults to 1, the detail layout. Sizes use integer arithmetic, multiplying
    // before dividing: on a 1080x1920 screen, type 1 gives 720x1645 and any other type gives
    // 925x1440.
    int notice_type = sharedPreferences.getInt("notice_type", 1);
    if (notice_type==1) {
    	// 设置窗口宽度
    	getWindow().setLayout(ScreenUtils.getScreenWidth() *4/ 6,
        ScreenUtils.getScreenHeight() * 6/ 7);
		initDetailNotice(context);
	}else{
		// 设置窗口宽度
		getWindow().setLayout(ScreenUtils.getScreenWidth() *6/ 7,
	    ScreenUtils.getScreenHeight() * 6/ 8);
		initGameNotice(context);
	}
	
		
	}

	private void initDetailNotice(Context context) {
		setContentView(Helper.getLayoutId(context, "wan3456_view_notice"));
		// Registering this as the cancel listener is what forwards a cancel to
		// mDialogCancelCallback.
		setOnCancelListener(this);

		Button quit_btn = (Button) findViewById(Helper.getResId(context, "wan3456_notice_quit"));
		quit_btn.setOnClickListener(this);
		
		TextView checkBoxText = (TextView) findViewById(Helper
				.getResId(mContext, "wan3456_notice_checkbox_text"));
		checkBoxText.setOnClickListener(this);

		checkBox = (ImageButton) findViewById(Helper
				.getResId(context, "wan3456_notice_checkbox"));
		// The box starts with the unchecked image to match isRemember, which is false for every
		// new dialog.
		checkBox.setBackground(mContext.getResources().getDrawable(
				Helper.getResDraw(mContext, "wan3456_re_check")));
		checkBox.setOnClickListener(this);

		WebView webView = (WebView) findViewById(Helper.getResId(context,
				"wan3456_notice_webview"));
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getSignUrl(context,
				sharedPreferences.getString("msg_url", "")));
		webView.setWebViewClient(new MyWebClient());
	}
	
	private void initGameNotice(Context context) {
		setContentView(Helper.getLayoutId(context, "wan3456_view_notice_game"));
		setOnCancelListener(this);
		RelativeLayout bottomLayout=(RelativeLayout) findViewById(Helper
				.getResId(context, "wan3456_notice_bottom"));
		bottomLayout.setOnClickListener(this);

		Button quit_btn = (Button) findViewById(Helper.getResId(context, "wan3456_notice_quit"));
		quit_btn.setOnClickListener(this);
		
		TextView checkBoxText = (TextView) findViewById(Helper
				.getResId(mContext, "wan3456_notice_checkbox_text"));
		checkBoxText.setOnClickListener(this);

		checkBox = (ImageButton) findViewById(Helper
				.getResId(context, "wan3456_notice_checkbox"));
		checkBox.setBackground(mContext.getResources().getDrawable(
				Helper.getResDraw(mContext, "wan3456_re_check")));
		checkBox.setOnClickListener(this);

		CusWebView webView = (CusWebView) findViewById(Helper.getResId(context,
				"wan3456_notice_webview"));
		// All four corners get a 20-unit radius. Only this game layout also handles downloads.
		webView.setRadius(20.0F, 20.0F, 20.0F, 20.0F);
		
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setDownloadListener(new MyDownLoadListener());
		webView.loadUrl(getSignUrl(context,
				sharedPreferences.getString("msg_url", "")));
		webView.setWebViewClient(new MyWebClient());
	}
	
	
	/**
	 * The callback runs from onCancel, so it fires on any cancel, including the one the quit
	 * button triggers.
	 */
	public void setDialogCancelCallback(BindPhoneActivity.DialogCancelCallback callback) {
		mDialogCancelCallback = callback;
	}
	
	/**
	 * The same three values are signed as JSON and sent in the query, with the same defaults in
	 * both places so the signed and sent values agree. channel_ad_id falls back to the channelAdId
	 * config value, server_id to 0 and token to empty. A JSONException while building only skips
	 * the remaining puts, and signing still goes ahead.
	 */
	private String getSignUrl(Context context,String urlString) {
		MyJSONObject js = new MyJSONObject();
		try {
			js.put("channel_ad_id", String.valueOf(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(context, "channelAdId"))));
			js.put("server_id", String.valueOf(sharedPreferences.getInt("serverId", 0)));
			js.put("token", sharedPreferences.getString("token", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String sign = UnionDesTool.getSign(context, js.toString(), sharedPreferences);
		String url=urlString 
		        + "?sign=" + Tool.doEncode(sign)
				+ "&channel_ad_id=" + Tool.doEncode(String.valueOf(sharedPreferences.getInt("channel_ad_id",Tool.getConfigId(context, "channelAdId"))))
				+ "&server_id=" +  Tool.doEncode(String.valueOf(sharedPreferences.getInt("serverId",0)))
				+ "&token=" + Tool.doEncode(sharedPreferences.getString("token",""));
		return url;				
	}

	class MyWebClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error stops the load instead of proceeding.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView. Returning true tells the WebView the app
			// handled the link itself.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	private class MyDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// After the toast, only the download URL is passed to Tool.download; the other
			// download details are not used.
			ToastTool.showToast(mContext, "开始下载游戏，可到手机的“下载管理”中查看任务.", 3000);
			Tool.download(mContext, url);
		}
	}

	@Override
	public void onClick(View v) {
		// The two checks are separate ifs, not else-if, but the ids differ, so one tap matches at
		// most one branch.
		if (v.getId() == Helper.getResId(mContext,
				"wan3456_notice_quit")) {
			// The no-more request is sent only when the box is ticked at quit time. Its result is
			// not awaited before the dialog is cancelled.
			if (isRemember) {
				try {
					putNoticeTip(sharedPreferences.getInt("notice_id", 0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			cancel();
		}
		if (v.getId() == Helper.getResId(mContext,
				"wan3456_notice_checkbox")
				||v.getId() == Helper.getResId(mContext,
						"wan3456_notice_checkbox_text")) {
			// Each tap flips isRemember, swaps the check image and commits the matching "remember"
			// flag, so the image, field and stored value stay in step.
			if (isRemember) {
				checkBox.setBackground(mContext.getResources().getDrawable(
						Helper.getResDraw(mContext, "wan3456_re_check")));
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("remember", false);
				editor.commit();
				isRemember = false;
			} else {
				checkBox.setBackground(mContext.getResources().getDrawable(
						Helper.getResDraw(mContext, "wan3456_re_checked")));
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("remember", true);
				editor.commit();
				isRemember = true;
			}
		}
	}

	/**
	 * Back does nothing, so the dialog closes only through the quit button.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mDialogCancelCallback != null) {
			mDialogCancelCallback.dialogCancel();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == Helper.getResId(mContext,
				"wan3456_notice_checkbox")) {
		
		}
	}

	/**
	 * Posts the token, no_more_msg set to true and the notice id, signed the same way as the page
	 * URL, with the sign in the query. Success is only logged and failure is ignored.
	 */
	private void putNoticeTip(int noticeId) throws JSONException {
		LogUtils.d("noticeId---------" + noticeId);
		MyJSONObject js = new MyJSONObject();
		js.put("token", sharedPreferences.getString("token", ""));
		js.put("no_more_msg", true);
		js.put("user_sdk_message_id", noticeId);
		String sign = UnionDesTool.getSign(mContext, js.toString(),
				sharedPreferences);
		HttpUtils_2.getInstance().doPost("https://api.sdk.example/"
				+ "v3/usersdkmessage/setnomore?sign=" + sign, js,
				new HttpUtils_2.HttpSingleListener() {
					@Override
					public void onSuccess(String msg) {
						LogUtils.d("记录公告不再提醒--------------");

					}

					@Override
					public void onFailed(int i) {
					}
				});
	}


	

}
