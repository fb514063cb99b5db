/*
 * Shows the payment methods sent by the server and starts the one the user picks. startPayActivity
 * passes in the PaymentInfo and a JSON string. onCreate parses that string into filtered maps and
 * a discount, then fills a grid with them. Tapping an item hands its pay_type to SwitchPayPresent,
 * which reports back through the SwitchPayCallBackListener methods. zwxPay and wftPay leave the
 * screen for an external payment and raise a flag, and onResume reads that flag when the user
 * returns and shows the result dialog, whose OK button closes the activity.
 */
package com.obteria.yyb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.ulopay.android.h5_library.manager.CheckOderManager;
import com.ulopay.android.h5_library.manager.WebViewManager;
import com.obteria.yyb.adatper.PayGridAdapter;
import com.obteria.yyb.adatper.PayWayAdapter;
import com.obteria.yyb.bean.PaymentInfo;
import com.obteria.yyb.listener.SwitchPayCallBackListener;
import com.obteria.yyb.present.SwitchPayPresent;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YSPayActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener, SwitchPayCallBackListener{
	//服务端传递来的支持支付列表
	private List<HashMap<String, String>> mPayList;
	//支付信息
	private PaymentInfo mPaymentInfo;
	//点击列表的map
	private HashMap<String, String> itemHashMap;
	//折扣
	public int discount;
	//是否充值完成
	public static int PAY_FINISH = 0;
	/**
	 * PAY_FINISH and this code choose the result dialog's text; any other value leaves the
	 * layout's own text.
	 */
	public static int PAY_CANCLE = 1;
	//是否执行完自助支付做标志
	private boolean isZWXPay, isWFTPay;
	/**
	 * Kept so that onResume can query the order state after the web view.
	 */
	private String zwx_prepay_id,zwx_prepay_url;
	//列表使用的适配器
	private PayWayAdapter mPayWayAdapter;
	//支付说明
	private TextView pay_instruction_txt,pay_amount,pay_sp;
	
	// 启动支付的Activity
	public static void startPayActivity(Context context, String data, PaymentInfo paymentInfo) {
		Intent intent = new Intent(context, YSPayActivity.class);
		// The activity reads it back under the same key.
		intent.putExtra("paymentInfo", paymentInfo);
		// Raw JSON that getPayList parses into the list and the discount.
		intent.putExtra("data", data);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mPaymentInfo = (PaymentInfo) intent.getSerializableExtra("paymentInfo");
		String data = intent.getStringExtra("data");
		// Must run before initView, which hands mPayList and discount to the adapter.
		mPayList = getPayList(data);
		initView();
	}


	// 支付后返回,自助支付返回后触发
	@Override
	protected void onResume() {
		super.onResume();
		if (isZWXPay) {
			// Cleared before the query so that later resumes do not query again.
			isZWXPay = false;
			CheckOderManager checkPayManage = new CheckOderManager();
			checkPayManage.checkState(this,
					zwx_prepay_url, zwx_prepay_id, new CheckOderManager.QueryPayListener() {
						@Override
						public void getPayState(String payState) {
							// "SUCCESS" in any letter case counts as paid; every other state shows
							// the failure text.
							if ("SUCCESS".equalsIgnoreCase(payState)){
								showPayDialog(PAY_FINISH);
							}else {
								showPayDialog(PAY_CANCLE);
							}
						}
					});
		}else if (isWFTPay) {
			isWFTPay = false;
			// Returning from the WFT plugin shows the finished dialog without querying the order
			// state.
			showPayDialog(PAY_FINISH);
		}
	}
	
	private void initView() {
		setContentView(Helper.getLayoutId(this,"wan3456_yyb_payyyb"));
		// Locks the activity to whichever orientation the screen has now.
		if (ScreenUtils.isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {	
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		LinearLayout pay_lin = (LinearLayout) findViewById(Helper.getResId(this,"wan3456_pay_line"));
		int width;
		int height;
		if (ScreenUtils.isPortrait()) {
			// Portrait takes 80% of the screen width and 40% of its height; for example 1080 by
			// 1920 px gives 864 by 768.
			width = (int) (0.8*ScreenUtils.getScreenWidth());
			height = (int) (0.4*ScreenUtils.getScreenHeight());
		}else {
			// Landscape takes 80% of both sides; for example 1920 by 1080 px gives 1536 by 864.
			width = (int) (0.8*ScreenUtils.getScreenWidth());
			height = (int) (0.8*ScreenUtils.getScreenHeight());
		}
		ViewGroup.LayoutParams layoutParams = pay_lin.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		pay_lin.setLayoutParams(layoutParams);
		Button back = (Button) findViewById(Helper.getResId(this,"wan3456_pay_exsit"));
		back.setOnClickListener(this);
		TextView ybTextView = (TextView) findViewById(Helper.getResId(this,"wan3456_pay_yb"));
		TextView moneyTextView = (TextView) findViewById(Helper.getResId(this,"wan3456_pay_money"));
		// The count is the integer part of the amount times 10, so an amount of 6 shows "元宝 x 60".
		ybTextView.setText("元宝 x " + mPaymentInfo.getAmount().intValue() * 10);
		moneyTextView.setText("￥" + mPaymentInfo.getAmount() + ".00");
		GridView gridView = (GridView) findViewById(Helper.getResId(this,"wan3456_pay_gridview"));
		// A transparent selector hides the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		PayGridAdapter payGridAdapter = new PayGridAdapter(this, mPayList);
		payGridAdapter.setDiscount(discount);
		gridView.setAdapter(payGridAdapter);
		gridView.setOnItemClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		// Resource ids are looked up by name at run time, so the view id is compared against each
		// lookup.
		if (v.getId() == Helper.getResId(this, "wan3456_pay_exsit")) {
			finish();
		}else if (v.getId() == Helper.getResId(this,"wan3456_pay_btn")) {
			SwitchPayPresent payPresent = new SwitchPayPresent(this);
			// Not reached: this screen's layout has no wan3456_pay_btn, and itemHashMap is never
			// assigned.
			payPresent.switchPay(this, itemHashMap.get("pay_type"), mPaymentInfo);
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter was built from mPayList, so the tapped position selects the matching map.
		HashMap<String, String> map = mPayList.get(position);
		SwitchPayPresent payPresent = new SwitchPayPresent(this);
		payPresent.switchPay(this, map.get("pay_type"), mPaymentInfo);
	}

	private void check(HashMap<String, String> map){
		pay_instruction_txt.setText(map.get("pay_desc").toString());
		pay_amount.setText((float)mPaymentInfo.getAmount().intValue()*discount/100.0F+"元");
		pay_sp.setText("商品:"+String.valueOf(mPaymentInfo.getCount())+" "+mPaymentInfo.getItemName());
	}
	
	/**
	 * 解析服务端传递来的支付列表
	 * 
	 * @param data
	 * @return map
	 */
	public List<HashMap<String, String>> getPayList(String data) {
		// A missing key or bad JSON ends the parse; entries added before that are kept, and the
		// result is never null.
		List<HashMap<String, String>> payList = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject json = new JSONObject(data);
			discount = json.getInt("discount");
			JSONArray array = json.getJSONArray("pay_list");
			for (int i = 0; i < array.length(); i++) { // json数组，即pay_list属性下的元素进行逐个的赋值
				JSONObject j = array.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("pay_name", j.getString("pay_name"));
				map.put("pay_type", j.getString("pay_type"));
				map.put("pay_desc", j.getString("desc"));
				map.put("pay_status", j.getString("status"));
				if (i == 0) {
					map.put("pay_check", "yes");
				} else {
					map.put("pay_check", "no");
				}
				// Entries whose pay_type is not one of these six are dropped.
				if (j.getString("pay_type").equals("alipay")||
						j.getString("pay_type").equals("yeepay")||
						j.getString("pay_type").equals("wftpay")||
						j.getString("pay_type").equals("unionpay")||
						j.getString("pay_type").equals("zwxpay")||
						j.getString("pay_type").equals("wechat")) { // 支付列表下只添加支持的支付方式
					payList.add(map);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payList;
	}

	
	/**
	 * 支付后的结果弹窗，确认后关闭支付页面
	 * 
	 * @param type 是否充值完成
	 */
	@Override
	public void showPayDialog(int type) {
		try {
			// The window's size and content are set after show().
			final Dialog sDialog = new AlertDialog.Builder(this).create();
			Button ok;
			TextView title;
			sDialog.show();
			WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE); // 获取屏幕宽、高用
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			int w = d.getWidth();
			if (ScreenUtils.isPortrait()) {
				// In portrait the dialog is three quarters of the display width, so 1080 px gives
				// 810.
				sDialog.getWindow().setLayout(w * 3 / 4,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// Back and outside taps are ignored, which leaves the OK button as the only way out.
			sDialog.setCancelable(false);
			sDialog.setCanceledOnTouchOutside(false);
			sDialog.setContentView(Helper.getLayoutId(this, "wan3456_yyb_pay_static_view"));
			ok = (Button) sDialog.findViewById(Helper.getResId(this, "wan3456_paystatic_ok"));
			title = (TextView) sDialog.findViewById(Helper.getResId(this, "wan3456_paystatic_mes"));
			if (type == PAY_FINISH) {
				title.setText("充值完成,请返回游戏！");
			} else if (type == PAY_CANCLE) {
				title.setText("充值失败，请返回游戏重新支付！");
			}
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismissing and then finishing closes the whole payment screen.
					sDialog.dismiss();
					finish();
				}
			});
		} catch (Exception e) {

		}
	}

	@Override
	public void payCancle() {
		// A cancel reported by the presenter closes the screen without showing a dialog.
		finish();
	}

	@Override
	public void zwxPay(String zwx_prepay_id, String zwx_prepay_url) {
		this.zwx_prepay_id = zwx_prepay_id;
		this.zwx_prepay_url = zwx_prepay_url;
		// Opens the prepay URL in the library's WeChat web view.
		WebViewManager manager = new WebViewManager(this, true);
		manager.showWeiXinView(zwx_prepay_url);
		// onResume then checks the order state once the user comes back.
		isZWXPay = true;
	}

	@Override
	public void wftPay(String wft_token_id, String order_id) {
		RequestMsg msg = new RequestMsg();
		msg.setTokenId(wft_token_id);//此为预支付请求接口获取到的token_id
		msg.setTradeType(MainApplication.PAY_WX_WAP); //微信wap支付类型
		msg.setOutTradeNo(order_id); //设置商户订单号
		msg.setTradeType(MainApplication.PAY_WX_WAP);
		// Starts the plugin's H5 payment with the token id and order id; the flag set next makes
		// onResume report completion.
		PayPlugin.unifiedH5Pay(YSPayActivity.this, msg);
		isWFTPay = true;
	}
}
