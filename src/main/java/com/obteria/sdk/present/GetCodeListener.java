/*
 * Single-method callback that receives a response as one raw string.
 */
package com.obteria.sdk.present;

public interface GetCodeListener {

	void getCodeCallback(String response);
}
