package com.obteria.sdk.inter;

/**
 * Plain int codes, with 19 and 20 as the only listed values.
 */
public interface ChooseSerCallBackListener {

	/** 19: role info accepted, 20: refused or the request failed */
	void callback(int code);
}
