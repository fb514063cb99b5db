/*
 * Real-name verification screen hosted by LoginActivity. It sizes its panel to the display, fills
 * its text from the activity's login data, and posts the entered name and ID number to the
 * setidcard endpoint. When the server accepts, it saves the login, records identify_status 1 in
 * "yssdk_info", and continues to phone binding through checkToBind. The second button either skips
 * verification, when identify_ask is 2, or closes the activity and reports a failed login to the
 * global user listener. The fragment is itself the HTTP listener, and the dialog field links the
 * request made in onClick to onSuccess and onFailed.
 */
package com.obteria.sdk.view;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.activity.LoginActivity;
import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.tools.UnionDesTool;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationFragment extends Fragment implements View.OnClickListener,
        HttpUtils_2.HttpSingleListener {

    private LinearLayout lin;// 整个布局框
    private TextView tipTV;
    private EditText nameEt, numEt;// 输入框
    private Button sumbitBtn, ignoreBtn;// 按钮
    private SharedPreferences sharedPreferences;
    private LoginActivity loginActivity;
    private Dialog dialog;
    /**
     * Copied from the login data: 2 makes verification optional, and any other value, 1 by
     * default, makes it required.
     */
    private int identify_ask;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取界面实例
        loginActivity = (LoginActivity) getActivity();
        // The cast above needs the host to be a LoginActivity, because dataObject, savaData and
        // checkToBind are read from it later.
        View view = inflater.inflate(Helper.getLayoutId(getActivity(), "wan3456_view_certification"),
                null, false);
        sharedPreferences = getActivity().getSharedPreferences("yssdk_info", getActivity().MODE_PRIVATE);
        // 整个布局框
        lin = (LinearLayout) view.findViewById(Helper.getResId(getActivity(), "wan3456_login_manual_line"));
        WindowManager windowManager = getActivity().getWindowManager();
        Display dispaly = windowManager.getDefaultDisplay();
        // The stored "sreen" flag picks the panel width: 5 gives 85% of the display width and any
        // other value, 4 by default, gives 48%. On a 1920 px wide display that is 1632 px or 921
        // px.
        int screenFlag = sharedPreferences.getInt("sreen", 4);
        int width = 0;
        if (screenFlag == 5) {
            width = (int) (dispaly.getWidth() * 0.85);
        } else {
            width = (int) (dispaly.getWidth() * 0.48);
        }
        ViewGroup.LayoutParams params = lin.getLayoutParams();
        params.width = width;
        lin.setLayoutParams(params);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ImageView title_logo = (ImageView) view
                .findViewById(Helper.getResId(getActivity(), "wan3456_certification_logo"));
        TextView title_text = (TextView) view.findViewById(Helper.getResId(getActivity(), "wan3456_certification_title"));
        // When isHide is set, the logo image is hidden and the plain text title is shown in its
        // place.
        if (UnionWan3456.isHide) {
            title_logo.setVisibility(View.GONE);
            title_text.setVisibility(View.VISIBLE);
        }
        tipTV = (TextView) view.findViewById(Helper.getResId(getActivity(), "wan3456_certification_tip"));
        // The prompt comes from the server's identify_msg, with fixed text used when that field is
        // absent.
        tipTV.setText(loginActivity.dataObject.optString("identify_msg", "实名认证 提示信息"));
        nameEt = (EditText) view.findViewById(
                Helper.getResId(getActivity(), "wan3456_login_name"));
        numEt = (EditText) view.findViewById(
                Helper.getResId(getActivity(), "wan3456_login_num"));
        sumbitBtn = (Button) view.findViewById(
                Helper.getResId(getActivity(), "wan3456_certificat_sumbit"));
        ignoreBtn = (Button) view.findViewById(
                Helper.getResId(getActivity(), "wan3456_certificat_ignore"));
        sumbitBtn.setOnClickListener(this);
        ignoreBtn.setOnClickListener(this);
        identify_ask = loginActivity.dataObject.optInt("identify_ask", 1);//识别符， 为2，不强制
        // The second button reads "ignore" when verification is optional and "back" when it is
        // required; onClick branches on the same value.
        if (identify_ask == 2) {
            ignoreBtn.setText("忽略");
        } else {
            ignoreBtn.setText("返回");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Helper.getResId(getActivity(),
                "wan3456_certificat_sumbit")) {
            String truename = nameEt.getText().toString();
            String idcard = numEt.getText().toString();
            // Only emptiness is checked here, so a name made of spaces is still sent.
            if (TextUtils.isEmpty(truename)) {
                ToastTool.showToast(getActivity(), "姓名不能为空", 0);
            } else if (TextUtils.isEmpty(idcard)) {
                ToastTool.showToast(getActivity(), "身份证号码不能为空", 0);
            } else {
                try {
                    dialog = Helper.loadingDialog(getActivity(), "实名认证...");
                    MyJSONObject myJSONObject = new MyJSONObject();
                    myJSONObject.put("token", loginActivity.dataObject.optString("token"));
                    myJSONObject.put("true_name", truename);
                    myJSONObject.put("id_card", idcard);
                    myJSONObject.put("type", "login");
                    String sign = UnionDesTool.getSign(getActivity(), myJSONObject.toString(), sharedPreferences);
                    // The reply arrives through this fragment's onSuccess or onFailed, which close
                    // the dialog opened above.
                    HttpUtils_2.getInstance().doPost(-1, "https://apix.gamesdk.example/v3/user/setidcard?sign=" + sign, myJSONObject, this);//发送请求
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == Helper.getResId(getActivity(),
                "wan3456_certificat_ignore")) {
            try {
                // Skipping keeps the session and continues to phone binding with the server's
                // current identify_status. getInt throws if that field is absent; the login is then
                // saved, but binding is skipped.
                if (identify_ask == 2) {
                    loginActivity.savaData();
                    loginActivity.checkToBind(loginActivity.dataObject.getInt("identify_status"));
                } else {
                    // When verification is required, leaving closes the login screen and tells the
                    // game that login failed because verification was not done.
                    loginActivity.finish();
                    ToastTool.showToast(loginActivity, "必须实名认证才能进入游戏", 2000);
                    UnionWan3456.userListener.onLoginFailed("没有实名认证");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onFailed(int requestCode) {
        // The failure callback may arrive off the main thread, so the toast and dialog work is
        // posted to the activity's UI thread.
        loginActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastTool.showToast(loginActivity, "认证失败", 2000);
                dialog.cancel();
            }
        });
    }

    @Override
    public void onSuccess(String response) {
        try {
            LogUtils.i(1, "实名认证成功:" + response);
            // The dialog is closed before parsing, so it goes away even when the body is not valid
            // JSON.
            dialog.cancel();
            JSONObject jsonObject = new JSONObject(response);
            // optInt gives 0 for a missing errno, which takes the error branch and shows msg, or
            // an empty string when msg is absent too.
            int errno = jsonObject.optInt("errno");
            String msg = jsonObject.optString("msg");
            if (errno != 1) {
                ToastTool.showToast(loginActivity, msg, 2000);
            } else {
                // The login is saved first, then the verified status is stored locally, and
                // binding is checked with the status fixed at 1.
                loginActivity.savaData();
                sharedPreferences.edit().putInt("identify_status", 1).apply();
                loginActivity.checkToBind(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastTool.showToast(loginActivity, "认证失败", 2000);
        }
    }
}
