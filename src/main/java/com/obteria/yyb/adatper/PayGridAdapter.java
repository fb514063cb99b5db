/*
 * Adapter over a list of pay-way maps. Each cell shows its pay_name and, when the shared discount
 * is between 1 and 99, the same discount label. setDiscount stores the value and redraws all
 * cells.
 */
package com.obteria.yyb.adatper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obteria.sdk.tools.Helper;

import java.util.HashMap;
import java.util.List;

/**
 * Grid cells of YSPayActivity: one pay way each, with the discount when there is one.
 */
public class PayGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mList;
	// a percentage: 85 means 8.5折; 0 or 100 means no discount
	private int discount;

	public PayGridAdapter(Context context, List<HashMap<String, String>> list) {
		this.mContext = context;
		this.mList = list;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
		// Without this notification, cells already on screen would keep the old label.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(Helper.getLayoutId(mContext, "wan3456_yyb_paygrid_item"), parent, false);
		}
		TextView name = (TextView) convertView.findViewById(Helper.getResId(mContext, "payitem_textview"));
		TextView off = (TextView) convertView.findViewById(Helper.getResId(mContext, "payitem_discount"));
		name.setText(mList.get(position).get("pay_name"));
		if (discount > 0 && discount < 100) {
			// A whole-tenth value prints without decimals: 80 gives "8折", while 85 gives 85/10.0 =
			// 8.5, so "8.5折".
			off.setText((discount % 10 == 0 ? String.valueOf(discount / 10) : String.valueOf(discount / 10.0)) + "折");
			off.setVisibility(View.VISIBLE);
		} else {
			// Visibility is set in both branches because a recycled cell keeps the state of its
			// last row.
			off.setVisibility(View.GONE);
		}
		return convertView;
	}
}
