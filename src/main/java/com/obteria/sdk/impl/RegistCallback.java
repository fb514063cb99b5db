/*
 * Sends a registration request and handles its reply in the same object. fastRegister,
 * phoneRegister and smsRegister each store the context, username and password in fields, show a
 * loading dialog, and post a signed request with this instance as the listener. onSuccess and
 * onFailed then use those fields, so one of these methods must run before a reply arrives. A
 * successful reply increments a per-week counter. When a LoginDialog was given, it also receives
 * the account data and credentials for the identify_ask handling.
 */
package com.obteria.sdk.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.present.RegistListener;
import com.obteria.sdk.tools.AESHelper;
import com.obteria.sdk.tools.ApkInfo;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.tools.Tool;
import com.obteria.sdk.tools.UnionDesTool;
import com.obteria.sdk.view.LoginDialog;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistCallback implements HttpUtils_2.HttpSingleListener {

    /**
     * This is set by the register methods, not by the constructors, and stays null until one of
     * them runs.
     */
    private Context mContext;

    private RegistListener registListener;
    /**
     * This holds the loading dialog from the latest register call; both reply handlers dismiss it
     * if it is still showing.
     */
    private Dialog dialog;

    private String mUserName;
    /**
     * This is kept as passed in, while the request carries the AESHelper-encrypted form. onSuccess
     * hands this value to the LoginDialog.
     */
    private String mPassword;

    private LoginDialog mLoginDialog;

    /**
     * With this constructor mLoginDialog is null: a successful reply is counted and handed to the
     * listener only, with no login step.
     */
    public RegistCallback(RegistListener registListener) {
        this.registListener = registListener;
    }

    public RegistCallback(RegistListener registListener, LoginDialog loginDialog) {
        this.registListener = registListener;
        this.mLoginDialog = loginDialog;
    }

    /**
     * This is the plainest request: it sends no sms_code and no register_type field, unlike the
     * other two methods.
     */
    public void fastRegister(Context context, String username, String password) {
        try {
            this.mContext = context;
            this.mUserName = username;
            this.mPassword = password;
            SharedPreferences sh = context.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
            dialog = Helper.loadingDialog(mContext, "正在注册...");
            MyJSONObject js = new MyJSONObject();
            // Each device field prefers a stored preference value. Because Java evaluates the
            // default argument first, the config or ApkInfo helper is still called even when the
            // preference exists.
            js.put("channel_ad_id",
                    sh.getInt("channel_ad_id", Tool.getConfigId(mContext, "channelAdId")));
            js.put("random_id",
                    sh.getString("random_id", ApkInfo.getRandomId(mContext, sh)));
            js.put("imei", sh.getString("imei", ApkInfo.getImei(mContext)));
            js.put("mac", sh.getString("mac", ApkInfo.getMac(mContext)));
            js.put("username", mUserName);
            js.put("password", AESHelper.encrypt(mPassword, mContext, sh));
            js.put("sdk_version", "4.1.1");
            // The sign covers js.toString() after every field has been added, so a field put after
            // this line would change the body without being covered by the sign.
            String sign = UnionDesTool.getSign(mContext, js.toString(), sh);
            HttpUtils_2.getInstance().doPost(-1, "https://apix.sdk.example/v3/user/register" + "?sign=" + sign, js, this);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the caller's SMS code and a register_type from preferences. The default of 2 applies
     * only when no value is stored, and InitCallback stores 0 when the server omits it.
     */
    public void phoneRegister(Context context, String username, String password, String code) {
        try {
            this.mContext = context;
            this.mUserName = username;
            this.mPassword = password;
            SharedPreferences sh = context.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
            dialog = Helper.loadingDialog(mContext, "正在注册...");
            MyJSONObject js = new MyJSONObject();
            js.put("channel_ad_id",
                    sh.getInt("channel_ad_id", Tool.getConfigId(mContext, "channelAdId")));
            js.put("random_id",
                    sh.getString("random_id", ApkInfo.getRandomId(mContext, sh)));
            js.put("imei", sh.getString("imei", ApkInfo.getImei(mContext)));
            js.put("mac", sh.getString("mac", ApkInfo.getMac(mContext)));
            js.put("username", username);
            // This uses the parameters directly; they are the same values just copied into
            // mUserName and mPassword.
            js.put("password", AESHelper.encrypt(password, mContext, sh));
            js.put("sdk_version", "4.1.1");
            js.put("sms_code", code);
            js.put("register_type", sh.getInt("register_type",2));
            String sign = UnionDesTool.getSign(mContext, js.toString(), sh);

            HttpUtils_2.getInstance().doPost(-1, "https://apix.sdk.example/v3/user/register" + "?sign=" + sign, js, this);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads phone and password from data; a missing key becomes an empty string rather than null.
     */
    public void smsRegister(Context context, JSONObject data) {
        try {
            this.mContext = context;
            this.mUserName = data.optString("phone");
            this.mPassword = data.optString("password");
            SharedPreferences sh = context.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
            dialog = Helper.loadingDialog(mContext, "正在注册...");
            MyJSONObject js = new MyJSONObject();
            js.put("channel_ad_id",
                    sh.getInt("channel_ad_id", Tool.getConfigId(mContext, "channelAdId")));
            js.put("random_id",
                    sh.getString("random_id", ApkInfo.getRandomId(mContext, sh)));
            js.put("imei", sh.getString("imei", ApkInfo.getImei(mContext)));
            js.put("mac", sh.getString("mac", ApkInfo.getMac(mContext)));
            js.put("username", mUserName);
            js.put("password", AESHelper.encrypt(mPassword, mContext, sh));
            js.put("sdk_version", "4.1.1");
            // This matches phoneRegister except that it sends no sms_code and register_type falls
            // back to 3.
            js.put("register_type", sh.getInt("register_type",3));
            String sign = UnionDesTool.getSign(mContext, js.toString(), sh);
            HttpUtils_2.getInstance().doPost(-1, "https://apix.sdk.example/v3/user/register" + "?sign=" + sign, js, this);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String result) {
        // This runs before any check, so the listener also receives empty and error replies, and
        // it runs before the dialog is dismissed.
        registListener.registCallback(result);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // An empty body is reported as a network error. The toast needs mContext, so a register
        // method must already have run.
        if (TextUtils.isEmpty(result)) {
            ToastTool.showToast(mContext, "网络异常,请稍后再试！", 2500);
        } else {
            LogUtils.i(35, "注册回调-----" + result);
            try {
                JSONObject jobj = new JSONObject(result);
                String msg = jobj.getString("msg");
                int errno = jobj.getInt("errno");
                if (errno == 1) {
                    Calendar ca = Calendar.getInstance();
                    ca.setTime(new Date());
                    // Tool.getRegisterWeek turns today's date into a preference key. The count
                    // stored under that key rises by one, for example from 4 to 5, and the same
                    // key is then passed to Tool.setRegisterNum.
                    String week = Tool.getRegisterWeek(ca);
                    SharedPreferences sh = mContext.getSharedPreferences("yssdk_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sh.edit();
                    edit.putInt(week,
                            sh.getInt(week, 0) + 1);
                    edit.commit();
                    Tool.setRegisterNum(mContext, week);
                    // Instances built with the single-argument constructor stop here, after
                    // counting.
                    if (mLoginDialog == null) {
                        return;
                    }

                    JSONObject dataObject = jobj.getJSONObject("data");
                    // identify_ask decides the branch. 1, which is also the default when the key
                    // is missing, saves the data and checks binding with identify_status; getInt
                    // throws if that key is absent. 2 shows the certification view with ignore
                    // set, and any other value shows it with ignore cleared.
                    int fcmStatus = dataObject.optInt("identify_ask", 1); // 防沉迷状态
                    mLoginDialog.setData(dataObject);
                    // The credentials are set on the dialog before any branch, so they are in
                    // place before savaData or initCerView runs.
                    mLoginDialog.user_name = mUserName;
                    mLoginDialog.user_pwd = mPassword;
                    if (fcmStatus == 1) { // 强制验证
                        mLoginDialog.savaData();
                        mLoginDialog.checkToBind(dataObject.getInt("identify_status"));    // 绑定验证
                    } else if (fcmStatus == 2) { // 忽略
                        mLoginDialog.setIgnore(true);
                        mLoginDialog.initCerView();
                    } else {
                        mLoginDialog.setIgnore(false);
                        mLoginDialog.initCerView();
                    }

                } else {
                    // Any errno other than 1 shows the server's msg. Because msg is read before
                    // errno, a reply without msg throws into the catch and shows nothing.
                    ToastTool.showToast(mContext, msg, 2500);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(int result) {
        // This dismisses the dialog the same way onSuccess does. The failure code is not
        // forwarded; only registFail is called.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        registListener.registFail();
    }
}
