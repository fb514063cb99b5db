package com.obteria.yyb.listener;

/**
 * What SwitchPayPresent asks of the pay screen (YSPayActivity).
 */
public interface SwitchPayCallBackListener {

	void showPayDialog(int type);

	void payCancle();

	/**
	 * Called for any order reply whose pay_type is not wftpay.
	 */
	void zwxPay(String zwx_prepay_id, String zwx_prepay_url);

	void wftPay(String wft_token_id, String order_id);
}
