package com.obteria.sdk.inter;

/**
 * msg comes with the code. Only 10 and 11 are listed.
 */
public interface ExitCallBackListener {

	/** 10: exit the game, 11: continue */
	void callback(int code, String msg);
}
