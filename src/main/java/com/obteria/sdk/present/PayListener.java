/*
 * Pay reply callbacks; PayActivity uses paySuccess for the order reply.
 */
package com.obteria.sdk.present;

public interface PayListener {

	void paySuccess(String json);

	void payListSuccess(String json);
}
