/*
 * Fills the account page from the yssdk_info preferences with the stored name, uid and phone. The
 * bind-phone button shows only when no phone is stored, and clicking it passes control to the host
 * activity's showBindPhone.
 */
package com.obteria.sdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.sdk.activity.InfoActivity;
import com.obteria.sdk.tools.Helper;

/**
 * 用户中心的账号信息页：帐号、UID、绑定的手机，未绑定时可去绑定
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(Helper.getLayoutId(getActivity(),
				"wan3456_fragment_user_center"), null, false);
		SharedPreferences sp = getActivity().getSharedPreferences("yssdk_info",
				Context.MODE_PRIVATE);
		// An empty phone and a missing one both count as unbound; a missing uid shows "0".
		String phone = sp.getString("phone", "");
		((TextView) v.findViewById(Helper.getResId(getActivity(), "wan3456_account_account")))
				.setText(sp.getString("name", ""));
		((TextView) v.findViewById(Helper.getResId(getActivity(), "wan3456_account_uid")))
				.setText(String.valueOf(sp.getInt("uid", 0)));
		((TextView) v.findViewById(Helper.getResId(getActivity(), "wan3456_account_phone")))
				.setText(TextUtils.isEmpty(phone) ? "未绑定" : phone);
		View bind = v.findViewById(Helper.getResId(getActivity(), "wan3456_account_bindphone"));
		bind.setVisibility(TextUtils.isEmpty(phone) ? View.VISIBLE : View.GONE);
		bind.setOnClickListener(this);
		return v;
	}

	/**
	 * The host must be an InfoActivity; any other activity makes this cast throw
	 * ClassCastException.
	 */
	@Override
	public void onClick(View v) {
		((InfoActivity) getActivity()).showBindPhone();
	}
}
