/*
 * Callback for phone binding: the code-request callbacks plus a success message.
 */
package com.obteria.sdk.present;

public interface BindPhoneListener extends GetCodeListener {

	void bindPhoneSuccess(String msg);
}
