/*
 * Callbacks that report login success or failure, logout and real-name certification status to the
 * host.
 */
package com.obteria.sdk.inter;

public interface UnionUserCallBackListener {
	
	public void onLoginSuccess(int userId, int timestamp, String sign, int identifyStatus);
	
	public void onLoginFailed(String msg);
	
	public void onLogout();
	
	public void onCertification(int status);
}
