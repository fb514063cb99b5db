package com.obteria.yyb.listener;

import com.obteria.yyb.bean.YSUser;

/**
 * Receives the login result with its uid, time stamp and sign.
 */
public interface UserCallBackListener {

	/** code YSUser.LOGIN_SUCCESS or YSUser.LOGIN_FAIL */
	void onLoginCallBack(int code, YSUser user);
}
