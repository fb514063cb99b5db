// Plain stand-in for the YSDK billing SDK pay result, not a rebuild: only the members the app reads.
package com.tencent.ysdk.module.pay;

public class PayRet {
	/** 0 when the recharge went through, otherwise non-zero with the reason in flag. */
	public int ret = -1;
	public int flag;
	/** 0 paid, 1 cancelled by the user, 2 failed. */
	public int payState = -1;
	public String ysdkExtInfo = "";
	public String msg = "";

	@Override
	public String toString() {
		return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", ysdkExtInfo=" + ysdkExtInfo
				+ ", msg=" + msg + "}";
	}
}
