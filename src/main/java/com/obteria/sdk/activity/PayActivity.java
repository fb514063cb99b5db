/*
 * Collects payment for one game order. onCreate fixes orientation from the stored sreen value,
 * reads the UnionPaymentInfo and the server's pay list from the intent, and shows the order
 * summary with a single-choice list of pay types. The pay button posts a signed order request; on
 * success the activity swaps its layout to a WebView on the returned pay url and reports
 * PAY_ORDER_CREATED. Closing before any order exists reports PAY_CANCEL, and mOrderInfo is the
 * state that tells the two apart.
 */
package com.obteria.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.bean.OrderInfo;
import com.obteria.sdk.bean.UnionPaymentInfo;
import com.obteria.sdk.impl.PayCallback;
import com.obteria.sdk.present.PayListener;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.tools.UnionDesTool;
import com.obteria.sdk.tools.UnionStaticVariable;
import com.obteria.yyb.adatper.PayWayAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联运充值中心：显示订单和服务端返回的支付方式，下单后在WebView中打开支付页面，
 * 结果通过UnionWan3456.payListener回调给游戏
 */
public class PayActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * 回调给游戏的状态码
	 */
	public static final int PAY_ORDER_CREATED = 1; // 订单已创建，支付页面已打开
	public static final int PAY_CANCEL = 2; // 未下单就关闭了充值中心

	private SharedPreferences sharedPreferences;
	//支付信息
	private UnionPaymentInfo mPaymentInfo;
	//服务端返回的支持支付列表
	private List<HashMap<String, String>> mPayList;
	private PayWayAdapter mPayWayAdapter;
	//折扣(百分比)
	private int discount;
	//已创建的订单
	private OrderInfo mOrderInfo;
	/**
	 * Loading dialog created in payInit and dismissed when paySuccess runs.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences("yssdk_info", MODE_PRIVATE);
		// Helper.getPhoneDev stores 5 or 4 here; a missing value defaults to 4, so only 5 gives
		// portrait.
		if (sharedPreferences.getInt("sreen", 4) == 5) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		Intent intent = getIntent();
		mPaymentInfo = (UnionPaymentInfo) intent.getSerializableExtra("payment_info");
		// getPayList must run before initView because it sets discount, which initView uses for
		// the amount shown; for example 25 at 85 gives 2125 / 100.0 = 21.25.
		mPayList = getPayList(intent.getStringExtra("data"));
		initView();
	}

	private void initView() {
		setContentView(Helper.getLayoutId(this, "wan3456_pay"));
		Button close = (Button) findViewById(Helper.getResId(this, "wan3456_pay_exsit"));
		close.setOnClickListener(this);
		Button payBtn = (Button) findViewById(Helper.getResId(this, "wan3456_pay_btn"));
		payBtn.setOnClickListener(this);
		TextView userView = (TextView) findViewById(Helper.getResId(this, "wan3456_pay_username"));
		TextView roleView = (TextView) findViewById(Helper.getResId(this, "wan3456_pay_role"));
		TextView goodsView = (TextView) findViewById(Helper.getResId(this, "wan3456_pay_sp"));
		TextView amountView = (TextView) findViewById(Helper.getResId(this, "wan3456_pay_amount"));
		userView.setText("账号：" + sharedPreferences.getString("name", ""));
		roleView.setText("角色：" + mPaymentInfo.getGameRole() + "（" + mPaymentInfo.getServerName() + "）");
		goodsView.setText("商品：" + mPaymentInfo.getCount() + " " + mPaymentInfo.getItemName());
		// discount是百分比，80表示八折：30元显示为24.00元
		amountView.setText(String.format("应付：￥%.2f", mPaymentInfo.getAmount() * discount / 100.0));
		ListView listView = (ListView) findViewById(Helper.getResId(this, "wan3456_pay_list"));
		mPayWayAdapter = new PayWayAdapter(this, mPayList);
		listView.setAdapter(mPayWayAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 解析服务端返回的支付列表，只保留支持的支付方式，第一项默认选中
	 */
	private List<HashMap<String, String>> getPayList(String data) {
		List<HashMap<String, String>> payList = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject json = new JSONObject(data);
			discount = json.getInt("discount");
			JSONArray array = json.getJSONArray("pay_list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject j = array.getJSONObject(i);
				String type = j.getString("pay_type");
				if (type.equals("alipay") || type.equals("yeepay") || type.equals("wftpay")
						|| type.equals("unionpay") || type.equals("zwxpay") || type.equals("wechat")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("pay_name", j.getString("pay_name"));
					map.put("pay_type", type);
					// The first supported entry is preselected, so a non-empty list has exactly
					// one map marked yes; unsupported types are dropped and never count as first.
					map.put("pay_check", payList.isEmpty() ? "yes" : "no");
					payList.add(map);
				}
			}
		} catch (JSONException e) {
			// On a parse error the entries added before it are kept, and discount keeps whatever
			// value it had at that point.
			e.printStackTrace();
		}
		return payList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		for (int i = 0; i < mPayList.size(); i++) {
			// List positions match mPayList indexes because the adapter is built on that same
			// list, so this keeps exactly one selection.
			mPayList.get(i).put("pay_check", i == position ? "yes" : "no");
		}
		mPayWayAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(this, "wan3456_pay_exsit")) {
			close();
		} else if (v.getId() == Helper.getResId(this, "wan3456_pay_btn")) {
			String payType = null;
			// The loop keeps the last entry marked yes; under the single-selection rule there is
			// at most one.
			for (HashMap<String, String> map : mPayList) {
				if ("yes".equals(map.get("pay_check"))) {
					payType = map.get("pay_type");
				}
			}
			payInit(payType);
		}
	}

	@Override
	public void onBackPressed() {
		close();
	}

	/**
	 * 关闭充值中心，未下单时回调取消
	 */
	private void close() {
		// Cancel is reported only while no order exists; once paySuccess sets mOrderInfo, closing
		// just finishes. The cancel info carries the undiscounted amount and the game's extraInfo.
		if (mOrderInfo == null && UnionWan3456.payListener != null) {
			OrderInfo info = new OrderInfo();
			info.setAmount(mPaymentInfo.getAmount());
			info.setExtraInfo(mPaymentInfo.getExtraInfo());
			UnionWan3456.payListener.callback(PAY_CANCEL, info);
		}
		finish();
	}

	/**
	 * 提交订单
	 */
	private void payInit(final String payType) {
		try {
			// Shown before the request and dismissed first thing in paySuccess.
			dialog = Helper.loadingDialog(this, "正在创建订单...");
			MyJSONObject js = new MyJSONObject();
			js.put("token", sharedPreferences.getString("token", ""));
			js.put("pay_type", payType);
			js.put("money", String.valueOf(mPaymentInfo.getAmount()));
			js.put("server_id", String.valueOf(mPaymentInfo.getServerId()));
			js.put("role_name", mPaymentInfo.getGameRole());
			js.put("item_name", mPaymentInfo.getItemName());
			js.put("extra_info", mPaymentInfo.getExtraInfo());
			// The sign covers the body's current text and is appended to the url, so nothing may
			// be put into js after this line.
			String sign = UnionDesTool.getSign(this, js.toString(), sharedPreferences);
			HttpUtils_2.getInstance().doPost(-1, UnionStaticVariable.USER_PAYPOST + sign, js, new PayCallback(new PayListener() {
				@Override
				public void paySuccess(String json) {
					dialog.dismiss();
					if (TextUtils.isEmpty(json)) {
						ToastTool.showToast(PayActivity.this, "网络异常,请稍后再试！", 2000);
						return;
					}
					LogUtils.i(35, "下单接口>>>>" + json);
					try {
						JSONObject jobj = new JSONObject(json);
						// Any errno other than 1 is a refusal: the server msg is shown, no order
						// is recorded, and closing still reports cancel.
						if (jobj.getInt("errno") != 1) {
							ToastTool.showToast(PayActivity.this, jobj.optString("msg"), 2000);
							return;
						}
						JSONObject data = jobj.getJSONObject("data");
						// mOrderInfo is set before the pay page opens so the close button on that
						// page no longer reports cancel.
						mOrderInfo = new OrderInfo();
						mOrderInfo.setOrderId(data.getString("order_id"));
						mOrderInfo.setAmount(mPaymentInfo.getAmount());
						mOrderInfo.setPayType(payType);
						mOrderInfo.setExtraInfo(mPaymentInfo.getExtraInfo());
						// The game learns of the order only after the pay page has started
						// loading.
						showPayPage(data.getString("pay_url"));
						if (UnionWan3456.payListener != null) {
							UnionWan3456.payListener.callback(PAY_ORDER_CREATED, mOrderInfo);
						}
					} catch (JSONException e) {
						ToastTool.showToast(PayActivity.this, "下单失败，服务器数据错误！", 2000);
					}
				}

				@Override
				public void payListSuccess(String json) {
				}
			}));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在WebView中打开支付页面
	 */
	private void showPayPage(String url) {
		// Replacing the content view drops the order layout; the new layout's close button has the
		// same id, so onClick still routes it to close.
		setContentView(Helper.getLayoutId(this, "wan3456_union_web_view"));
		Button close = (Button) findViewById(Helper.getResId(this, "wan3456_pay_exsit"));
		close.setOnClickListener(this);
		final ProgressBar bar = (ProgressBar) findViewById(Helper.getResId(this, "wan3456_union_web_bar"));
		WebView webView = (WebView) findViewById(Helper.getResId(this, "wan3456_union_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setProgress(newProgress);
				// The bar hides once loading reaches 100 and reappears if another page starts
				// loading.
				bar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
