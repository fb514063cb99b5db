// Plain stand-in for the YSDK sign-in SDK login result, not a rebuild: only the members the app calls.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
	public int flag = -1;
	public int platform;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public String msg = "";
	/** Filled by YSDKApi from its login record. */
	public String access_token = "";
	public String pay_token = "";

	public String getAccessToken() {
		return access_token;
	}

	public String getPayToken() {
		return pay_token;
	}

	@Override
	public String toString() {
		return "UserLoginRet{flag=" + flag + ", platform=" + platform + ", open_id=" + open_id
				+ ", pf=" + pf + ", pf_key=" + pf_key + ", msg=" + msg + "}";
	}
}
