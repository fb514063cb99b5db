package com.obteria.sdk.inter;

public interface UnionUserCallBackListener {
	
	public void onLoginSuccess(int status,int userId,String token, int idCard);
	
	public void onLoginFailed(String msg);
	
	public void onLogout();
	
	public void onCertification(int status);
}
