/*
 * Adapter over the given list of pay-way maps, one row per map with its pay_name and a check mark.
 * It keeps the caller's list reference, so changes to that list, such as a new pay_check value,
 * show only after notifyDataSetChanged.
 */
package com.obteria.yyb.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obteria.sdk.tools.Helper;

import java.util.HashMap;
import java.util.List;

/**
 * 联运支付中心的支付方式列表，每行显示支付名称，pay_check为yes的一行显示选中
 */
public class PayWayAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> list;

	public PayWayAdapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(Helper.getLayoutId(context, "wan3456_payway_item"), parent, false);
		}
		HashMap<String, String> map = list.get(position);
		TextView name = (TextView) convertView.findViewById(Helper.getResId(context, "wan3456_pay_name"));
		ImageView select = (ImageView) convertView.findViewById(Helper.getResId(context, "wan3456_pay_select"));
		name.setText(map.get("pay_name"));
		// Only the exact value "yes" selects the row; a missing key or any other value, including
		// "YES", clears any selection left from a recycled row.
		select.setSelected("yes".equals(map.get("pay_check")));
		return convertView;
	}
}
