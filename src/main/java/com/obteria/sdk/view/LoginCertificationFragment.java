/*
 * Shows a real-name certification form inside LoginActivity and sends the activity back to
 * fragment 0, either after a check or when the user skips. onCreateView inflates a layout looked
 * up by name through Helper and sizes its form line from the stored screen flag. initView then
 * binds the four input fields and two buttons, whose clicks reach onClick. Submitting checks that
 * account, password, name and ID number are all non-empty and shows a loading dialog. A background
 * thread closes that dialog one second later and then switches fragments.
 */
package com.obteria.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.sdk.activity.LoginActivity;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.ToastTool;

public class LoginCertificationFragment extends Fragment implements View.OnClickListener {
	private LoginActivity loginActivity;
	private EditText accountEt, pswEt, nameEt, numEt;
	private Button sumbitBtn, ignoreBtn;            //按钮
	private TextView tipTV;
	private LinearLayout lin;
	private Dialog dialog;
	private int identify_ask;
	private SharedPreferences sharedPreferences;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loginActivity=(LoginActivity) getActivity();
		final View v = inflater.inflate(Helper.getLayoutId(getActivity(), "wan3456_view_login_cer"), null, false);
		sharedPreferences=getActivity().getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
		int lineWidth;
		lin=(LinearLayout) v.findViewById(Helper.getResId(getActivity(), "wan3456_login_manual_line"));
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		// The "sreen" value is read from the shared "yssdk_info" store and defaults to 4. Only 5
		// gives the wide form: on a 1080-pixel-wide display, 5 yields 918 pixels and any other
		// value yields 518.
		int sreen_flag=sharedPreferences.getInt("sreen", 4);
		if(sreen_flag == 5){
			lineWidth=(int) (display.getWidth() * 0.85);
		}else {
			lineWidth=(int) (display.getWidth() * 0.48);
		}
		// The line's existing layout params are edited in place and set back, so only the width
		// changes and the height from the layout file is kept.
		ViewGroup.LayoutParams layoutParams = lin.getLayoutParams();
		layoutParams.width = lineWidth;
		lin.setLayoutParams(layoutParams);
		initView(v);
		return v;
	}
	
	private void initView(View view){
		accountEt=(EditText) view.findViewById(Helper.getResId(getActivity(), "wan3456_login_account"));
		pswEt=(EditText) view.findViewById(Helper.getResId(getActivity(), "wan3456_login_pass"));
		nameEt=(EditText) view.findViewById(Helper.getResId(getActivity(), "wan3456_login_name"));
		numEt=(EditText) view.findViewById(Helper.getResId(getActivity(), "wan3456_login_num"));
		sumbitBtn=(Button) view.findViewById(Helper.getResId(getActivity(), "wan3456_login_finish"));
		ignoreBtn=(Button) view.findViewById(Helper.getResId(getActivity(), "wan3456_login_cancel"));
		sumbitBtn.setOnClickListener(this);
		ignoreBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Helper.getResId(getActivity(), "wan3456_login_finish")) {
			String name=accountEt.getText().toString();
			String password=pswEt.getText().toString();
			String realName=nameEt.getText().toString();
			String idNum=numEt.getText().toString();
			// Checks run in field order and stop at the first empty field, so one tap shows at
			// most one toast.
			if (TextUtils.isEmpty(name)) {
				ToastTool.showToast(getActivity(), "帐号不能为空", 0);
			}else if (TextUtils.isEmpty(password)) {
				ToastTool.showToast(getActivity(), "密码不能为空", 0);
			}else if (TextUtils.isEmpty(realName)) {
				ToastTool.showToast(getActivity(), "姓名不能为空", 0);
			}else if (TextUtils.isEmpty(idNum)) {
				ToastTool.showToast(getActivity(), "身份证号码不能为空", 0);
			}else {
				dialog=Helper.loadingDialog(getActivity(), "实名认证...");//开启进度条
				new Thread(new Runnable() {
                    public void run() {
                        try {
                        	// The dismiss is posted to the UI thread because a dialog must be
                        	// touched from the thread that created it. An interrupt during the
                        	// sleep skips both the dismiss and the fragment switch.
                        	Thread.sleep(1000);	
                    		loginActivity.runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss(); 
								}
							});
                    		loginActivity.setCurFragment(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } 
                }).start();
			}
		}else if (v.getId() == Helper.getResId(getActivity(), "wan3456_login_cancel")) {
			// Skipping goes straight to fragment 0 without reading any field.
			loginActivity.setCurFragment(0);
		}
	}

}
