/*
 * Routes a game's login, payment, logout and activity lifecycle events to one of two backends,
 * chosen by the static yyb_status: 1 sends them to YSDKApi, 2 to UnionWan3456. initSdk must run
 * first, because it stores the mContext that auto-login and mode-2 logout use. The public token
 * field is the shared session marker: login refuses while it is set, mode-1 pay and payList refuse
 * while it is empty, and logout clears it. Login results reach the game through the listener from
 * setUserCallBackListener, via YYBUserListener in mode 1 or UnionUserCallback in mode 2.
 */
package com.obteria.yyb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.obteria.sdk.UnionWan3456;
import com.obteria.sdk.bean.OrderInfo;
import com.obteria.sdk.bean.UnionPaymentInfo;
import com.obteria.sdk.inter.UnionPayCallBackListener;
import com.obteria.sdk.inter.UnionUserCallBackListener;
import com.obteria.yyb.bean.PaymentInfo;
import com.obteria.yyb.bean.YSUser;
import com.obteria.yyb.listener.InitCallBackListener;
import com.obteria.yyb.listener.PayCallBackListener;
import com.obteria.yyb.listener.UserCallBackListener;
import com.obteria.yyb.present.InitPresent;
import com.obteria.yyb.present.LoginPresent;
import com.obteria.yyb.present.PayPresent;
import com.obteria.sdk.tools.Helper;
import com.obteria.sdk.tools.LogUtils;
import com.obteria.yyb.utils.ToastUtils;
import com.obteria.sdk.tools.Utils;

public class Wan3456 {
    /**
     * Created by the first getInstance call and reused after that.
     */
    private static Wan3456 instance;
    /**
     * Only login reads it in this class, and it must be true before login does anything.
     */
    public static boolean isInit = false;
    /**
     * Built by mode-1 login when no stored login record exists; YYBUserListener shows it again on
     * the cancel flags 1001 and 2002.
     */
    private LoginDialog loginDialog;
    /**
     * Time of the last pay tap in milliseconds. Rejected taps also update it, so taps at 0, 600
     * and 1300 ms are all refused after the first: 600-0 and 1300-600 are both under 1000.
     */
    private long preTime;
    /**
     * login refuses to start while this is null, and both callback classes report through it.
     */
    private UserCallBackListener mUserBackListener;
    /**
     * A non-empty value counts as a live session; logout and every failed YSDK login notification
     * set it back to null.
     */
    public String token;
    public Context mContext;

    /**
     * With any value other than 1 or 2, the record-less login, pay, logout and most lifecycle
     * forwarding fall through without doing anything.
     */
    public static int yyb_status = 1;   //默认腾讯官方包 1为腾讯官方渠道包 2为第三方渠道联运

    public static Wan3456 getInstance() {
        if (instance == null) instance = new Wan3456();
        return instance;
    }

    private Wan3456(){}

    public void initSdk(Activity activity, InitCallBackListener callBackListener){
        mContext = activity;

        // The union SDK is initialised in both modes, before the init presenter runs.
        UnionWan3456.getInstance(activity).initSdk(activity,4,null);

        Utils.init(activity.getApplication());
        InitPresent present = new InitPresent(callBackListener);
        present.init(activity);
    }

    //设置用户回调
    public void setUserCallBackListener(UserCallBackListener callBackListener){
        mUserBackListener = callBackListener;
    }

    //用户登录
    public void login(Context context){
        // The checks run in order (init, listener, token), and only the first one that fails shows
        // its message.
        if (!isInit) Toast.makeText(context, "初始化失败，不能登录操作", Toast.LENGTH_SHORT).show();
        else if (mUserBackListener == null) ToastUtils.showShort("未设置登录监听");
        else if (!TextUtils.isEmpty(token)) ToastUtils.showShort("未注销，不能重新登录");
        else {
            UserLoginRet ret = new UserLoginRet();
            // getLoginRecord fills ret with the locally stored YSDK login; flag 0 means a reusable
            // record exists, so the server login runs without the QQ/WeChat login dialog.
            YSDKApi.getLoginRecord(ret);
            if (ret.flag == 0) { //自动登录成功，请求服务器登录
                // Auto-login uses the context stored by initSdk, not the context passed to this
                // method.
                doYSLogin(mContext);
            }else{
            	// 判断包类型
            	if (yyb_status == 1) { // 腾讯官方渠道包
            		// Without a record the listener is installed and the dialog shows itself when
            		// built; the listener shows it again when the user cancels.
            		YSDKApi.setUserListener(new YYBUserListener(context));
                	loginDialog = new LoginDialog(context, Helper.getResStyle(context,"yssdk_yeepay_dialog_style"));
            	}else if (yyb_status == 2) { // 第三方渠道联运模式
            		// The listener is registered before login so that the union SDK's result lands
            		// in UnionUserCallback.
            		UnionWan3456.getInstance(context).setUserListener(context, new UnionUserCallback(context));
            		UnionWan3456.getInstance(context).login(context);
            	}
            }
        }
    }

    private void doYSLogin(Context context){
        // Each call builds a new presenter that holds the listener current at that moment.
        LoginPresent present = new LoginPresent(mUserBackListener);
        present.ysLogin(context);
    }

    //用户支付
    public void pay(Context context, PaymentInfo info){
        long curTime = System.currentTimeMillis();
        if (curTime - preTime < 1000) {
            // Toast duration is a flag, not milliseconds; any value but LENGTH_LONG (1), such as
            // this 1000, shows for the short time.
            Toast.makeText(context,"点击太快了", 1000).show();
            preTime = curTime;
            return;
        }

        // Only mode 1 requires a token; mode 2 passes the request on without checking it.
        if (yyb_status == 1) { // 腾讯官方渠道包
        	if (TextUtils.isEmpty(token)){
                ToastUtils.showShort("token失效 请重新登录");
                return;
            }
        	
        	// The presenter fetches an order id for this payment.
        	PayPresent present = new PayPresent();
            present.getPayOrderId(context,info);	
        }else if (yyb_status == 2) { // 第三方渠道联运模式
        	// Copies the game's payment fields one by one into the union SDK's own payment bean.
        	UnionPaymentInfo pf = new UnionPaymentInfo();
        	pf.setServerId(info.getServerId());
        	pf.setGameRole(info.getGameRole());
        	pf.setRoleLevel(info.getRoleLevel());
        	pf.setServerName(info.getServerName());
        	pf.setExtraInfo(info.getExtraInfo());
        	pf.setItemName(info.getItemName());
        	pf.setAmount(info.getAmount());
        	pf.setCount(info.getCount());
        	pf.setRatio(info.getRatio());
        	
        	UnionWan3456.getInstance(context).pay(context, pf, new UnionPayCallback());
        }
        
        // Reached in both modes, so a tap accepted here starts a new one-second window.
        preTime = curTime;
    }

    //获取支付列表
    public void payList(Context context, PaymentInfo info, final PayCallBackListener callBackListener){
        // The token is checked in both modes, and the list request always goes through PayPresent.
        if (TextUtils.isEmpty(token)) {
            ToastUtils.showShort("token失效 请重新登录");
            return;
        }

        PayPresent present = new PayPresent();
        present.getPaylist(context, info);
        
    }

    //注销
    public void logout(){
        // The session is dropped locally before the backend logout, whichever mode is active.
        token = null;
        if (yyb_status == 1) { // 腾讯官方渠道包
        	YSDKApi.logout();
        }else if (yyb_status == 2) { // 第三方渠道联运模式
        	UnionWan3456.getInstance(mContext).logout(mContext);
        }
        
    }

    public void onCreate(Activity act) {
        // Utils is initialised here as well as in initSdk, so a host that calls only the lifecycle
        // hooks still has it ready.
        Utils.init(act.getApplication());
        // onCreate and handleIntent run in both modes; the rest of the lifecycle forwarding is split
        // by yyb_status.
        YSDKApi.onCreate(act);
        
        //2. 接入YSDK时请调用此代码。
        YSDKApi.handleIntent(act.getIntent());
    }

    public void onStart(Activity act) {
    }

    public void onResume(Activity act) {
        //4. 在onResume方法中调用该段代码。
        if (yyb_status == 1) { // 腾讯官方渠道包
        	YSDKApi.onResume(act);
        }else if (yyb_status == 2) { // 第三方渠道联运模式
        	UnionWan3456.getInstance(act).onResume();
        }
    }

    /**
     * Only mode 1 forwards restart; mode 2 only logs it.
     */
    public void onRestart(Activity act) {
        //5. 在onRestart方法中调用该段代码。
        LogUtils.d("1.1.6","onRestart");
        if (yyb_status == 1) { // 腾讯官方渠道包
        	YSDKApi.onRestart(act);
        }
    }

    public void onPause(Activity act) {
        //6. 在onPause方法中调用该段代码。
        if (yyb_status == 1) { // 腾讯官方渠道包
        	YSDKApi.onPause(act);
        }else if (yyb_status == 2) { // 第三方渠道联运模式
        	UnionWan3456.getInstance(act).onPause();
        }
    }

    public void onStop(Activity act) {
        //7. 在onStop方法中调用该段代码。
        if (yyb_status == 1) { // 腾讯官方渠道包
        	YSDKApi.onStop(act);
        }
    }

    public void onDestory(Activity act) {
        //10. 在onDestroy方法中调用该段代码。
        if (yyb_status == 1) { // 腾讯官方渠道包
        	YSDKApi.onDestroy(act);
        }else if (yyb_status == 2) { // 第三方渠道联运模式
        	UnionWan3456.getInstance(act).onDestory();
        }
    }

    /**
     * New intents are handed to YSDK only in mode 1.
     */
    public void onNewIntent(Intent intent) {
        //8. 在onNewIntent方法中调用该段代码。
        if (yyb_status == 1) { // 腾讯官方渠道包
        	YSDKApi.handleIntent(intent);
        }
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    	if (yyb_status == 1) { // 腾讯官方渠道包

    		// In mode 2, activity results are not forwarded.
    		YSDKApi.onActivityResult(requestCode, resultCode, data);
    	}
    }

    /**
     * 获取当前登录渠道。
     */
    public ePlatform getPlatform() {
        // Reads the stored YSDK login record in either mode; a record whose flag is not 0 yields
        // ePlatform.None.
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        if (ret.flag == 0) {
            return ePlatform.getEnum(ret.platform);
        }
        return ePlatform.None;
    }


    public UserListener getYYBUserListener(Context context) {
        // Returns a fresh listener, not the one that login installed.
        return new YYBUserListener(context);
    }

    private class UnionPayCallback implements UnionPayCallBackListener {

		@Override
		public void callback(int code, OrderInfo info) {
		}
    	
    }
    
    /**
     * Turns union SDK login results into YSUser objects for mUserBackListener; the stored context
     * is used only for the logout toast.
     */
    public class UnionUserCallback implements UnionUserCallBackListener {

    	private Context nContext;
    	
    	public UnionUserCallback(Context context) {
    		nContext = context;
    	}
    	
    	@Override
		public void onCertification(int type) {
		}

		@Override
		public void onLoginFailed(String reason) {
			YSUser ysUser = new YSUser();
			// The failure report carries a fixed message rather than the reason text.
			ysUser.setMsg("登录失败");
			mUserBackListener.onLoginCallBack(YSUser.LOGIN_FAIL,ysUser);
		}

		@Override
		public void onLoginSuccess(int uid, int tstamp, String sign, int type) {
			YSUser ysUser = new YSUser();
			ysUser.setMsg("登录成功");
			// The numeric uid is passed on as a string, together with the timestamp and sign.
			ysUser.setUid(String.valueOf(uid));
			ysUser.setTstamp(tstamp);
			ysUser.setSign(sign);
			mUserBackListener.onLoginCallBack(YSUser.LOGIN_SUCCESS,ysUser);
		}

		@Override
		public void onLogout() {
			Toast.makeText(nContext, "登出成功", Toast.LENGTH_SHORT).show();
		}
    	
    } 
    
    /**
     * Maps YSDK login flags either to the server login or to a LOGIN_FAIL report with a matching
     * message.
     */
    public class YYBUserListener implements UserListener {
        private Context nContext;

        public YYBUserListener(Context context) {
            nContext = context;
        }

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            //登录之后回调信息
            LogUtils.d("1.1.6", ret.toString());
            YSUser ysUser = new YSUser();
            // Flag 0 starts the server login only when no token exists yet, then returns with no
            // callback. Every other flag falls through to clear the token and report failure; for
            // example, 2000 shows a toast, sets its message, then reports LOGIN_FAIL.
            switch (ret.flag) {
                case 0:
                    /*登录成功*/
                    if (TextUtils.isEmpty(token)) {
                        LogUtils.d("1.1.6","登录成功：" + ret.toString());
                        doYSLogin(nContext);
                    }
                    return;
                case 1001:
                    ysUser.setMsg("用户取消登录！");
                    // Reopens the dialog built by the last mode-1 login so that the user can
                    // choose again.
                    loginDialog.show();
                    break;
                case 2002:
                	ysUser.setMsg("用户取消登录！");
                	loginDialog.show();
                	break;
                case 1002:
                    ysUser.setMsg("qq登录失败！");
                    break;
                case 2004:
                	ysUser.setMsg("微信登录失败！");
                	break;
                case 3100:
                	ysUser.setMsg("本地登录凭证失效，请重新登录！");
                	break;
                case 1003:
                    ysUser.setMsg("网络连接失败！");
                    break;
                case 2000:
                	ysUser.setMsg("未安装微信！");
                	Toast.makeText(nContext, "手机未安装微信软件！", Toast.LENGTH_SHORT).show();
                	break;
                case 2001:
                	ysUser.setMsg("微信版过低，请下载最新微信版本！");
                	Toast.makeText(nContext, "微信版过低，请下载最新微信版本！", Toast.LENGTH_SHORT).show();
                	break;
                default:
                	ysUser.setMsg("登录失败！");
                    break;
            }
            // Reached for every non-zero flag.
            token = null;
            mUserBackListener.onLoginCallBack(YSUser.LOGIN_FAIL,ysUser);
        }

        @Override
        public void OnRelationNotify(UserRelationRet relationRet) {
            //拉取绑定关系回调信息
            LogUtils.d("1.1.6","OnRelationNotify");
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {
            //拉取好友的游戏状态回调信息
            LogUtils.d("1.1.6","OnWakeupNotify");
        }
    }
}
