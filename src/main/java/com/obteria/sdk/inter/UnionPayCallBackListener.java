/*
 * Callback receiving a payment's integer status together with its order information.
 */
package com.obteria.sdk.inter;

import com.obteria.sdk.bean.OrderInfo;

public interface UnionPayCallBackListener {
	/**
	 * 支付回调接口
	 */
	public void callback(int status,OrderInfo info);
}
