/*
 * Runs phone binding as two signed POST requests. getCode asks the server to send an SMS code and,
 * when the server accepts, starts a 60-second countdown that reports each tick to the caller's
 * Handler. postPhone submits the binding and, on success, stores the phone number in the
 * "yssdk_info" preferences and tells the caller's listener. Both requests put their loading dialog
 * in the one dialog field, which the matching callback closes. The count field is shared by the
 * timer thread and loadSuccess, which zeroes it so a running countdown ends on its next tick.
 */
package com.obteria.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.obteria.sdk.bean.MyJSONObject;
import com.obteria.sdk.present.BindPhoneListener;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.HttpUtils_2;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.sdk.tools.ToastTool;
import com.obteria.sdk.tools.UnionDesTool;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneInterface implements BindPhoneListener {
    private Context mContext;
    /**
     * Seconds left in the SMS countdown; the timer thread changes it each second and loadSuccess
     * sets it to zero after a successful bind.
     */
    public int count = 60;// 倒计时 - 秒
    private String mPhone;

    private SharedPreferences sharedPreferences;
    private BindPhoneListener mBindPhoneListener;

    private Dialog dialog;
    private Handler mHandler;


    public BindPhoneInterface(Context context) {
        mContext = context;
        sharedPreferences = mContext.getSharedPreferences("yssdk_info", mContext.MODE_PRIVATE);
    }


    /**
     * The Handler is kept in a field because GetCodeCallback later hands it to startTask; the sign
     * is built from params.toString(), the same object that is posted.
     */
    public void getCode(JSONObject params, Handler mHandler) {
        this.mHandler = mHandler;
        dialog = Helper.loadingDialog(mContext, "正在获取验证码...");
        String sign = UnionDesTool.getSign(mContext, params.toString(), sharedPreferences);
        HttpUtils_2.getInstance().doPost(mContext, "https://apix.gamesdk.example/v3/user/sms?sign=" + sign, params,
                new GetCodeCallback());
    }

    /**
     * The phone and listener are stored for loadSuccess, which runs from BindPhoneCallback after
     * the server replies.
     */
    public void postPhone(MyJSONObject params, String phone,
                          BindPhoneListener mBindPhoneListener) {
        dialog = Helper.loadingDialog(mContext, "正在验证...");
        this.mPhone = phone;
        this.mBindPhoneListener = mBindPhoneListener;
        String sign = UnionDesTool.getSign(mContext, params.toString(), sharedPreferences);
        HttpUtils_2.getInstance().doPost(mContext, "https://apix.gamesdk.example/v3/user/setphone?sign=" + sign,
                params, new BindPhoneCallback());
    }

    /**
     * errno 1 passes data.identify_status to loadSuccess and any other errno shows the server's
     * msg; a body that is not JSON, or lacks errno, data or msg, ends in the server-data-error
     * toast, and a null body shows a network error.
     */
    class BindPhoneCallback implements HttpUtils_2.HttpSingleListener {
        @Override
        public void onSuccess(String result) {
            dialog.cancel();
            if (result != null) {
                LogUtils.i(35, "绑定手机back>>>>>>>>>>" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.getInt("errno");
                    if (ret == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        loadSuccess(data.optInt("identify_status"));
                    } else {
                        String msg = jsonObject.getString("msg");
                        ToastTool.showToast(mContext, msg, 1500);
                    }
                } catch (JSONException e) {
                    ToastTool.showToast(mContext, "服务器数据错误!", 1500);
                }
            } else {
                ToastTool.showToast(mContext, "网络连接出错！", 1500);
            }
        }

        @Override
        public void onFailed(int requestCode) {
            dialog.cancel();
        }

    }

    /**
     * Left empty; results reach callers through the listener passed to postPhone and the Handler
     * passed to getCode.
     */
    @Override
    public void getCodeCallback(String result) {

    }

    @Override
    public void bindPhoneSuccess(String result) {

    }

    /**
     * errno 1 starts the countdown and confirms the code was sent; any other errno shows the
     * server's msg instead.
     */
    class GetCodeCallback implements HttpUtils_2.HttpSingleListener {
        @Override
        public void onSuccess(String result) {
            dialog.dismiss();
            if (result != null) {
                LogUtils.i(35, "获取验证码back>>>>>>>>>>" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.getInt("errno");
                    if (ret == 1) {
                        startTask(mHandler);
                        ToastTool.showToast(mContext, "验证码已发送，请注意查收！", 2000);
                    } else {
                        String msg = jsonObject.getString("msg");
                        ToastTool.showToast(mContext, msg, 2500);
                    }

                } catch (JSONException e) {
                    ToastTool.showToast(mContext, "服务器数据错误!", 2000);
                }

            } else {
                ToastTool.showToast(mContext, "网络连接出错,请稍后再试!", 2000);
            }
        }

        @Override
        public void onFailed(int requestCode) {
            dialog.dismiss();
            ToastTool.showToast(mContext, "网络连接出错,请稍后再试!", 2000);
        }

    }


    /**
     * Restarts from 60 and ticks every 1000 ms, with the first tick at once: tick one sends what=1
     * with arg1=59, and tick 59 sends arg1=1. Tick 60 brings count to 0, sends what=2, resets
     * count to 60 and cancels the timer. Messages are sent from the Timer's own thread, so the
     * Handler's looper decides where they are handled.
     */
    private void startTask(final Handler handler) {

        count = 60;
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {

                count = count - 1;
                if (count > 0) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = count;
                    handler.sendMessage(msg);
                } else {
                    count = 60;
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    timer.cancel();
                    this.cancel();
                }

            }
        };
        timer.schedule(timerTask, 0, 1000);

    }

    public void loadSuccess(int identify_status) {

        // The bound number is saved under "phone" before the listener is told, so the listener can
        // already read it.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("phone", mPhone);
        editor.commit();
        editor.apply();
        LogUtils.d("绑定手机----》" + sharedPreferences.getString("phone", ""));
        // With count at zero, the next tick computes -1 and takes the else branch: it sends what=2
        // and stops the timer.
        count = 0;// 下一次计时结束计时器
        // optInt yields 0 when identify_status is absent, so the listener then receives "0".
        mBindPhoneListener.bindPhoneSuccess(String.valueOf(identify_status));

    }

}
