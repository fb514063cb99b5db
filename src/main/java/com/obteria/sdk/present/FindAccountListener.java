/*
 * Callback for account recovery: the code-request callbacks plus the password-recovery result
 * string.
 */
package com.obteria.sdk.present;

public interface FindAccountListener extends GetCodeListener {

	void findPswCallback(String back);
}
