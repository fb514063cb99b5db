/*
 * Holds the SDK's server endpoint URLs as string constants built from one base address. Each
 * string ends with an empty sign query parameter, so a signature value is appended after sign=
 * before the URL is used.
 */
package com.obteria.sdk.tools;

public class UnionStaticVariable {


        /**
         * Every endpoint below is this prefix plus a path. Because these concatenations are
         * compile-time constants, classes that read them keep the old text until they are
         * recompiled too.
         */
        private static final String BaseURL = "https://api.gamesdk.example/v3/";



    // 快速注册url
    public static final String FASTRE_URL = BaseURL + "user/quickreg?sign=";
    // 注册url
    public static final String REGISTER_URL = BaseURL + "user/register?sign=";
    //预注册url
    public static final String REGISTER_SMS_URL = BaseURL + "user/preregister?sign=";
    // 注册url(忘记密码重置密码用)
    public static final String MODIFY = BaseURL + "user/resetpass?sign=";
    // 登录url
    public static final String LOGIN_URL = BaseURL + "user/login?sign=";
    //实名认证登录
    public static final String LOGIN_CER_URL = BaseURL + "user/setidcardandlogin?sign=";
    // 头部悬浮窗消息查看
    public static final String NOTICE_URL = BaseURL + "usersdkmessage/setnomore?sign=";

    //初始化
    public static final String INIT_SDK = BaseURL + "game/init?sign=";
    /**
     * Like its neighbours, this is a path under user/ on the same base, with the same trailing
     * sign= parameter.
     */
    public static final String FLOAT_PARAMS = BaseURL + "user/checkdatastate?sign=";
    // 支付订单提交
    public static final String USER_PAYPOST = BaseURL + "pay/payinit?sign=";
    // 支付订单列表
    public static final String USER_PAYLIST = BaseURL + "pay/paylist?sign=";
    //找回密码
    public static final String FIND_PASSWORD = BaseURL + "user/resetpassnologin?sign=";
    //获取设备关联账号
    public static final String GET_ACCOUNTS = BaseURL + "user/deviceuser?sign=";
    //获取验证码(登陆下)
    public static final String  GET_CHECKCODE = BaseURL + "user/sms?sign=";
    //获取验证码(未登录下用于修改密码时)
    public static final String  GET_CHECKCODE_NOLOGIN = BaseURL + "user/smsnologin?sign=";
    //获取验证码(未登录下用于注册时)
    public static final String  GET_CHECKCODE_REGISTER = BaseURL + "user/smsregister?sign=";

    //绑定手机
    public static final String BANG_PHONE = BaseURL + "user/setphone?sign=";
    //解绑手机
    public static final String UNBIND_PHONE = BaseURL + "user/unbind_mobile?sign=";
    //实名认证
    public static final String CERTIFICATION = BaseURL + "user/setidcard?sign=";
    //游戏内个人资料界面
    public static final String PASS_SER = BaseURL + "user/playerinfo?sign=";
    //绑定QQ
    public static final String BANG_QQ = BaseURL + "user/setinfo?sign=";

    //游戏充值防沉迷支持接口（充值累计金额等配置信息）
    public static final String PAY_FCM_MONEY = BaseURL + "pay/fcm/money?sign=";
    //游戏充值防沉迷支持接口（验证防沉迷身份认证）
    public static final String PAY_FCM_IDENTYFY = BaseURL + "pay/fcm/identify?sign=";

}
