package com.obteria.yyb.listener;

/**
 * Callback for SDK initialisation; msg carries text for the code.
 */
public interface InitCallBackListener {

	/** code 1: initialised, 0: failed */
	void callback(int code, String msg);
}
