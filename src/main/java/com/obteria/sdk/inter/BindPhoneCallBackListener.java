package com.obteria.sdk.inter;

/**
 * Only success is reported through this listener. It has no failure method.
 */
public interface BindPhoneCallBackListener {

	/** type: the identify_status the bind reply carries */
	void onBindPhoneSuccess(int type);
}
